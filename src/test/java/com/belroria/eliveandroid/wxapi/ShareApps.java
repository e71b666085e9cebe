/*
 * Sharing helpers for tests: reset clears SNSManager's process-wide instance through reflection,
 * and install registers a package whose activity accepts ACTION_SEND in the default category.
 * Share intents aimed at that package then resolve.
 */
package com.belroria.eliveandroid.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/**
 * The share target apps for a test. SNSManager keeps its share APIs (built on the application
 * context) for the whole process, while each test has a new application: reset() drops them.
 */
public final class ShareApps {

    private ShareApps() {
    }

    public static void reset() throws Exception {
        // Setting the static snsManager field to null makes the next use build a new manager on
        // the current application.
        Field instance = SNSManager.class.getDeclaredField("snsManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Makes the app (WeChat com.tencent.mm, Weibo com.sina.weibo, QQ com.tencent.mobileqq) present,
     * with a screen that takes what is sent to it.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // The activity's name is the package name with ".Share" appended.
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(share);
        packages.addIntentFilterForActivity(share, filter);
    }
}
