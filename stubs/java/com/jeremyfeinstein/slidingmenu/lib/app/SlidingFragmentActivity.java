/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (the library is not
 * served by any registry here). A small replacement written for this app, not the library.
 *
 * A support-library FragmentActivity whose window holds a SlidingMenu: setContentView fills its content layer and
 * setBehindContentView its menu layer, so findViewById finds the views of both. After onCreate the menu starts
 * closed (open again only if it was open when the state was saved); Back closes an open menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private static final String STATE_OPEN = "SlidingActivityHelper.open";

    private SlidingMenu mSlidingMenu;
    private boolean mInstalled = false;
    private boolean mOpenOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(this);
        if (savedInstanceState != null) {
            mOpenOnStart = savedInstanceState.getBoolean(STATE_OPEN, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mOpenOnStart) {
            mSlidingMenu.showMenu(false);
        } else {
            mSlidingMenu.showContent(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_OPEN, mSlidingMenu.isMenuShowing());
    }

    // puts the SlidingMenu in the window, with the window's background behind the content layer
    private void installSlidingMenu() {
        if (mInstalled) {
            return;
        }
        mInstalled = true;
        TypedArray a = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            mSlidingMenu.getContent().setBackgroundResource(background);
        }
        super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID,
                (ViewGroup) mSlidingMenu.getContent(), false));
    }

    @Override
    public void setContentView(View view) {
        installSlidingMenu();
        mSlidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID,
                (ViewGroup) mSlidingMenu.getMenu(), false));
    }

    public void setBehindContentView(View view) {
        installSlidingMenu();
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
