/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.WebpageObject): a link to a web page.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;

    @Override
    public void toBundle(Bundle extras, String prefix) {
        super.toBundle(extras, prefix);
        extras.putString(prefix + "defaultText", defaultText);
    }
}
