/*
 * Reads one carousel banner from a JSON object; optString turns a missing key into an empty
 * string, never null, and Serializable lets the banner travel in an Intent.
 */
package com.belroria.eliveandroid.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One banner of the carousel: its picture, its title and html, which is either a web address or
 * "videoPath|sharePath" for a live.
 */
public class BannerEntity implements Serializable {

    private String apic;
    private String html;
    private String title;

    public BannerEntity(JSONObject jsonObject) {
        apic = jsonObject.optString("apic");
        html = jsonObject.optString("html");
        title = jsonObject.optString("title");
    }

    public String getApic() {
        return apic;
    }

    public String getHtml() {
        return html;
    }

    public String getTitle() {
        return title;
    }
}
