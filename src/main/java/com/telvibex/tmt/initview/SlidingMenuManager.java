package com.telvibex.tmt.initview;

import android.app.Activity;
import android.view.View;

import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.wedget.slidingmenu.SlidingMenu;

/**
 * Builds the home screen's sliding menu and keeps the current one, so the menu panels can close
 * it (through slidingMenu) without a reference to the activity.
 */
public class SlidingMenuManager {

    private static SlidingMenuManager instance;

    /**
     * The menu made by the last initSlidingMenuView call; null before the first one.
     */
    public SlidingMenu slidingMenu;

    private SlidingMenuManager() {
    }

    public static synchronized SlidingMenuManager instance() {
        if (instance == null) {
            instance = new SlidingMenuManager();
        }
        return instance;
    }

    /**
     * Wraps the activity's content view in a sliding menu with the left panel and the right
     * (secondary) panel. A drag from a screen edge opens them; 60 dp of content stays visible
     * while one is open. Call after setContentView.
     */
    public SlidingMenu initSlidingMenuView(Activity activity, View leftMenu, View rightMenu) {
        SlidingMenu menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setTouchMarginWidth(ScreenUtils.dip2px(activity, 20f));
        menu.setBehindOffset(ScreenUtils.dip2px(activity, 60f));
        menu.setFadeDegree(0.35f);
        menu.setMenu(leftMenu);
        menu.setSecondaryMenu(rightMenu);
        menu.attachToActivity(activity);
        slidingMenu = menu;
        return menu;
    }
}
