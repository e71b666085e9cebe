/*
 * Extends ListView with a pull header whose content height grows with the drag and a footer that
 * asks for more rows. onTouchEvent resizes the header content and, on release past its designed
 * height, calls onRefresh; the owner must call stopRefresh to collapse it. Load-more runs through
 * startLoadMore, from a footer tap or from the scroll state going idle on the last position, and
 * stays locked until stopLoadMore. The list is its own scroll listener and forwards events to the
 * one set from outside.
 */
package com.belroria.eliveandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.eliveandroid.R;

/**
 * A list with pull-down refresh and load-more. Its pull header is the list's first header (position
 * 0); the load-more footer ("查看更多") loads when tapped or when the list stops at its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private final View headerContent;
    private final TextView headerHint, headerTime, footerHint;
    private final View footer;
    private final int headerHeight;
    /**
     * pullRefresh starts on and pullLoad off; refreshing and loading block repeat calls until the
     * matching stop method runs.
     */
    private boolean pullRefresh = true, pullLoad, refreshing, loading, footerAdded;
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The height set in the layout is kept as both the refresh threshold and the resting
        // height during a refresh; only then is the content shrunk to 0 to hide it.
        headerHeight = headerContent.getLayoutParams().height;
        setVisibleHeight(0);
        addHeaderView(header, null, false);
        footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Set on super because setOnScrollListener is overridden to keep the caller's listener,
        // which onScroll and onScrollStateChanged forward to.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // footerAdded stops a second enable from adding the footer twice.
        if (enable && !footerAdded) {
            addFooterView(footer, null, false);
            footerAdded = true;
        } else if (!enable) {
            removeFootView();
        }
    }

    public void removeFootView() {
        pullLoad = false;
        if (footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText(R.string.xlistview_header_hint_normal);
        setVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footerHint.setText(R.string.toast_network_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks that no last position is known, as after a release.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        int visible = headerContent.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only when pull refresh is on, no refresh is running, the first row is visible,
                // and the header is already open or the finger moves down.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
                    // The header grows by dy / 1.8, so 90 px of finger gives 50 px; the hint
                    // compares the height before this move with the threshold.
                    setVisibleHeight((int) (visible + dy / 1.8f));
                    headerHint.setText(visible > headerHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                    // Returning without super stops the list from scrolling during the pull.
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefresh && !refreshing && visible > 0) {
                    // A release past the threshold holds the header at its designed height while
                    // refreshing; a short pull, or no listener, collapses it.
                    if (visible > headerHeight && listener != null) {
                        refreshing = true;
                        headerHint.setText(R.string.toast_network_loading);
                        setVisibleHeight(headerHeight);
                        listener.onRefresh();
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes headers and footers, so the last position is the footer itself.
        if (scrollState == SCROLL_STATE_IDLE && footerAdded && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
