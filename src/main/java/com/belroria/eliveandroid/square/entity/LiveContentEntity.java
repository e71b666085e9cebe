/*
 * Parses one content item from JSON, using its c value to choose which keys to read, and supplies
 * titles, header icons and a location check for display. Items whose c is 1 or 2 take the emcee's
 * nick and head from EmceeDao and record whether the signed-in user from UserDao is an emcee. Both
 * stores therefore need to be filled before parsing.
 */
package com.belroria.eliveandroid.square.entity;

import android.content.Context;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.square.dao.EmceeDao;
import com.belroria.eliveandroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveContentEntity {

	public String t,loc,gps,r,u,tu,nick,head,video_url,video_img;
	public int c,pn,sn,len,eid,id,ts,pc;
	public double avg;
	public List<PhotoEntity> plist;
	public ArrayList<String> imgList,timgList;
	private EmceeEntity emceeEntity;
	private String userid,url;
	public boolean isEmcee;
	public int vn;

	public String getUrl() {
		// Rebuilt from the current id and c on every call, so later changes to either value show
		// up in the result.
		url = "http://live.example/zjb-wx/fblife1.html?id="+id+"&c="+c;
		return url;
	}

	public LiveContentEntity() {}

	public LiveContentEntity(JSONObject object) {
		this.t = object.optString("t");
		this.c = object.optInt("c");
		this.pn = object.optInt("pn");
		this.sn = object.optInt("sn");
		this.loc = object.optString("loc");
		this.gps = object.optString("gps");
		this.r = object.optString("r");
		this.avg = object.optDouble("avg");

		isEmcee = false;
		// isEmcee describes the signed-in user, not the item's author; without a signed-in user,
		// userid stays null and isEmcee stays false.
		if(UserDao.getUser() != null)
			userid = UserDao.getUser().userid+"";

		switch (c) {
		case 1:
		case 2:
			this.eid = object.optInt("eid");
			this.id = object.optInt("id");
			this.ts = object.optInt("ts");
			this.pc = object.optInt("pc");
			
			// Looks up the emcee by the numeric eid turned into a string; if no entry matches,
			// nick and head stay null.
			emceeEntity = EmceeDao.getEmcee(this.eid+"");
			if(emceeEntity != null) {
				this.nick = emceeEntity.nick;
				this.head = emceeEntity.head;
			}
			
			// The user is checked against the emcee list once it has been set.
			if(EmceeDao.getEmcees() != null) {
				if(userid != null)
					isEmcee = EmceeDao.isEmcee(userid);
			}
			
			JSONArray array = object.optJSONArray("plist");
			if(array != null && array.length() > 0) {
				// When c is 1 only the first plist entry is read, as the video; when c is 2 every
				// entry becomes a photo.
				if(c == 1) {
					JSONObject j = array.optJSONObject(0);
					video_url = j.optString("u");
					video_img = j.optString("tu");

				}else {
					plist = new ArrayList<PhotoEntity>();
					imgList = new ArrayList<String>();
					timgList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						PhotoEntity entity = new PhotoEntity();
						JSONObject j = array.optJSONObject(i);
						entity.u = j.optString("u");
						entity.tu = j.optString("tu");
						entity.s = j.optString("s");
						plist.add(entity);

						// imgList and timgList stay index-aligned with plist, so position i refers
						// to the same photo in all three lists.
						imgList.add(entity.u);
						timgList.add(entity.tu);
					}
				}
			}
			break;
		case 3:
		case 4:
			// These types read their video fields from the top level of the object, not from
			// plist.
			this.video_url = object.optString("u");
			this.video_img = object.optString("tu");
			this.id = object.optInt("id");
			break;
		case 5:
		case 6:
			this.u = object.optString("u");
			this.tu = object.optString("tu");

			// Gives these types imgList and timgList too, each holding a single entry.
			this.imgList = new ArrayList<String>();
			this.timgList = new ArrayList<String>();

			this.imgList.add(this.u);
			this.timgList.add(this.tu);
			break;

		default:
			this.u = object.optString("u");
			this.tu = object.optString("tu");
			this.id = object.optInt("id");
			break;
		}
	}

	//根据内容类型编号返回标题
	public String getContentTitle(Context context, int c) {
		// Chooses by the c parameter, not the field. Values outside 1 to 6 give the emcee label in
		// brackets, followed by this item's nick.
		switch (c) {
		case 1:
			return context.getResources().getString(R.string.zjy_index_square_video);
		case 2:
			return context.getResources().getString(R.string.zjy_index_square_img);
		case 3:
			return context.getResources().getString(R.string.zjy_index_video);
		case 4:
			return context.getResources().getString(R.string.zjy_index_zb);
		case 5:
			return context.getResources().getString(R.string.zjy_index_capture);
		case 6:
			return context.getResources().getString(R.string.zjy_index_pic);

		default:
			return "["+context.getResources().getString(R.string.zjy_info_emcee)+"] "+nick;
		}
	}

	//更据文件类型编号获取不同的header显示图片
	public int getHeaderImageResources() {
		// Uses the field c: 4 and 5 have their own drawables, and every other value, including 1
		// to 3 and 6, falls back to trip_type_share.
		switch (c) {
			case 4:
				return R.drawable.square_vector;
			case 5:
				return R.drawable.trip_type_pic;
			default:
				return R.drawable.trip_type_share;
		}
	}

	public boolean hasLoc() {
		// A loc or gps containing -1 counts as no location, and so does an empty loc; loc "x" with
		// gps "-1,-1" returns false.
		if (loc.contains("-1") || gps.contains("-1")) {
			return false ;
		}else if(StringUtils.isEmpty(loc)) {
			return false;
		}else
			return true;
	}

	public static class PhotoEntity {
		public String t,u,tu,s;
	}

	@Override
	public String toString() {
		return "LiveContentEntity{" +
				"t='" + t + '\'' +
				", c=" + c +
				", loc='" + loc + '\'' +
				", gps='" + gps + '\'' +
				", avg=" + avg +
				", u='" + u + '\'' +
				", tu='" + tu + '\'' +
				", r='" + r + '\'' +
				", len=" + len +
				", eid=" + eid +
				", id=" + id +
				", ts=" + ts +
				", pc=" + pc +
				", plist=" + plist +
				'}';
	}
}
