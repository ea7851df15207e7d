/*
 * Stand-in for Handmark's Android-PullToRefresh com.handmark.pulltorefresh.library.PullToRefreshListView (the
 * library is not served by any registry here). A small replacement written for this app, not the library.
 *
 * A ListView (getRefreshableView() is the list itself) that, pulled down while scrolled to the top, shows
 * "Pull to refresh" / "Release to refresh" above its rows; released far enough, it calls its OnRefreshListener
 * and shows "Loading..." until onRefreshComplete(). No header row is added, so adapter positions are unchanged.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshListView refreshView);
    }

    private static final String PULL_LABEL = "Pull to refresh";
    private static final String RELEASE_LABEL = "Release to refresh";
    private static final String REFRESHING_LABEL = "Loading...";
    // the finger moves this much for one pixel of pull
    private static final float FRICTION = 2f;

    private OnRefreshListener refreshListener;
    private boolean refreshing = false;
    private boolean pulling = false;
    private boolean listTouchCancelled = false;
    private float downY;
    private int pullDistance = 0;
    private final int triggerDistance;
    private final int refreshingHeight;
    private final int basePaddingTop;
    private final int touchSlop;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = dp(64);
        refreshingHeight = dp(48);
        basePaddingTop = getPaddingTop();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(0xff808080);
        setWillNotDraw(false);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public ListView getRefreshableView() {
        return this;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh: the "Loading..." strip goes away. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        setPullDistance(0);
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= basePaddingTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
            listTouchCancelled = false;
        }
        if (!refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop && isAtTop()) {
            // a downward drag at the top is a pull, not a scroll or a row tap
            pulling = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                listTouchCancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && dy > touchSlop && isAtTop()) {
                    pulling = true;
                }
                if (pulling) {
                    cancelListTouch(ev);
                    setPullDistance((int) (Math.max(0f, dy) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    listTouchCancelled = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance >= triggerDistance) {
                        startRefreshing();
                    } else {
                        setPullDistance(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // the list's own handling of this touch (row press, long press, scroll) ends when a pull starts
    private void cancelListTouch(MotionEvent ev) {
        if (listTouchCancelled) {
            return;
        }
        listTouchCancelled = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void startRefreshing() {
        refreshing = true;
        setPullDistance(refreshingHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    // the pull shows as extra space above the rows, where the label is drawn
    private void setPullDistance(int distance) {
        pullDistance = distance;
        setPadding(getPaddingLeft(), basePaddingTop + distance, getPaddingRight(),
                getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pullDistance <= 0) {
            return;
        }
        String label;
        if (refreshing) {
            label = REFRESHING_LABEL;
        } else if (pullDistance >= triggerDistance) {
            label = RELEASE_LABEL;
        } else {
            label = PULL_LABEL;
        }
        float y = basePaddingTop + pullDistance / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
        canvas.drawText(label, getWidth() / 2f, y, labelPaint);
    }
}
