/*
 * Builds one child view per adapter item inside the scroll view's single ViewGroup child. The view
 * rebuilds those children whenever the adapter reports a change. setAdapter moves the shared
 * DataSetObserver from the old adapter to the new one and fills the row at once. Each constructor
 * creates the observer first, so setAdapter always has one to register. The layout must supply a
 * ViewGroup as the first child, or the casts fail.
 */
package com.telvibex.tmt.shortvideo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Horizontal list view
 */
public class TXHorizontalPickerView extends HorizontalScrollView
{

    private Adapter adapter;

    private DataSetObserver dataSetObserver;

    public TXHorizontalPickerView(Context context)
    {
        super(context);
        initObserver();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initObserver();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initObserver();
    }

    /**
     * Unregisters from any previous adapter first, so a replaced adapter's changes no longer
     * rebuild this view.
     */
    public void setAdapter(Adapter adapter)
    {
        if (this.adapter != null)
        {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        populateViews();
    }


    /**
     * Discards all existing children and asks the adapter for fresh views, passing null so no old
     * view is reused.
     */
    private void populateViews()
    {
        ViewGroup group = (ViewGroup) getChildAt(0);
        group.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            View view = adapter.getView(i, null, group);
            group.addView(view);
        }
    }

    void initObserver()
    {
        dataSetObserver = new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();
                populateViews();
            }

            @Override
            public void onInvalidated()
            {
                super.onInvalidated();
                // An invalidated adapter leaves the row empty rather than showing stale items.
                ViewGroup group = (ViewGroup) getChildAt(0);
                group.removeAllViews();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Simulates a tap on the item at the given index, which runs that child's own click listener;
     * the index must be within the built children.
     */
    public void setClicked(int position)
    {
        ViewGroup view = (ViewGroup) getChildAt(0);
        view.getChildAt(position).performClick();
    }
}
