/*
 * Horizontal scroll view that reports a two-value scroll state and every scroll offset to one
 * listener. A touch down or move cancels any pending stop check and marks the view as
 * touch-scrolling. Lifting or cancelling the touch starts a 50 ms poll that keeps rescheduling
 * itself while scrollX still changes, as during a fling, and reports idle once two polls read the
 * same position. Offsets come from onScrollChanged, which also fires for scrolls that no touch
 * caused.
 */
package com.zaltanex.io.zegoavapplication.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可监听滑动状态的横向滚动条：拖动时状态为1，停止后状态为0，每次滚动回调偏移量
 */
public class ObservableScrollView extends HorizontalScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    //松手后每隔多久检查一次是否停止
    private static final int STOP_CHECK_DELAY = 50;

    private OnScrollListener onScrollListener;
    /**
     * Last reported state; setScrollState compares against it, so a stream of move events notifies
     * only once.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastScrollX;

    public interface OnScrollListener {
        void onScrollStateChanged(ObservableScrollView view, int scrollState);

        void onScroll(ObservableScrollView view, boolean isTop, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    //松手后滚动位置不再变化即视为停止
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            // Example: released at scrollX 300, a fling reaches 420 by the first poll, so
            // lastScrollX becomes 420 and another poll follows; if that one still reads 420, the
            // state turns idle.
            if (getScrollX() == lastScrollX) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, STOP_CHECK_DELAY);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(stopCheck);
                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = getScrollX();
                postDelayed(stopCheck, STOP_CHECK_DELAY);
                break;
        }
        // The superclass still gets every event, so scrolling itself is unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // isTop is true only at the left edge, where scrollX is 0.
            onScrollListener.onScroll(this, l == 0, l, t, oldl, oldt);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
