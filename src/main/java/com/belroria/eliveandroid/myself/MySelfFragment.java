/*
 * Profile tab showing the signed-in user's avatar, name, signature and fan/follow counts, with
 * entries for their posts, history, settings, profile editing, fan and follow lists, and logout.
 * Views are bound in onCreateView. onActivityCreated then paints whatever user data is already
 * cached on Deeper's mUser and, if the device is online, fetches fresh info, stores it back into
 * that cache and repaints. onActivityResult repaints from the same cache, so the screen shows
 * whatever the cache holds when an opened screen returns.
 */
package com.belroria.eliveandroid.myself;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.login.activity.LoginActivity;
import com.belroria.eliveandroid.myself.activity.MyFocusActivity;
import com.belroria.eliveandroid.myself.activity.MyHistoryActivity;
import com.belroria.eliveandroid.myself.activity.MyPublishActivity;
import com.belroria.eliveandroid.myself.activity.ProfileActivity;
import com.belroria.eliveandroid.myself.activity.SettingActivity;
import com.belroria.eliveandroid.protocol.UserInfoProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.utils.UserUtil;
import com.belroria.eliveandroid.view.NumberTextView;
import com.belroria.eliveandroid.view.RoundImageView;

public class MySelfFragment extends Fragment implements View.OnClickListener {
    private RoundImageView img_header;
    private TextView tv_name;
    private TextView tv_signature;
    private TextView tv_edit;
    private NumberTextView tv_fans;
    private NumberTextView tv_follow;
    private TextView tv_setting;
    /**
     * Shared by every avatar load: the default header drawable stands in for an empty URL or a
     * failed load, results are cached in memory, and RGB_565 halves bitmap memory compared with
     * ARGB_8888 at the cost of alpha.
     */
    private DisplayImageOptions options;
    private TextView tv_about;
    private LinearLayout ll_fans;
    private LinearLayout ll_follow;

    private Context mContext;
    private UserUtil userUtil;
    private TextView tv_publish;
    private TextView tv_history;
    /**
     * Read once in onActivityCreated and reused for the fan and follow screens; it is not
     * refreshed if the cached user changes later.
     */
    private String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This only inflates. Data is bound later in onActivityCreated, which runs after this, so
        // the view fields are set by the time it uses them.
        View view = inflater.inflate(R.layout.fragment_myself, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // mContext and userUtil are first assigned here, so onClick and onActivityResult depend on
        // this having run.
        userUtil = Deeper.getInstance().mUser;
        userid = userUtil.getUserid();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.myself_header)
                .showImageOnFail(R.drawable.myself_header)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Cached data is shown before any request. A full entity fills every field; otherwise only
        // the avatar is shown when a head URL exists, and the nick is used only when there is no
        // head URL, because these branches are exclusive.
        if (userUtil.getUserEntity() != null) {
            initDataView(userUtil.getUserEntity());
        } else if (!StringUtils.isEmpty(userUtil.getHead())) {
            ImageLoader.getInstance().displayImage(userUtil.getHead(), img_header, options);
        } else if (!StringUtils.isEmpty(userUtil.getNick())) {
            tv_name.setText(userUtil.getNick());
        }
        if(CommonUtils.hasNetWork(mContext)){
            /** 请求用户信息 */
            new UserInfoProtocol(userid, userid, "0", 1, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            UserInfoEntity userInfoEntity = (UserInfoEntity) msg.obj;
                            userUtil.setUserEntity(userInfoEntity);
                            initDataView(userInfoEntity);
                            return false;
                        case 201:
                            // 201 leaves the cached values on screen; no error is shown.
                            return true;
                    }
                    return false;
                }
            }).execute();
        }else{
            // Offline, only a toast is shown and the cached values stay on screen.
            ToastUtils.showLongToast(mContext,getResources().getString(R.string.toast_network_error));
        }
    }

    private void initView(View view) {
        tv_fans = (NumberTextView) view.findViewById(R.id.tv_fans);
        tv_follow = (NumberTextView) view.findViewById(R.id.tv_follow);
        img_header = (RoundImageView) view.findViewById(R.id.img_header);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_signature = (TextView) view.findViewById(R.id.tv_signature);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        tv_publish = (TextView) view.findViewById(R.id.tv_publish);
        tv_history = (TextView) view.findViewById(R.id.tv_history);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_about = (TextView) view.findViewById(R.id.tv_about);

        tv_edit.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        view.findViewById(R.id.btn_out).setOnClickListener(this);
    }

    private void initDataView(UserInfoEntity infoEntity) {
        ImageLoader.getInstance().displayImage(infoEntity.head, img_header, options);
        // Concatenating "" produces a String, so setText takes the text overload rather than
        // treating a number as a string resource id.
        tv_fans.setText(infoEntity.fans + "");
        tv_follow.setText(infoEntity.attend + "");
        tv_name.setText(infoEntity.nick);
        tv_signature.setText(infoEntity.sign);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_out:
                // mUser is cleared before LoginActivity opens, so the login screen starts without
                // the old session.
                Deeper.getInstance().mUser.loginOut();
                startActivity(new Intent(mContext, LoginActivity.class));
                AppManager.getAppManager().finishAllActivity();
                break;
            case R.id.tv_publish:
                Intent intent = new Intent(mContext, MyPublishActivity.class);
                intent.putExtra("title",getString(R.string.profile_publish));
                startActivity(intent);
                break;
            case R.id.tv_history:
                intent = new Intent(mContext, MyHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting:
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_edit:
                intent = new Intent(mContext, ProfileActivity.class);
                // Edit, fans and follow all use request code 200, but onActivityResult checks
                // neither it nor the result code, so returning from any of them repaints.
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_fans:
                intent = new Intent(mContext, MyFocusActivity.class);
                // FRIEND_KEY selects the fans or follow list, and both entries pass the userid
                // captured in onActivityCreated.
                intent.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FANS);
                intent.putExtra(MyFocusActivity.USERID_KEY, userid);
                intent.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_follow:
                intent = new Intent(mContext, MyFocusActivity.class);
                intent.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS);
                intent.putExtra(MyFocusActivity.USERID_KEY, userid);
                intent.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_about:
                // This entry only shows a toast and opens no screen.
                ToastUtils.showLongToast(getActivity(),"当前版本："+ Deeper.versionName);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // user info may not have loaded yet
        if (userUtil.getUserEntity() != null) {
            initDataView(userUtil.getUserEntity());
        }
    }
}
