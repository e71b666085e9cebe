/*
 * Runs once per process before any screen and fills static fields that the rest of the app reads
 * directly: the context, display metrics, package name and version, one writable database and a
 * cached thread pool. It then builds mUser and sets up the global ImageLoader. Code that reads
 * these statics or getInstance depends on onCreate having run; before that, getInstance returns
 * null and the fields are unset.
 */
package com.belroria.eliveandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.belroria.eliveandroid.db.DatabaseHelper;
import com.belroria.eliveandroid.utils.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: opens the database, loads the stored user and sets up the image loader.
 */
public class Deeper extends Application {

	/** Folder name on the SD card. */
	public static final String app_identity = "elive";
	public static final String weixin_app_id = "YOUR_WEIXIN_APP_ID";
	/** Base URLs; the protocols append their paths. */
	public static final String host = "http://api.example/";
	/**
	 * host and tHost hold the same base URL, so either can be used for the protocols' paths.
	 */
	public static final String tHost = "http://api.example/";

	private static final String DB_NAME = "elive.db";
	private static final int DB_VERSION = 1;

	public static Context context;
	public static DisplayMetrics displayMetrics;
	public static SQLiteDatabase database;
	public static ExecutorService exec = Executors.newCachedThreadPool();
	public static String packageName;
	public static int versionCode;
	public static String versionName;

	private static Deeper instance;

	public UserUtil mUser;

	public static Deeper getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before every other step, so anything those steps call can already reach this object
		// through getInstance.
		instance = this;
		context = getApplicationContext();
		displayMetrics = getResources().getDisplayMetrics();
		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With the package not found, versionCode is 0 and versionName stays null.
			versionCode = 0;
		}
		// Opened synchronously at start-up and not closed here; all code shares this one
		// connection through Deeper.database.
		database = new DatabaseHelper(this, DB_NAME, DB_VERSION).getWritableDatabase();
		mUser = new UserUtil(this);
		// The memory cache may use 15 percent of the app's available memory, and the disk cache
		// holds 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSizePercentage(15)
				.diskCacheSize(50 * 1024 * 1024)
				.build());
	}
}
