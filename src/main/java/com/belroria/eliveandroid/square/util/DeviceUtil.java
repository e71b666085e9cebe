/*
 * Static device and app queries. Several of them read the process-wide Deeper.context, so it must
 * be non-null before they are called. The queries cover system properties, the display, version
 * info, storage, the local IP and MAC address, network type, installed packages, and traffic
 * counters. Most failures are caught and logged, and the method then returns a fallback: "",
 * 320/480, 0, "Unknown", -1, null or false. getLocalIp, getStbId and getEth0MacAddress all rely on
 * the private getWifiIp interface scan. getUidRxBytes and getTotalRxBytes both depend on getAppUid
 * resolving.
 */
package com.belroria.eliveandroid.square.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtil {
    public static final int DEFAULT_DISPLAY_WIDTH = 320;
    public static final int DEFAULT_DISPLAY_HEIGHT = 480;

    public static final String PACKAGE_NAME_DL_MANAGER = "com.android.providers.downloads";

    private static final String TAG = "DeviceUtil";

	/**
	 * Reads a system property through reflection on the hidden
	 * android.os.SystemProperties.get(String). Returns "" if the class, the method or the call
	 * fails.
	 */
	public static String getProp(String prop) {
		String output = "";
		try {
			Class sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", new Class[] { String.class });
			output = (String) get.invoke(null, new Object[] { prop });
		} catch (Exception ex) {
			MyLog.printStackTrace(ex);
		}
		return output;
	}

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) Deeper.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static float getDensity() {
        DisplayMetrics displayMetrics = Deeper.context.getResources()
                .getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Falls back to 320 only if reading the resources throws. getDisplayHeight does the same with
     * 480.
     */
    public static int getDisplayWidth(Context context) {
        int width = DEFAULT_DISPLAY_WIDTH;
        try {
            DisplayMetrics displayMetrics = context.getResources()
                    .getDisplayMetrics();
            width = displayMetrics.widthPixels;
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
        return width;
    }

    public static int getDisplayHeight(Context context) {
        int height = DEFAULT_DISPLAY_HEIGHT;
        try {
            DisplayMetrics displayMetrics = context.getResources()
                    .getDisplayMetrics();
            height = displayMetrics.heightPixels;
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
        return height;
    }

    /**
     * Formats the size as "width*height", e.g. "1080*1920".
     */
    public static String getResolution() {
        DisplayMetrics displayMetrics = Deeper.context.getResources()
                .getDisplayMetrics();
        return displayMetrics.widthPixels + "*"
                + displayMetrics.heightPixels;
    }

    /**
     * Returns 0 if the app's own package cannot be found. getVersionName returns "Unknown" in that
     * case.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        PackageManager manager = Deeper.context.getPackageManager();
        ApplicationInfo info = Deeper.context.getApplicationInfo();
        try {
            versionCode = manager
                    .getPackageInfo(info.packageName,
                            0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.printStackTrace(e);
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName;
        PackageManager manager = Deeper.context.getPackageManager();
        ApplicationInfo info = Deeper.context.getApplicationInfo();

        try {
            versionName = manager
                    .getPackageInfo(info.packageName,
                            0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.printStackTrace(e);
            versionName = "Unknown";
        }

        return versionName;
    }

    /**
     * getEth0MacAddress catches its own exceptions and returns null, so a failed lookup yields
     * null here rather than "unknown".
     */
    public static String getStbId() {
        String number = "unknown";
        try {
            number = getEth0MacAddress();
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
        return number;
    }

    public static String getEth0MacAddress() {
        String strMacAddr = null;
        try {
            // The address comes from getWifiIp. When that is null, or the interface has no
            // hardware address, the lookup throws, and the catch below leaves the result null.
            InetAddress ip = getWifiIp();
            byte[] b = NetworkInterface.getByInetAddress(ip)
                    .getHardwareAddress();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                // Masking with 0xFF makes the byte unsigned. A single hex digit gets a leading "0"
                // (int 0 concatenated with the string), so bytes 0x0A and 0xFF become "0A:FF"
                // after upper-casing.
                String str = Integer.toHexString(b[i] & 0xFF);
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buffer.toString().toUpperCase();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return strMacAddr;
    }

    /**
     * @MethodName getSdcardFreeSpace()
     * @Description: (获取SD卡的剩余空间)
     */
    public static long getSdcardFreeSpace() {
        // -1 marks storage that is not mounted or a StatFs failure.
        long availableBytes = -1L;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                StatFs sf = new StatFs(sdcardPath);
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                // The result is in kilobytes: 4096-byte blocks × 1000 free / 1024 gives 4000.
                availableBytes = blockSize * availCount / 1024L;
            } catch (Exception ex) {
                MyLog.printStackTrace(ex);
            }
        }
        return availableBytes;
    }

    public static String getLocalIp() {
        String ip = "127.0.0.1";
        // On an active mobile network the loopback text is returned. Otherwise the result is the
        // address from getWifiIp, or null when none matches.
        if (is3GNet(Deeper.context)) {
            ip = "127.0.0.1";
        } else {
            InetAddress inetAddress = getWifiIp();
            if (inetAddress == null) {
                ip = null;
            } else {
                ip = inetAddress.getHostAddress();
            }
        }
        return ip;
    }

    /**
     * Returns the first address, in interface order, that is IPv4, not loopback, and whose text
     * contains "192.168.43.". Returns null if no address matches or if enumeration throws
     * SocketException.
     */
    private static InetAddress getWifiIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress ipAddr = enumIpAddr.nextElement();
                    MyLog.d(TAG,
                            "Every NetInterface Ip: "
                                    + ipAddr.getHostAddress());
                    if (ipAddr.getHostAddress().contains("192.168.43.")
                            && !ipAddr.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ipAddr
                            .getHostAddress())) {
                        return ipAddr;
                    }
                }

            }
        } catch (SocketException ex) {
            MyLog.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Reports the type of the active network only. With no active network, this method and
     * isWifiNet both return false.
     */
    public static boolean is3GNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return ((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE));
    }

    public static boolean isWifiNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return ((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * A null context, no active network, or an exception from isAvailable all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                try {
                    return mNetworkInfo.isAvailable();
                } catch (Exception e) {
                    Log.e(TAG, "isNetworkConnected exception!", e);
                }
            }
        }
        return false;
    }

    /**
     * An empty name gives false. GET_UNINSTALLED_PACKAGES also finds packages that were
     * uninstalled but kept their data.
     */
    public static boolean checkPackageName(Context context, String packageName) {
        if (!StringUtils.isEmpty(packageName)) {
            int flag = PackageManager.GET_UNINSTALLED_PACKAGES;
            try {
                context.getPackageManager().getApplicationInfo(packageName, flag);
                return true;
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            }
        }
        return false;
    }

    /**
     * user == true keeps only non-system apps, and false keeps only system apps. An exception part
     * way through returns whatever was collected so far.
     */
    public static List<ApplicationInfo> getInstalledApp(Context context, boolean user) {
        List<ApplicationInfo> resultList = new ArrayList<ApplicationInfo>();
        try {
            int flag = PackageManager.GET_UNINSTALLED_PACKAGES
                    | PackageManager.GET_SHARED_LIBRARY_FILES
                    | PackageManager.GET_META_DATA;
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> applications = pm.getInstalledApplications(flag);

            for (ApplicationInfo appInfo : applications) {
                boolean isSystem = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                        == ApplicationInfo.FLAG_SYSTEM);
                if ((user && isSystem) || (!user && !isSystem)) {
                    continue;
                }
                resultList.add(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public static String getAppPackageName() {
        String pName = "com.belroria.carinternet";
        try {
            pName = Deeper.context.getPackageName();
        } catch (Exception e) {
            MyLog.e(TAG, "Get App package name exception!", e);
        }
        return pName;
    }

    /**
     * Returns -1 when the app's own ApplicationInfo cannot be read. The two byte counters below
     * treat -1 as a reason to report 0.
     */
    public static int getAppUid() {
        PackageManager pm = Deeper.context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(getAppPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (applicationInfo != null) return applicationInfo.uid;
        } catch (Exception e) {
            MyLog.e(TAG, "Get App uid exception!", e);
        }
        return -1;
    }

    public static long getUidRxBytes() { //unit = kbs
        long bytes = 0;
        int uid = getAppUid();
        if (uid != -1) {
            // TrafficStats returns -1 when unsupported, which is mapped to 0. Other values are cut
            // to whole kilobytes, so 2047 bytes gives 1.
            bytes = TrafficStats.getUidRxBytes(uid);
            if (bytes == -1) bytes = 0;
            else bytes /= 1024; //KB
        }
        return bytes;
    }

    public static long getTotalRxBytes() { //unit = kbs
        long bytes = 0;
        int uid = getAppUid();
        if (uid != -1) {
            // This is the device-wide receive total, yet it is read only when the app's uid
            // resolved.
            bytes = TrafficStats.getTotalRxBytes();
            if (bytes == -1) bytes = 0;
            else bytes /= 1024; //KB
        }
        return bytes;
    }

    public static boolean hasDownloadManagerComponent(Context context) {
        return checkComponentState(context, PACKAGE_NAME_DL_MANAGER);
    }

    /**
     * Any enabled setting other than the three disabled states counts as enabled, including the
     * default state. An unknown package makes the call throw, which returns false.
     */
    public static boolean checkComponentState(Context context, String pname) {
        try {
            int res = context.getPackageManager().getApplicationEnabledSetting(pname);
            return res != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && res != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && res != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception localException) {
            return false;
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }
}
