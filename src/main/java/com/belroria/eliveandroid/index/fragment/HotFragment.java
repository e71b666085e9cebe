/*
 * Builds the hot tab of the index screen: a banner pager that advances on its own, a grid of
 * official programs and a list of recommended lives. The two lists load over the network and have
 * retry buttons. Every protocol call reports back through the shared handler, and the message code
 * decides which section's progress bar, retry button or adapter changes. The first start and each
 * pull-to-refresh both run initData, which reissues all three requests. The fans result is
 * forwarded into the same handler and replaces the stored friends. Auto-play is a loop in which
 * the runnable picks the next page and the handler shows it and schedules the runnable again.
 */
package com.belroria.eliveandroid.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.BaseEntity;
import com.belroria.eliveandroid.index.activity.OfficialListActivity;
import com.belroria.eliveandroid.index.activity.PersonalListActivity;
import com.belroria.eliveandroid.index.adapter.HotGridViewAdapter;
import com.belroria.eliveandroid.index.adapter.HotRecommendAdapter;
import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.index.interfaces.BannerListener;
import com.belroria.eliveandroid.index.protocol.LiveGetProtocol;
import com.belroria.eliveandroid.index.protocol.LiveProgramProtocol;
import com.belroria.eliveandroid.live.activity.OfficialLiveInfoActivity;
import com.belroria.eliveandroid.protocol.FansProtocol;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.view.FixHeightListView;
import com.belroria.eliveandroid.view.PullScrollView;
import com.belroria.eliveandroid.view.actionbar.CircleIndicator;
import com.belroria.eliveandroid.view.actionbar.ViewPagerAdapter;

import java.util.List;

public class HotFragment extends Fragment implements View.OnClickListener,BannerListener {

    /**
     * Message code for an auto-play page change; arg1 carries the page index to show.
     */
    private static final int VIEWPAGER_CHANGE=1000;
    private TextView tv_more_official,tv_more_recommend;
    /**
     * Side of one grid cell in pixels, half the screen width minus 10dp; the grid is made two
     * cells high, and each cell's adapter gets this value as both width and height.
     */
    private int height;
    private GridView gridView;
    private FixHeightListView fixListView;
    private List<LiveProgramEntity> liveProgramEntities;
    private List<LiveGetEntity> getEntityList;
    private ViewPager viewPager;//轮播
    private CircleIndicator circleIndicator;//指示器
    private ProgressBar pb_loading_recommend,pb_loading_official;
    private Button btn_retry_recommend,btn_retry_official;
    private RelativeLayout rl_official;
    private PullScrollView pullScrollView;

    /**
     * Delay between banner page changes and between paused checks, in milliseconds (5 seconds).
     */
    private int playTime=5*1000;
    /**
     * Cleared while a finger is down or moving on the pager. The runnable advances only while this
     * is true; otherwise it only posts itself again.
     */
    private boolean isContinue = true;
    private String userid;
    /**
     * Page the pager last reported as selected; the runnable advances from here, so after a manual
     * swipe auto-play continues from the page the user swiped to.
     */
    private int curPosition = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_hot,null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses banners that BannerDao already holds; if there are none yet, the pager is set up
        // later, when getBannerDataSuccess delivers them.
        if(BannerDao.getBannerList()!=null){
            initViewPager(BannerDao.getBannerList());
        }
        tv_more_official.setOnClickListener(this);
        tv_more_recommend.setOnClickListener(this);
        // The position indexes liveProgramEntities, which is the same list the grid adapter was
        // built from, and the whole entity is passed to the info screen as the "entity" extra.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), OfficialLiveInfoActivity.class);
                intent.putExtra("entity", liveProgramEntities.get(position));
                startActivity(intent);
            }
        });
        initData();
    }


    private void initView(View view) {
        tv_more_official= (TextView) view.findViewById(R.id.tv_more_official);
        tv_more_recommend= (TextView) view.findViewById(R.id.tv_more_recommend);
        gridView= (GridView) view.findViewById(R.id.gridView);
        fixListView=(FixHeightListView)view.findViewById(R.id.fixListView);
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        circleIndicator= (CircleIndicator) view.findViewById(R.id.indicator);
        pb_loading_recommend= (ProgressBar) view.findViewById(R.id.pb_loading_recommend);
        pb_loading_official= (ProgressBar) view.findViewById(R.id.pb_loading_official);
        btn_retry_official= (Button) view.findViewById(R.id.btn_retry_official);
        btn_retry_recommend= (Button) view.findViewById(R.id.btn_retry_recommend);
        rl_official= (RelativeLayout) view.findViewById(R.id.rl_official);
        pullScrollView=(PullScrollView)view.findViewById(R.id.pullScrollView);
        view.findViewById(R.id.ll_cont).setVisibility(View.GONE);
        btn_retry_recommend.setOnClickListener(this);
        btn_retry_official.setOnClickListener(this);

        // Example: if dip2px turns 10 into 30 on a 1080-pixel-wide screen, height = 540 - 30 =
        // 510, and the grid is 1020 px high.
        height=Deeper.displayMetrics.widthPixels/2-DensityUtil.dip2px(getActivity(),10);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.height=height*2;
        gridView.setLayoutParams(layoutParams);
        fixListView.setFocusable(false);
        // A pull reloads all three requests; only the official result, success or failure, ends
        // the refresh animation.
        pullScrollView.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                initData();
            }
        });
    }

    private void initData() {
        // userid is read again on every load, and the retry buttons in onClick reuse the value
        // from the latest load.
        userid= Deeper.getInstance().mUser.getUserid();
        new LiveProgramProtocol(""+userid,0,LiveProgramProtocol.STATE_ALL, handler).execute();
        new LiveGetProtocol(""+userid,0,LiveGetProtocol.STATE_ALL,handler).execute();
        // The fans result arrives through this callback and is handed on to the fragment handler,
        // where code 200 replaces the stored friends; the null check covers a result that comes
        // back after onDestroy has cleared the handler.
        new FansProtocol(userid, "0", 1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(handler!=null)
                handler.sendMessage(msg);
                return false;
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each retry swaps its button for the progress bar and reissues only that section's
            // request; the handler's FAIL case shows the button again.
            case R.id.btn_retry_recommend:
                pb_loading_recommend.setVisibility(View.VISIBLE);
                btn_retry_recommend.setVisibility(View.GONE);
                new LiveGetProtocol(""+userid,0,LiveGetProtocol.STATE_ALL,handler).execute();
                break;
            case R.id.tv_more_official:
                Intent intent=new Intent(getActivity(),OfficialListActivity.class);
                intent.putExtra("title", getResources().getString(R.string.hot_official_live));
                startActivity(intent);
                break;
            case R.id.btn_retry_official:
                pb_loading_official.setVisibility(View.VISIBLE);
                btn_retry_official.setVisibility(View.GONE);
                new LiveProgramProtocol(""+userid,0,LiveProgramProtocol.STATE_ALL,handler).execute();
                break;
            case R.id.tv_more_recommend:
                Intent intent1=new Intent(getActivity(),PersonalListActivity.class);
                intent1.putExtra("title",getResources().getString(R.string.hot_recommend_live));
                startActivity(intent1);
                break;
        }
    }

    /**
     * Receives every network result and the auto-play messages on the thread that created it; each
     * case touches only the views of its own section.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 200://friends list loaded
                    // The stored friends are cleared before the insert, so a reload replaces them
                    // instead of adding a second copy.
                    FriendsDao.deleteAll();
                    List<BaseEntity> friendsList= (List<BaseEntity>) msg.obj;
                    FriendsDao.batchInsertByTransaction(friendsList);
                    break;
                case LiveGetProtocol.SUCCESS://recommended lives loaded
                    pb_loading_recommend.setVisibility(View.GONE);
                    getEntityList= (List<LiveGetEntity>) msg.obj;
                    fixListView.setAdapter(new HotRecommendAdapter(getActivity(),getEntityList));
                    break;
                case LiveGetProtocol.FAIL://recommended lives failed
                    pb_loading_recommend.setVisibility(View.GONE);
                    btn_retry_recommend.setVisibility(View.VISIBLE);
                    break;
                case LiveProgramProtocol.SUCCESS://official programs loaded
                    // Only the official result stops the pull refresh, no matter which of the
                    // three requests finishes last.
                    pullScrollView.stopRefresh();
                    pb_loading_official.setVisibility(View.GONE);
                    liveProgramEntities= (List<LiveProgramEntity>) msg.obj;
                    // A null or empty official list hides the whole official section instead of
                    // showing an empty grid; a later load with programs shows it again.
                    if(liveProgramEntities==null||liveProgramEntities.size()==0){
                        rl_official.setVisibility(View.GONE);
                        break;
                    }
                    rl_official.setVisibility(View.VISIBLE);
                    gridView.setAdapter(new HotGridViewAdapter(getActivity(),liveProgramEntities,height,height));
                    break;
                case LiveProgramProtocol.FAIL://official programs failed
                    pullScrollView.stopRefresh();
                    pb_loading_official.setVisibility(View.GONE);
                    btn_retry_official.setVisibility(View.VISIBLE);
                    break;
                // Shows the page the runnable chose, then queues the runnable again after
                // playTime, which keeps the loop going.
                case VIEWPAGER_CHANGE:
                    if(viewPager!=null)
                        viewPager.setCurrentItem(msg.arg1);
                    if(handler!=null)
                        handler.postDelayed(runnable,playTime);
                    break;
            }
        }
    };
    @Override
    public void getBannerDataSuccess(Object obj) {
        // IndexFragment calls this once the banners load; while this fragment is hidden the pager
        // is not set up.
        List<BannerEntity> bannerList = (List<BannerEntity>) obj;
        if(!isHidden())
            initViewPager(bannerList);
    }

    private int size;

    /**
     * Sets the adapter, indicator and listeners on the pager, then starts auto-play by posting the
     * runnable after playTime; size is kept for the runnable's wrap-around.
     */
    private void initViewPager(List<BannerEntity> bannerList) {
        size = bannerList.size();
        if(viewPager!=null){
            viewPager.setAdapter(new ViewPagerAdapter(getActivity(),getChildFragmentManager(),bannerList));
            circleIndicator.setViewPager(viewPager);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int postion) {
                    curPosition=postion;
                }

                @Override
                public void onPageScrollStateChanged(int postion) {

                }
            });
            // Touch pauses auto-play: down and move stop the advancing, and up, cancel and every
            // other action resume it. Returning false leaves the swipe itself to the pager.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            isContinue=false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue=true;
                            break;
                        default:
                            isContinue=true;
                            break;
                    }
                    return false;
                }
            });
            if(handler!=null)
                handler.postDelayed(runnable, playTime);
        }
    }

    /**
     * Advances one page and wraps to 0 after the last. With size 3 the positions go 0, 1, 2, and
     * then 2 >= 2 sets curPosition to -1, so the next page is 0. With size 0, the check 0 >= -1
     * also gives page 0. While paused, the runnable only reschedules itself.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(isContinue) {
                if (curPosition >= size - 1) {
                    curPosition=-1;
                }
                curPosition++;
                Message message = Message.obtain();
                message.what = VIEWPAGER_CHANGE;
                message.arg1 = curPosition;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else if (handler != null) {
                handler.postDelayed(runnable, playTime);
            }
        }
    };
    
    /**
     * Cancels the pending runnable and clears both fields. A page-change message that is already
     * queued still runs once, but its null check stops it from posting the runnable again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null)
        handler.removeCallbacks(runnable);
        handler=null;
        runnable=null;
    }

}
