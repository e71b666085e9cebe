/*
 * Hosts the square screen's two tabs, travel and latest updates, in the fl_index container through
 * the child fragment manager, with the travel tab shown by default. onClick handles the tab switch
 * and the publish controls: a tab click restyles both labels and swaps in a fresh tab fragment.
 * The add button toggles a PublishPopWindow, and picking a video goes out through the system
 * content picker. onActivityResult resolves the returned video to a file path and opens
 * PublishActivity only for a path containing ".mp4".
 */
package com.belroria.eliveandroid.square.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.activity.AgreementActivity;
import com.belroria.eliveandroid.square.activity.PublishActivity;
import com.belroria.eliveandroid.square.view.PublishPopWindow;
import com.belroria.eliveandroid.utils.MediaStoreUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;

public class SquareFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_dynamic, tv_travel;
    private ImageView iv_add;
    private FragmentManager fragmentManager;
    private TraveFragment traveFragment;
    private DynamicFragment dynamicFragment;
    private PublishPopWindow mPopWindow;
    /**
     * The hosting activity is captured in onCreateView and used for toasts, the pop window and
     * path resolution, so it is only valid after the view has been created.
     */
    private Activity context;
    private RelativeLayout rl_title;
    private String TAG = SquareFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root are not
        // resolved against the container.
        view = inflater.inflate(R.layout.fragment_live, null);
        context = getActivity();
        initView(view);
        // The child manager scopes the tab fragments to this fragment's lifecycle. It restores the
        // tab shown before a recreation, which then stays alone in fl_index.
        fragmentManager = getChildFragmentManager();
        // The container is empty only on a first creation; then the travel tab is added as the
        // default, and traveFragment is the only tab reference set before any click.
        if (fragmentManager.findFragmentById(R.id.fl_index) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            traveFragment = new TraveFragment();
            fragmentTransaction.add(R.id.fl_index, traveFragment);
            fragmentTransaction.commit();
        }
        return view;
    }

    private void initView(View view) {
        tv_travel = (TextView) view.findViewById(R.id.tv_travel);
        tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        tv_travel.setOnClickListener(this);
        tv_dynamic.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Despite hiding nothing, this removes whichever tab fragments are tracked and clears both
     * fields, so the caller's null check that follows always builds a new instance and a tab is
     * never reused across switches.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (traveFragment != null) {
            transaction.remove(traveFragment);
            traveFragment = null;
        }
        if (dynamicFragment != null) {
            transaction.remove(dynamicFragment);
            dynamicFragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click, but only the two tab cases commit it; an
        // uncommitted transaction has no effect.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            // tv_live and tv_video get no listener in initView; this fragment is also handed to
            // the PublishPopWindow constructor as a listener.
            case R.id.tv_live: //直播
                startActivity(new Intent(getActivity(), AgreementActivity.class));
                break;
            case R.id.tv_travel:
                //去旅游
                tv_travel.setTextColor(0xFF000000);
                tv_travel.setTypeface(Typeface.DEFAULT_BOLD);
                tv_dynamic.setTextColor(0xFFA6A6A6);
                tv_dynamic.setTypeface(Typeface.DEFAULT);
                hideFragments(fragmentTransaction);
                if (traveFragment == null) {
                    traveFragment = new TraveFragment();
                }
                // replace drops whatever fragment sits in fl_index, including one restored by the
                // manager after recreation that no field tracks.
                fragmentTransaction.replace(R.id.fl_index, traveFragment).commit();
                break;
            case R.id.tv_dynamic:
                //去最新动态
                tv_travel.setTextColor(0xFFA6A6A6);
                tv_travel.setTypeface(Typeface.DEFAULT);
                tv_dynamic.setTextColor(0xFF000000);
                tv_dynamic.setTypeface(Typeface.DEFAULT_BOLD);
                hideFragments(fragmentTransaction);
                if (dynamicFragment == null) {
                    dynamicFragment = new DynamicFragment();
                }
                fragmentTransaction.replace(R.id.fl_index, dynamicFragment).commit();
                break;
            case R.id.iv_add:
                //发布按钮
                showPopWindow();
                break;
            case R.id.tv_video:
                //发表视频
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 200);
                // The popup is closed once the picker has been launched, so it is not left open
                // when the user returns.
                mPopWindow.dismiss();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // A cancelled pick or a result without data falls through with no message.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri selectedVideo = data.getData();
                    if (selectedVideo == null) {
                        ToastUtils.showStringToast(context, "Invalid URI.");
                        return;
                    }
                    // The picker returns a URI, while PublishActivity is given a file path, so the
                    // URI is resolved here; a null path is treated below like a non-MP4 file.
                    final String filePath = MediaStoreUtils.getPath(context, selectedVideo);
                    MyLog.d(TAG, "publish compress SelectVideo's FilePath:" + filePath);
                    MyLog.d(TAG, "publish compress SelectVideo's scheme:" + selectedVideo.getScheme());
                    MyLog.d(TAG, "publish compress SelectVideo's getPath:" + selectedVideo.getPath());
                    MyLog.d(TAG, "publish compress SelectVideo's toString:" + selectedVideo.toString());
                    // The check is a case-insensitive substring test: "/sdcard/Clip.MP4" lowers to
                    // "/sdcard/clip.mp4" and passes, "/sdcard/clip.mov" shows the need-MP4 toast,
                    // and any path containing ".mp4" anywhere also passes.
                    if (filePath == null || !filePath.toLowerCase().contains(".mp4")) {
                        ToastUtils.showLongToast(context, R.string.square_publish_video_need_mp4);
                    } else {
                        // The resolved path travels to PublishActivity under the extra key "path".
                        Intent intent = new Intent(this.context, PublishActivity.class);
                        intent.putExtra("path", filePath);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }

    }

    private int getY() {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight + rl_title.getHeight();
    }

    /**
     * 显示popupwindow
     */
    private void showPopWindow() {
        // The window is built once and reused, so each tap on iv_add toggles it between shown
        // below the button and dismissed.
        if (mPopWindow == null) {
            mPopWindow = new PublishPopWindow(context, this);
        }
        if (!mPopWindow.isShowing()) {
            mPopWindow.showAsDropDown(iv_add);
        } else {
            mPopWindow.dismiss();
        }
    }

}
