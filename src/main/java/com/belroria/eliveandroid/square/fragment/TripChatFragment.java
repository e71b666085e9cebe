/*
 * Shows a paged chat list for one trip in an XListView, loading older messages on scroll and
 * reloading the newest page on demand. Each request goes through GetChatProtocol, whose callback
 * maps the protocol's 200/201 result codes to this fragment's own message codes and posts the
 * message to mHandler, which updates the list on the main thread. The message list, its adapter
 * and the paging cursor from getMinId are shared by the first load, refresh and load-more paths.
 * Long-pressing a row opens a reusable popup whose copy button puts that row's text on the
 * clipboard.
 */
package com.belroria.eliveandroid.square.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.adapter.ChatAdapter;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.square.protocol.GetChatProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosted by TravelIndexActivity; setZjyid must be called before onCreate, because initData runs
 * there and sends zjyid with the first request.
 */
public class TripChatFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
    private Context mContext;
    private XListView listView;
    private ChatAdapter chatAdapter;
    /**
     * Holds the messages shown, in adapter order; its last element supplies the cursor for the
     * next page.
     */
    private List<SquareChat> mListChat;
    private String userid,zjyid;
    private PopupWindow popupWindow;
    /**
     * Text view of the row most recently long-pressed, read by onClick when the copy button is
     * tapped.
     */
    private TextView tv_content;
    /**
     * Page size sent with every request; a reply shorter than this is treated as the last page.
     */
    private int limit = 20;
    private TravelIndexActivity travelIndexActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for the network check and toasts made from the handler callbacks.
        mContext = getActivity();
        if(UserDao.getUser() != null){
            // Without a logged-in user the id falls back to "0".
            userid = UserDao.getUser().userid + "";
        }else{
            userid = "0";
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_chat, null);
    }

    public void setZjyid(String zjyid) {
        this.zjyid = zjyid;
    }

    /**
     * Reloads the newest page from the server through reFresh.
     */
    public void addData(SquareChat chat){
        reFresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        travelIndexActivity = (TravelIndexActivity)getActivity();
        // The list is looked up in the activity's view hierarchy, so the layout holding
        // R.id.XListView must already be attached when this runs.
        listView = (XListView)  getActivity().findViewById(R.id.XListView);
        // Only the footer is used: pull-to-refresh is off and paging is driven by onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                showPopupWindow(view,mListChat.get(position -1));
                return false;
            }
        });
    }

    private void initData() {

        // The list is created empty first, so getMinId on the next line returns "0" and the first
        // request starts from the newest messages.
        mListChat = new ArrayList<SquareChat>();
        if(CommonUtils.hasNetWork(mContext)){
            new GetChatProtocol(3, limit, zjyid, getMinId(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Codes other than 200 and 201 keep their value and match no case in mHandler,
                    // so they have no effect.
                    switch (msg.what) {
                        case 200:
                            msg.what = INIT_SUCCESS;
                            break;
                        case 201:
                            msg.what = INIT_FAIL;
                            break;
                        default:
                            break;
                    }
                    // After onDestroy mHandler is null, so a reply arriving late is dropped
                    // instead of touching released views.
                    if(mHandler != null){
                        mHandler.sendMessage(msg);
                    }
                    return false;
                }
            }).execute();
        }else{
            ToastUtils.showStringToast(mContext,mContext.getResources().getString(R.string.square_list_no_network));
        }
    }

    private static final int INIT_SUCCESS = 500;
    private static final int INIT_FAIL = 501;
    private static final int LOAD_FAIL = 502;
    private static final int LOAD_SUCCESS = 503;
    private static final int REFRESH_SUCCESS = 504;
    private static final int REFRESH_FAIL = 505;

    private void reFresh() {

        if(CommonUtils.hasNetWork(mContext)){
            // Passing "0" as the cursor asks for the first page again, the same start point as the
            // first load.
            new GetChatProtocol(3, limit, zjyid, "0", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            msg.what = REFRESH_SUCCESS;
                            break;
                        case 201:
                            msg.what = REFRESH_FAIL;
                            break;
                        default:
                            break;
                    }
                    if(mHandler != null){
                        mHandler.sendMessage(msg);
                    }
                    return false;
                }
            }).execute();
        }else{
            ToastUtils.showStringToast(mContext,mContext.getResources().getString(R.string.square_list_no_network));
        }
    }

    private Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_SUCCESS:
                    // The adapter is built here, not in onActivityCreated, so the list has none
                    // until the first page arrives.
                    mListChat = (List<SquareChat>)msg.obj;
                    if(mListChat == null){
                        listView.stopLoadMore();
                        listView.removeFootView();
                    }else {
                        chatAdapter = new ChatAdapter(getActivity(),mListChat);
                        listView.setAdapter(chatAdapter);
                        // With limit 20, a first page of 12 items is shorter than a full page, so
                        // the footer is removed and no further load is offered.
                        if(mListChat.size() < limit)
                        {
                            listView.stopLoadMore();
                            listView.removeFootView();
                        }
                    }
                    break;
                case INIT_FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.square_list_no_network));
                    break;
                case REFRESH_SUCCESS:
                    mListChat = (List<SquareChat>)msg.obj;
                    // A refresh reloads the adapter built by the first load. After a failed first
                    // load there is none, and the refresh builds it.
                    if(mListChat == null){
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                    }else if(chatAdapter == null){
                        chatAdapter = new ChatAdapter(getActivity(),mListChat);
                        listView.setAdapter(chatAdapter);
                    }else {
                        chatAdapter.reloadData(mListChat);
                        chatAdapter.notifyDataSetChanged();
                        // Scrolls back to the top so the reloaded first page is in view.
                        listView.setSelection(0);
                    }
                    listView.stopRefresh();
                    break;
                case REFRESH_FAIL:
                    listView.stopRefresh();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                    break;
                case LOAD_SUCCESS:
                    listView.stopLoadMore();
                    List<SquareChat> addList = (List<SquareChat>)msg.obj;
                    if(addList != null && addList.size() > 0){
                        // mListChat is replaced by the adapter's list so that getMinId reads the
                        // last item after the append.
                        mListChat = chatAdapter.addData(addList);
                        chatAdapter.notifyDataSetChanged();
                        // A page shorter than limit means no older messages remain, so the footer
                        // is taken away.
                        if(addList.size() < limit)
                            listView.removeFootView();
                    }else{
                        // An empty or null page also ends paging, with a "no data" toast.
                        listView.removeFootView();
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                    }
                    break;
                case LOAD_FAIL:
                    listView.stopLoadMore();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
            } 
        }
    };

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if(CommonUtils.hasNetWork(mContext)){
            // Sends the id of the last loaded message as the cursor, so the reply continues after
            // the rows already shown.
            new GetChatProtocol(3, limit, zjyid, getMinId(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            msg.what = LOAD_SUCCESS;
                            break;
                        case 201:
                            msg.what = LOAD_FAIL;
                            break;
                        default:
                            break;
                    }
                    if(mHandler != null){
                        mHandler.sendMessage(msg);
                    }
                    return false;
                }
            }).execute();
        }else{
            ToastUtils.showStringToast(mContext,mContext.getResources().getString(R.string.square_list_no_network));
        }
    }

    private String getMinId(){
        // Returns the id of the last message in the list, or "0" when the list is empty, which
        // requests the first page.
        return (mListChat.size() > 0)?mListChat.get(mListChat.size()-1).id:"0";
    }

    private void showPopupWindow(View view, final SquareChat chatEntity){
        final LinearLayout layout_chat = ((LinearLayout) view.findViewById(R.id.layout_chat));
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // Measuring with 0 for both specs, which is MeasureSpec.UNSPECIFIED, gives the bubble's
        // natural width for placing the popup.
        layout_chat.measure(0,0);
        int chatWidth= layout_chat.getMeasuredWidth();
        // Type 0 rows use the right-side bubble and others the left-side one; the selected variant
        // is shown while the popup is open and onDismiss restores the normal one.
        if(chatEntity.type==0)
            layout_chat.setBackgroundResource(R.drawable.trip_chat_bg_r_select);
        else
            layout_chat.setBackgroundResource(R.drawable.trip_chat_bg_l_select);

        // The popup and its copy listener are created once and reused for every row; only the
        // position and dismiss listener change per call.
        if(popupWindow == null){
            View popView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_trip_pop, null);
            popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TextView tv_copy = (TextView) popView.findViewById(R.id.tv_copy);
            tv_copy.setOnClickListener(this);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }

            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so a tap outside the
            // popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        int[] location = new int[2];

        layout_chat.getLocationOnScreen(location);
        // When the bubble starts within 50 px of the left screen edge, the popup's x is moved to
        // half the bubble width instead, e.g. a 300 px bubble at x=12 puts the popup at x=150.
        if(location[0]<50)
            location[0]=chatWidth/2;

        // Raising y by 40 dp places the popup above the pressed bubble instead of over it.
        popupWindow.showAtLocation(layout_chat, Gravity.NO_GRAVITY, location[0], location[1]- DensityUtil.dip2px(getActivity(),40));
        // Set on every call so the dismiss handler restores the background of the row just
        // pressed, not an earlier one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(chatEntity.type==0)
                    layout_chat.setBackgroundResource(R.drawable.trip_chat_bg_r);
                else
                    layout_chat.setBackgroundResource(R.drawable.trip_chat_bg_l);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies the text of the row last long-pressed, kept in tv_content by
                // showPopupWindow.
                cmb.setText(tv_content.getText());
                ToastUtils.showStringToast(getActivity(),"文字复制到剪贴板");
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MyLog.d("Chat","hidden="+hidden);
        // When this tab becomes visible its list is handed to the activity's xListView field, so
        // the activity works with this fragment's list.
        if(!hidden){
            if(listView != null){
                travelIndexActivity.xListView = listView;
            }
        }
    }

 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing mHandler makes every pending protocol callback skip posting, since each checks
        // it for null first.
        listView = null;
        mListChat = null;
        popupWindow = null;
        mHandler = null;
    }
}
