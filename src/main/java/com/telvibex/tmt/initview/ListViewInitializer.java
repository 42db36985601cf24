package com.telvibex.tmt.initview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

/**
 * Gives the app's lists one look: no dividers (rows draw their own), no selector highlight, no
 * scroll bar, no over-scroll glow and no fading edges. It sets no scroll listener, so callers
 * keep theirs.
 */
public class ListViewInitializer {

    private static ListViewInitializer instance;

    private ListViewInitializer() {
    }

    public static synchronized ListViewInitializer instance() {
        if (instance == null) {
            instance = new ListViewInitializer();
        }
        return instance;
    }

    /**
     * Does nothing for a null list (for example a view that is not in the layout).
     */
    public void initListView(ListView listView, Context context) {
        if (listView == null) {
            return;
        }
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
    }
}
