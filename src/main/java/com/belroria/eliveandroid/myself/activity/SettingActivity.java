/*
 * Builds the settings screen, which shows the image loader's disk cache size in whole megabytes,
 * clears that cache when its row is tapped, closes on back, and logs out on the out button.
 * onCreate and clearCache both write tv_cache from cacheSize, so the label is filled in when the
 * screen is created and again after each clear. Logout calls loginOut on the shared user, starts
 * LoginActivity, then asks AppManager to finish all activities, in that order.
 */
package com.belroria.eliveandroid.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.login.activity.LoginActivity;
import com.belroria.eliveandroid.utils.FileUtils;

import java.io.File;

public class SettingActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private String TAG = SettingActivity.class.getSimpleName();
    private TextView tv_zjb, tv_safe, tv_blacklist, tv_message, tv_help, tv_about, tv_cache;
    private RelativeLayout rl_cache;
    private ImageView iv_back;
    private Button btn_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tv_zjb = (TextView) findViewById(R.id.tv_zjb);
        tv_safe = (TextView) findViewById(R.id.tv_safe);
        tv_blacklist = (TextView) findViewById(R.id.tv_blacklist);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_about = (TextView) findViewById(R.id.tv_about);
        rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_out = (Button) findViewById(R.id.btn_out);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        iv_back.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        // Only the back icon, the cache row and the out button get this listener, and onClick
        // tells them apart by view id.
        rl_cache.setOnClickListener(this);
        // Integer divisions truncate. For example, 52,428,800 bytes / 1024 / 1024 gives 50, shown
        // as "50MB".
        tv_cache.setText((int) (cacheSize() / 1024 / 1024) + "MB");
    }

    /** Bytes of the files in the image disk cache. */
    private long cacheSize() {
        // Adds FileUtils.getFileSize for each direct entry that listFiles returns for the
        // ImageLoader disk cache directory. A result of 0 shows as "0MB".
        long size = 0;
        for (File file : ImageLoader.getInstance().getDiskCache().getDirectory().listFiles()) {
            size += FileUtils.getFileSize(file.getPath());
        }
        return size;
    }

    @Override
    public void onClick(View view) {
        // Any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_cache:
                // The progress bar is shown and then hidden again at the start of clearCache, in
                // the same click.
                showProgressBar();
                clearCache();
                break;
            case R.id.btn_out:
                // The user is logged out before the login screen starts, and AppManager finishes
                // its activities only after that start request.
                Deeper.getInstance().mUser.loginOut();
                startActivity(new Intent(this, LoginActivity.class));
                AppManager.getAppManager().finishAllActivity();
                break;
            default:
                break;
        }
    }

    void clearCache() {
        hideProgressBar();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // The size is read again after both caches are cleared, so the label shows what the disk
        // cache still holds, for example "0MB" if it is now empty.
        tv_cache.setText((int) (cacheSize() / 1024 / 1024) + "MB");
    }
}
