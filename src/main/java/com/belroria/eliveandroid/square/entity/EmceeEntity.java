/*
 * Builds one emcee from a JSON object and formats its nick for display using string resources.
 */
package com.belroria.eliveandroid.square.entity;

import android.content.Context;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.BaseEntity;

import org.json.JSONObject;

public class EmceeEntity extends BaseEntity {

    public String cbi;
    public String fans;
    public String eid;
    public String nick;
    public String car_model;
    public String head;
    public String attend;
    public int car_owner;

    /**
     * Keys missing from the object leave the strings empty and car_owner at 0; nick, car_model,
     * head, attend and car_owner come from the short keys n, cm, h, a and co.
     */
    public EmceeEntity(JSONObject object) {
        this.cbi = object.optString("cbi");
        this.fans = object.optString("fans");
        this.eid = object.optString("eid");
        this.nick = object.optString("n");
        this.car_model = object.optString("cm");
        this.head = object.optString("h");
        this.attend = object.optString("a");
        this.car_owner = object.optInt("co");
    }

    public String getEmceeNameForIndex(Context context) {
        String str = nick;
        // Only the value 1 appends the car-owner label; 0, which a missing key also gives, leaves
        // the nick unchanged.
        if (car_owner==1) {
            str = str + context.getResources().getString(R.string.zjy_info_car_owner);
        }
        return str;
    }
    
    public String getEmceeNameForInfo(Context context) {
		// Puts the emcee label resource directly in front of the nick, with no separator.
		return context.getResources().getString(R.string.zjy_info_emcee) + nick;
	}

	@Override
	public String toString() {
		return "EmceeEntity{" +
                "cbi='" + cbi + '\'' +
                ", fans='" + fans + '\'' +
                ", eid='" + eid + '\'' +
                ", nick='" + nick + '\'' +
                ", car_model='" + car_model + '\'' +
                ", head='" + head + '\'' +
                ", attend='" + attend + '\'' +
                ", car_owner=" + car_owner +
                '}';
	}
}
