/*
 * Wraps the system DownloadManager service to queue Wi-Fi-only downloads into the app's external
 * Downloads directory and to read back their state by download id. getInstance keeps one shared
 * object built from the first Context it receives. The enqueue methods return the id that
 * removeDownload, getLocalFileName, getProperties and getStatus take. The query methods copy
 * cursor columns into a String or a map, close the cursor in finally, and return whatever they
 * gathered even when the query throws.
 */
package com.belroria.eliveandroid.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadManager {

	private static final String TAG = "FileDownloadManager";
	/**
	 * Kept so setDestinationInExternalFilesDir can resolve the app's external files directory when
	 * each request is built.
	 */
	private Context context;
	private DownloadManager dlManager;
	private static FileDownloadManager instance;

	public FileDownloadManager(Context context) {
		super();
		this.context = context;
		this.dlManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	/**
	 * Creates the shared object on the first call only; later calls ignore their context argument
	 * and reuse the first one.
	 */
	public static FileDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileDownloadManager(context);
		}
		return instance;
	}

	/**
	 * 开始下载
	 * 
	 * @param uri
	 * @param title
	 * @param description
	 * @return
	 */
	public long startDownload(String uri, String title, String description) {
		// DownloadManager.Request accepts only http and https URIs and throws
		// IllegalArgumentException for any other scheme; this method does not catch it.
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(uri));

		// 下载过程和下载完成后通知栏有通知消息。
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		// The line above allows Wi-Fi only, so a download queued on mobile data waits until Wi-Fi
		// is available.
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The target name is always update.apk in this overload; title and description are set
		// only when StringUtils.isValid accepts them.
		req.setDestinationInExternalFilesDir(context,
				Environment.DIRECTORY_DOWNLOADS, "update.apk");

		// 设置一些基本显示信息
		if (StringUtils.isValid(title))
			req.setTitle(title);
		if (StringUtils.isValid(description))
			req.setDescription(description);

		// The returned id is the handle every other method here takes.
		return dlManager.enqueue(req);
	}

	/**
	 * 开始下载
	 * 
	 * @param uri
	 * @param fileName
	 * @return
	 */
	public long startDownload(String uri, String fileName) {
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(uri));

		// 下载过程和下载完成后通知栏有通知消息。
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// When StringUtils.isEmpty reports the name empty, it falls back to update.apk, the same
		// name the three-argument overload uses; no title or description is set on this path.
		if (StringUtils.isEmpty(fileName)) {
			fileName = "update.apk";
		}
		req.setDestinationInExternalFilesDir(context,
				Environment.DIRECTORY_DOWNLOADS, fileName);

		return dlManager.enqueue(req);
	}

	/**
	 * 移除任务
	 * 
	 * @param downId
	 */
	public void removeDownload(long downId) {
		dlManager.remove(downId);// 删除下载任务,会删除下载的文件
	}

	/**
	 * Queries the given ids, or every download when none are passed, and logs each row. The value
	 * returned is COLUMN_LOCAL_FILENAME of the last row read, because each row overwrites
	 * localFileName; it is null when no row matches or the query throws.
	 */
	public String getLocalFileName(long... downloadIds) {
		String localFileName = null;
		Cursor cursor = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query();
			// 设置过滤条件，过滤条件为空则为所有下载
			if (downloadIds != null && downloadIds.length > 0) {
				query.setFilterById(downloadIds);
			}

			// 查询下载
			cursor = dlManager.query(query);
			// 输出下载信息
			while (cursor.moveToNext()) {
				String downId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				String title = cursor
						.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
				String address = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String status = cursor.getString((cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS)));
				String size = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				String sizeTotal = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				localFileName = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				MyLog.d(TAG,"downId:"+downId+",title:"+title+",address:"+address+",status:"+status+",size:"+sizeTotal+"/"+size+",localFileName:"+localFileName);


			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return localFileName;
	}
	
	/**
	 * Reads COLUMN_STATUS from getProperties and passes -1 as the fallback to NumberUtil.parseInt;
	 * the map has no status entry when no row matched or the query failed.
	 */
	public int getStatus(long downloadIds){
		Map<String, String> map=getProperties( downloadIds);
		return NumberUtil.parseInt(map.get(DownloadManager.COLUMN_STATUS),-1);
	}
	
	/**
	 * Filters by the single id, so the cursor has at most one row; the returned map is empty when
	 * nothing matched or an exception was caught.
	 */
	public Map<String, String> getProperties(long downloadIds){
		Map<String, String> contentMap=new HashMap<String, String>();
		Cursor cursor = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query();
			// 设置过滤条件
				query.setFilterById(downloadIds);
			

			// 查询下载
			cursor = dlManager.query(query);
			// 输出下载信息
			while (cursor.moveToNext()) {
				String downId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				String title = cursor
						.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
				String address = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String status = cursor.getString((cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS)));
				String size = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				String sizeTotal = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				String localFileName = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				// Keys are the DownloadManager column names, so callers look values up with those
				// same constants, as getStatus does.
				contentMap.put(DownloadManager.COLUMN_ID, downId);
				contentMap.put(DownloadManager.COLUMN_TITLE, title);
				contentMap.put(DownloadManager.COLUMN_LOCAL_URI, address);
				contentMap.put(DownloadManager.COLUMN_STATUS, status);
				contentMap.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, size);
				contentMap.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, sizeTotal);
				contentMap.put(DownloadManager.COLUMN_LOCAL_FILENAME, localFileName);
				MyLog.d(TAG,"downId:"+downId+",title:"+title+",address:"+address+",status:"+status+",size:"+sizeTotal+"/"+size+",localFileName:"+localFileName);


			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return contentMap;
		
	}
}
