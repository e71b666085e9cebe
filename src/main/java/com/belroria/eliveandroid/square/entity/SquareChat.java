/*
 * Represents one square chat message, created either from a JSON object by fromJSON or from typed
 * text by the one-argument constructor.
 */
package com.belroria.eliveandroid.square.entity;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SquareChat extends BaseEntity {
	public String fid, tid;

	public String id;
	public String name;
	public String time;
	public String content;
	public String head;
	public int type ;

	public static SquareChat fromJSON(JSONObject object) {
		// Keys missing from the object leave empty strings, and type stays at its default of 0.
		SquareChat chat = new SquareChat();
		chat.content = object.optString("c");
		chat.time = object.optString("t");
		chat.name = object.optString("nick");
		chat.id = object.optString("id");
		chat.fid = object.optString("fid");
		chat.tid = object.optString("tid");
		chat.head = object.optString("head");
		return chat;
	}
	public SquareChat() {}
	public SquareChat(String content) {
		// Expects a signed-in user in both Deeper and UserDao. Stamps the current local time as
		// yyyy-MM-dd HH:mm:ss, while tid, id and head stay null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.content = content;
		name = Deeper.getInstance().mUser.getNick();
		time = formatter.format(new Date());
		fid = UserDao.getUser().userid + "";
		type = 0 ;
	}
}
