/*
 * Shows a follow feed in a pull-to-refresh list, with an auto-scrolling banner pager as the list
 * header. DynamicProtocol requests get this fragment's handler and answer with Dynamic_SUCCESS or
 * Dynamic_FAIL messages whose arg2 is the request mode (INIT, REFRESH or LOAD); the handler then
 * replaces, refills or extends dynamicEntities and notifies the adapter. The banner runs as a loop
 * in which runnable sends a VIEWPAGER_CHANGE message and the handler turns the page and posts
 * runnable again after playTime. onDestroy breaks that loop by removing the pending runnable and
 * nulling both fields. initView runs in onCreateView, before onActivityCreated starts the first
 * request, so listView and rl_nothing exist when results arrive.
 */
package com.belroria.eliveandroid.index.fragment;

import android.content.Context;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.adapter.FollowAdapter;
import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.index.interfaces.BannerListener;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;
import com.belroria.eliveandroid.view.actionbar.CircleIndicator;
import com.belroria.eliveandroid.view.actionbar.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页面
 */
public class FollowFragment extends Fragment implements BannerListener, XListView.IXListViewListener {
    /**
     * Message code for a banner page change, handled in the same switch as the DynamicProtocol
     * result codes.
     */
    private final static int VIEWPAGER_CHANGE = 1000;
    private Context mContext;
    private int mListViewFirstItem = 0;
    private int mScreenY = 0;
    private boolean mIsScrollToUp = false;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    /**
     * Delay in milliseconds between banner page changes, and also the re-check interval while a
     * finger holds the banner.
     */
    private int playTime = 5000;
    /**
     * Cleared by the pager's touch listener on down or move and set again on up or any other
     * action.
     */
    private boolean isContinue = true;
    private XListView listView;
    private View rl_nothing;
    private List<DynamicEntity> dynamicEntities;
    private FollowAdapter followAdapter;
    private RadioGroup rl_bottom;
    /**
     * Number of banner pages, set in initViewPager and used by runnable to wrap back to page 0.
     */
    private int size;
    private TextView tv_watch;

    /**
     * onPageSelected also writes this on a manual swipe, so the auto cycle continues from the page
     * the user left.
     */
    private int curPosition = 0;
    private int userid;
    private static final int INIT = 0;//初次加载数据
    private static final int REFRESH = 1;//刷新数据成功
    private static final int LOAD = 2;//加载更多数据成功
    private static final int limit = 6;//每页数据条数

    /**
     * Auto-advances the banner. For example, with size 3 the pages go 0, 1, 2, 0. With size 0 or 1
     * it stays on 0. While isContinue is false (a finger on the banner) the page stays and the
     * runnable is posted again, so the cycle goes on once the finger is lifted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (isContinue) {
                if (curPosition >= size - 1)
                    curPosition = -1;
                curPosition += 1;
                Message message = Message.obtain();
                message.what = VIEWPAGER_CHANGE;
                message.arg1 = curPosition;
                if (handler != null)
                    handler.sendMessage(message);
            } else if (handler != null) {
                handler.postDelayed(runnable, playTime);
            }

        }
    };
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the list
     * and pager are changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIEWPAGER_CHANGE:
                    if (viewPager != null)
                        viewPager.setCurrentItem(msg.arg1);
                    // A VIEWPAGER_CHANGE message still queued at onDestroy is not removed by
                    // removeCallbacks(runnable); handler is null by then, so this check keeps the
                    // loop from restarting.
                    if (handler != null)
                        handler.postDelayed(runnable, playTime);
                    break;
                case DynamicProtocol.Dynamic_SUCCESS://动态数据获取成功
                    switch (msg.arg2) {
                        case INIT:
                            // REFRESH and LOAD later clear or extend this same list object and
                            // then notify the adapter built below.
                            dynamicEntities = (List<DynamicEntity>) msg.obj;
                            if (dynamicEntities == null || dynamicEntities.size() <= 0) {

                                // Pull-to-load stays as initView set it, disabled on a first load,
                                // since there is no entry to page from.
                                listView.removeFootView();
                                rl_nothing.setVisibility(View.VISIBLE);
                            } else {
                                // A refresh after an empty first load brings the list back.
                                rl_nothing.setVisibility(View.GONE);
                                followAdapter = new FollowAdapter(mContext, dynamicEntities);
                                listView.setAdapter(followAdapter);
                                // Paging turns on only once there is at least one entry, so
                                // getMinId has a last element to read.
                                listView.setPullLoadEnable(true);
                            }
                            break;
                        case REFRESH:
                            List<DynamicEntity> addList = (List<DynamicEntity>) msg.obj;
                            if (addList == null || addList.size() <= 0) {
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                            } else {
                                // A refresh asks for the newest page again (DynamicProtocol sends
                                // maxid 0), so that page replaces the list.
                                dynamicEntities.clear();
                                dynamicEntities.addAll(addList);
                                followAdapter.notifyDataSetChanged();

                            }
                            // Runs for both an empty and a filled page so the refresh spinner
                            // always stops.
                            listView.stopRefresh();
                            break;
                        case LOAD:
                            // Stopped first so the spinner ends whether or not the page has
                            // entries; an empty page means there is nothing older to show.
                            listView.stopLoadMore();
                            List<DynamicEntity> addList_load = (List<DynamicEntity>) msg.obj;
                            if (addList_load != null && addList_load.size() > 0) {

                                // New entries go at the tail, whose last cid getMinId sends as the
                                // cursor for the next page.
                                dynamicEntities.addAll(addList_load);
                                followAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                            }
                            break;

                    }
                    break;

                case DynamicProtocol.Dynamic_FAIL://动态数据获取失败
                    // Only arg1 == 2 gets per-mode handling. The follow feed asks for type 1, so
                    // the other branch stops both spinners.
                    if (msg.arg1 == 2) {
                        switch (msg.arg2) {
                            case INIT:
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                                break;
                            case REFRESH:
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                                listView.stopRefresh();

                                break;
                            case LOAD:
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                                listView.stopLoadMore();
                                break;
                        }
                    } else {
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }

                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before initView, which passes mContext to the adapter.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_follow, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初次加载数据
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
        // Without a network no request goes out and the list stays empty; a later pull to refresh
        // then sends INIT.
        if (CommonUtils.hasNetWork(mContext)) {
            // The handler switches on arg2 and expects this mode back; a first load always starts
            // from maxid 0 with limit entries.
            new DynamicProtocol(userid, INIT, 1, 0, limit, 2, handler).execute();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalLiveActivity.class);
                // The offset of 2 maps a list position to an index in dynamicEntities, so the
                // first entry sits at position 2; the banner header added in initView is one of
                // the rows before it.
                intent.putExtra("cid", dynamicEntities.get(position - 2).getCid());
                intent.putExtra("img",dynamicEntities.get(position - 2).getApic());
                startActivity(intent);
            }
        });

    }

    private void initView(View view) {
        // The bottom navigation belongs to the host activity's layout rather than to this
        // fragment's view, so the activity must contain rg_nav.
        rl_bottom = (RadioGroup) getActivity().findViewById(R.id.rg_nav);

        listView = (XListView) view.findViewById(R.id.listView);
        rl_nothing = view.findViewById(R.id.rl_nothing);
        tv_watch = (TextView) view.findViewById(R.id.tv_watch);
        tv_watch.setVisibility(View.VISIBLE);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_bar, null);
        viewPager = (ViewPager) header.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) header.findViewById(R.id.indicator);
        header.findViewById(R.id.ll_cont).setVisibility(View.GONE);
        // Banners may already be cached in BannerDao; otherwise the pager stays empty until
        // getBannerDataSuccess delivers them.
        if (BannerDao.getBannerList() != null)
            initViewPager(BannerDao.getBannerList());
        listView.addHeaderView(header);

        // An empty adapter stands in until the first successful load builds one around the fetched
        // list.
        followAdapter = new FollowAdapter(mContext, new ArrayList<DynamicEntity>());
        listView.setAdapter(followAdapter);

        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the INIT handler finds data and turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        tv_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) getActivity().findViewById(R.id.rb_square)).setChecked(true);
            }
        });
    }

    /**
     * Scrolling up hides the bottom navigation and scrolling down shows it; the visibility checks
     * keep an animation from replaying while the bar is already in that state.
     */
    private void onScrollDirectionChanged(boolean isScrollToUp) {
        MyLog.d("Follow", "isScrollToUp=" + isScrollToUp);
        if (isScrollToUp && rl_bottom.getVisibility() == View.VISIBLE) {
            setVisibilityAnimation(View.GONE);
        } else if (!isScrollToUp && rl_bottom.getVisibility() == View.GONE) {
            setVisibilityAnimation(View.VISIBLE);
        }

    }

    /**
     * Only the alpha animation is started on rl_bottom, fading over 500 ms. To show, the bar is
     * made VISIBLE before it fades in; to hide, it fades out first and becomes GONE only in
     * onAnimationEnd, so the fade can be seen.
     */
    public void setVisibilityAnimation(final int visibility) {
        Animation translateAnimation = null;
        Animation alphaAnimation = null;

        if (visibility == View.GONE) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
            rl_bottom.setVisibility(visibility);
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        }
        alphaAnimation.setDuration(500);
        translateAnimation.setDuration(1000);
        rl_bottom.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visibility == View.VISIBLE) {

                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visibility == View.GONE) {
                    rl_bottom.setVisibility(visibility);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void getBannerDataSuccess(Object obj) {
        // The caller must pass a List of BannerEntity; any other object fails at this cast.
        List<BannerEntity> bannerList = (List<BannerEntity>) obj;
        initViewPager(bannerList);
    }

    private void initViewPager(List<BannerEntity> bannerList) {
        // Each call installs a new adapter and indicator binding and posts runnable again after
        // playTime.
        size = bannerList.size();
        viewPager.setAdapter(new ViewPagerAdapter(mContext, getChildFragmentManager(), bannerList));
        circleIndicator.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int postion) {
                curPosition = postion;
            }

            @Override
            public void onPageScrollStateChanged(int postion) {

            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event to the pager, so swipes still work while
                // auto-advance is paused.
                return false;
            }
        });
        handler.postDelayed(runnable, playTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending runnable; nulling handler and runnable then makes any queued banner
        // message and the null checks in runnable stop the loop.
        if (handler != null)
            handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            listView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else {
            // With nothing loaded (the first load failed, was empty or had no network), refresh
            // ends and asks for the first page again.
            if (dynamicEntities == null || dynamicEntities.size() == 0) {
                new DynamicProtocol(userid, INIT, 1, 0, limit, 2, handler).execute();
                // The INIT branch of the handler never stops the refresh spinner, so it is stopped
                // here right away.
                listView.stopRefresh();

            } else {
                // The REFRESH branch of the handler stops the spinner when the result arrives,
                // whether or not it has entries.
                new DynamicProtocol(userid, REFRESH, 1, 0, limit, 2, handler).execute();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.hasNetWork(mContext)) {
            listView.stopLoadMore();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else {
            // With no entries loaded there is no cursor, so the spinner stops without a request.
            if (dynamicEntities == null || dynamicEntities.size() == 0) {
                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                listView.stopLoadMore();
            } else {

                // Asks for the page after the last loaded entry, using its cid as the cursor.
                new DynamicProtocol(userid, LOAD, 1, getMinId(), limit, 2, handler).execute();
            }
        }

    }

    private int getMinId() {
        // Returns the cid of the last loaded entry, or 0 for an empty list; for example, entries
        // with cids 30, 25 and 20 give 20.
        return dynamicEntities.size() > 0 ? dynamicEntities.get(dynamicEntities.size() - 1).getCid() : 0;
    }
}
