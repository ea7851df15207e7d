/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the library is not served by any
 * registry here). A small replacement written for this app, not the library: only what the app calls, plus what
 * SlidingFragmentActivity needs.
 *
 * Two layers: the menu ("behind") and the content ("above"). Opening slides the content to the right until only
 * behindOffset pixels of it show, while the menu slides in from the left (and fades in when fade is enabled).
 * The menu opens only through showMenu()/toggle(); a tap on the visible strip of content, or Back in
 * SlidingFragmentActivity, closes it. isMenuShowing() tells the state at once; the slide itself is animated.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;

    private static final long SLIDE_DURATION = 250;
    private static final float BEHIND_SCROLL_SCALE = 0.33f;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset = 0;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private boolean menuShowing = false;
    // 0 = content shown, 1 = menu fully open
    private float openFraction = 0f;
    private ValueAnimator animator;
    private OnCloseListener closeListener;
    private boolean closeOnTap = false;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        above.setClickable(true);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        applyFraction();
    }

    /** The content layer (SlidingFragmentActivity puts the activity's content view in it). */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return above;
    }

    /** The menu layer (setBehindContentView). */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return behind;
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT");
        }
        this.mode = mode;
    }

    /** How many pixels of the content stay visible when the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = Math.max(0, offset);
        MarginLayoutParams params = (MarginLayoutParams) behind.getLayoutParams();
        params.rightMargin = behindOffset;
        behind.setLayoutParams(params);
        applyFraction();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        applyFraction();
    }

    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
        }
        fadeDegree = degree;
        applyFraction();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        slideTo(1f, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        boolean wasShowing = menuShowing;
        menuShowing = false;
        if (wasShowing && closeListener != null) {
            closeListener.onClose();
        }
        slideTo(0f, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void slideTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || getWidth() == 0 || openFraction == target) {
            openFraction = target;
            applyFraction();
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (SLIDE_DURATION * Math.abs(target - openFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                applyFraction();
            }
        });
        final ValueAnimator started = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == started) {
                    animator = null;
                }
            }
        });
        animator.start();
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    // places both layers for the current openFraction
    private void applyFraction() {
        int width = behindWidth();
        above.setTranslationX(width * openFraction);
        behind.setTranslationX(-width * BEHIND_SCROLL_SCALE * (1f - openFraction));
        behind.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - openFraction) : 1f);
        behind.setVisibility(openFraction > 0f ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFraction();
    }

    // while the menu is open, a tap on the visible strip of content closes the menu
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() >= above.getTranslationX()) {
            closeOnTap = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closeOnTap) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                closeOnTap = false;
                showContent();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                closeOnTap = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
