/*
 * Turns a horizontal scroller's raw callbacks into two listener streams. Scroll-position and
 * over-scroll changes are forwarded as they happen to an OnScrollChangedListener. A Handler-driven
 * poll classifies the motion as touch scrolling, fling or idle for a ScrollViewListener. The poll
 * starts when the finger lifts and samples getScrollX() every 50 ms until two samples match.
 * setHandler must be called before the first move or up event, because both of those touch cases
 * use the handler.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SquareTimeLineScrollView extends HorizontalScrollView {

	private static final String TAG = "SquareTimeLineScrollView";
	private OnScrollChangedListener onScrollChangedListener;

	public SquareTimeLineScrollView(Context context) {
		super(context);
	}

	public SquareTimeLineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTimeLineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The framework calls this for every change of scroll offset, including programmatic scrollTo
	 * calls. The listener sees the new and old offsets after the superclass has handled them.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScrollChangedListener!=null){
			onScrollChangedListener.onTimeLineScrollChanged(l,t,oldl,oldt);
		}
	}

	/**
	 * Reached during drags and flings. clampedX is true when the requested position was held at an
	 * edge of the content.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(onScrollChangedListener!=null){
			onScrollChangedListener.onTimeLineOverScrolled(scrollX,scrollY,clampedX,clampedY);
		}
	}


	/**
	 * 时间轴滑动监听
	 */
	public static interface OnScrollChangedListener {
		public void onTimeLineScrollChanged(int l, int t, int oldl, int oldt);

		public void onTimeLinePointerUp(double nLenStart);

		public void onTimeLineOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	double nLenStart = 0.0d;
	double oldDist = 1.0d;

	// 计算左右两指间的距离
	private double spacing(MotionEvent event) {
		// Needs at least two active pointers, since pointer index 1 is read. For example, pointers
		// at (0,0) and (30,40) give sqrt(900+1600) = 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}
	/** 所有的滚动状态 */
    static enum ScrollType {
       IDLE, TOUCH_SCROLL, FLING;
    }
    
    //当前滚动的x点
    private int currentX = -9999999;
    //当前滚动状态
    private ScrollType scrollType = ScrollType.IDLE;
    //检查滚动是否停止的延时时间（毫秒）
    private int scrollDealy = 50;
    //滚动监听器
    private ScrollViewListener scrollViewListener;
    
    @Override
    public boolean onTouchEvent(MotionEvent ev){
    	// Moves and lifts are only observed here; the event is always passed on to the superclass
    	// so normal scrolling still happens.
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollType = ScrollType.TOUCH_SCROLL;
			//移动过程中如果一直有状态变化回调
			if (scrollViewListener != null){
				scrollViewListener.onScrollChanged(scrollType,0);
			}
			// Cancelling any pending poll means a finger that lands again during a fling stops the
			// idle detection until the next lift restarts it.
			mHandler.removeCallbacks(scrollRunnable);
			break;
		case MotionEvent.ACTION_UP:
			// The first poll runs right away; because currentX still holds the sentinel on that
			// first run, it usually reports FLING and records the position.
			mHandler.post(scrollRunnable);
			break;
    	}
    	return super.onTouchEvent(ev);
    }
    
   private Handler mHandler; 
    /**
     * Worked run: lift at scrollX 300, so 300 != -9999999 gives FLING and currentX becomes 300.
     * Fifty ms later scrollX is 340, giving FLING and currentX 340. Next scrollX is still 340, so
     * IDLE is reported with 340 and polling ends.
     */
    private Runnable scrollRunnable = new Runnable() {
       public void run() {
           if (getScrollX() == currentX) {//手指离开以后
               scrollType = ScrollType.IDLE;
               if (scrollViewListener != null){
                   scrollViewListener.onScrollChanged(scrollType,currentX);
               }
               mHandler.removeCallbacks(this);
               return;
           }else{//停止手指滑动但还在滑动惯性
        	   scrollType = ScrollType.FLING;
        	   if (scrollViewListener != null){
                   // The reported x is the previous sample, taken before currentX is updated to
                   // the current position.
                   scrollViewListener.onScrollChanged(scrollType,currentX);
               }
        	   currentX = getScrollX();
               mHandler.postDelayed(this, scrollDealy);
           }

           
       }
    };
    
    public void setHandler(Handler mHandler){
       this.mHandler = mHandler;
    }
    
    /**
     * 提供 监听方法
     */
    public void setOnScrollStateChangedListener(ScrollViewListener listener){
       scrollViewListener = listener;
    }
    
    /**
     * 主要使用在移动时还要加惯性的滑动
     *
     */
    public interface ScrollViewListener{
      public void onScrollChanged(ScrollType scrollType, int x);
    }
}
