/*
 * A share picker screen: onCreate reads the item to share from the launching Intent, either a
 * ready web path or a numeric cid plus a type. Each of the four channel icons stores a channel
 * code in share_type and then takes one of three paths. It shares the given path at once, shares
 * the cid through intoShare, or first reports the share to the server with InteractionProtocol and
 * shares from mHandler once that reports FINISH. share_type is the state that carries the chosen
 * channel from the click to intoShare, including across that server round trip.
 */
package com.belroria.eliveandroid.square.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.util.LiveShareUtil;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.wxapi.SNSManager;
import com.tencent.tauth.Tencent;

public class SquareShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = SquareShareActivity.class.getSimpleName();
    private ImageView iv_timeLine;
    /**
     * Read from the "type" extra, with -1 when absent. Only 0 skips the server report; -1 or any
     * other value takes the InteractionProtocol path. It is distinct from share_type.
     */
    private  int shareType;
    private ImageView iv_friend;
    private ImageView iv_qq;
    private ImageView iv_sina;
    private ImageView iv_close;
    /**
     * Channel code set by the clicked icon: 0 friend, 1 timeline, 2 sina, 3 QQ. intoShare and
     * mHandler read it later, so each click must set it before any share path runs.
     */
    private int share_type;
    private String content;
    private String userid;
    /**
     * Stays 0 when the activity is opened with the ImageLiveActivity flag or without an "id"
     * extra.
     */
    private int cid;
    private String thumb;
    private Activity context;

    private String sharePath;// set when opened from ImageLiveActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks its icons up with
        // findViewById.
        setContentView(R.layout.dynamic_share);
        initView();
        context =this;
        Intent intent = getIntent();
        // Only ImageLiveActivity's flag sets sharePath; any other opener gives the item's cid as "id".
        String flag = intent.getStringExtra("flag");
        if (!"ImageLiveActivity".equals(flag)){
            cid = intent.getIntExtra("id",0);
        }else {
            sharePath = intent.getStringExtra("sharePath");
        }
        thumb = intent.getStringExtra("thumb");
        content = intent.getStringExtra("title");
        // Assumes a user is logged in: mUser is dereferenced without a null check.
        userid = Deeper.getInstance().mUser.getUserid();
        shareType = intent.getIntExtra("type",-1);
    }

    private void initView() {
        iv_timeLine = (ImageView) findViewById(R.id.iv_timeline);
        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_sina = (ImageView) findViewById(R.id.iv_sina);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_timeLine.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four channel branches use the same precedence: a non-null sharePath wins, then
        // shareType 0, and otherwise a server report before sharing.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_qq:
                share_type = 3;
                if (sharePath != null){
                    LiveShareUtil.shareWeb(context,sharePath,share_type,content,thumb);
                } else if (shareType == 0){
                    intoShare(0);
                }else {
                    // The cid goes to the server as a decimal string, e.g. cid 42 becomes "42".
                    // The actual share waits for mHandler to receive FINISH, which calls
                    // intoShare(1).
                    new InteractionProtocol(userid, 0, InteractionProtocol.SHARE, "" + cid, mHandler).execute();
                }
                break;
            case R.id.iv_timeline:
                share_type = 1;
                if (sharePath != null){
                    LiveShareUtil.shareWeb(context,sharePath,share_type,content,thumb);
                } else if (shareType == 0){
                    intoShare(0);
                }else {
                    new InteractionProtocol(userid, 0, InteractionProtocol.SHARE, "" + cid, mHandler).execute();
                }
                break;
            case R.id.iv_sina:
                share_type = 2;
                if (sharePath != null){
                    LiveShareUtil.shareWeb(context,sharePath,share_type,content,thumb);
                } else if (shareType == 0){
                    intoShare(0);
                }else {
                    new InteractionProtocol(userid, 0, InteractionProtocol.SHARE, "" + cid, mHandler).execute();
                }
                break;
            case R.id.iv_friend:
                share_type = 0;
                if (sharePath != null){
                    LiveShareUtil.shareWeb(context,sharePath,share_type,content,thumb);
                } else if (shareType == 0){
                    intoShare(0);
                }else {
                    new InteractionProtocol(userid, 0, InteractionProtocol.SHARE, "" + cid, mHandler).execute();
                }
                break;
        }
    }

    /**
     * type is 0 for a direct share and 1 after the server report, and it is passed through to
     * LiveShareUtil.shareWeb. Nothing happens, and the screen stays open, when
     * LiveShareUtil.intoShare returns false for the chosen channel.
     */
    private void intoShare(int type) {
        if (LiveShareUtil.intoShare(context,share_type)) {
            LiveShareUtil.shareWeb(context,cid,type,share_type,content,thumb);
            // QQ sharing finishes in onActivityResult
            if (share_type != 3) {
                finish();
            }
        }
    }

    /**
     * Receives InteractionProtocol results on the main thread. A failure shows the message carried
     * in msg.obj; FINISH continues into the share with type 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InteractionProtocol.FAIL: {
                    String errMsg = (String) msg.obj;
                    ToastUtils.showStringToast(getApplication(), errMsg);
                    break;
                }
                case InteractionProtocol.FINISH: {
                    intoShare(1);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 is handed to the Tencent SDK with the QQ share listener before
        // the screen closes. Results with other codes are ignored and leave the screen open.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, SNSManager.getInstance().qqShareListener);
            finish();
        }
    }
}
