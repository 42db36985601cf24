package com.telvibex.tmt.baseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout. Subclasses bind a row in convert; the data methods below
 * change the list and redraw it.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;

    protected final int mLayoutId;

    protected final List<T> mDatas;

    public CommonAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    /**
     * The items are copied, so later changes to datas do not reach the adapter.
     */
    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        T item = getItem(position);
        convert(holder, item);
        convert(holder, item, position);
        convertAtPosition(holder, item, position);
        recordPosition(holder, item, position);
        return holder.getConvertView();
    }

    /**
     * Binds item to the row.
     */
    protected abstract void convert(ViewHolder helper, T item);

    /**
     * Called after convert(helper, item) with the row's position.
     */
    protected void convert(ViewHolder helper, T item, int position) {
    }

    /**
     * Called after both convert methods with the row's position.
     */
    protected void convertAtPosition(ViewHolder helper, T item, int position) {
    }

    /**
     * Called last for every bound row, so subclasses can note which positions were shown.
     */
    protected void recordPosition(ViewHolder helper, T item, int position) {
    }

    public List<T> getData() {
        return mDatas;
    }

    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        mDatas.add(0, item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        mDatas.clear();
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mDatas.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the data without redrawing; the next add or addAll redraws.
     */
    public void clearNonotify() {
        mDatas.clear();
    }

    /**
     * Redraws only the row at position (an adapter position) when it is on screen in listView.
     */
    public void notifyDataSetChanged(AbsListView listView, int position) {
        if (listView == null || position < 0 || position >= getCount()) {
            return;
        }
        int listPosition = position;
        if (listView instanceof ListView) {
            listPosition += ((ListView) listView).getHeaderViewsCount();
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (listPosition >= first && listPosition <= last) {
            View row = listView.getChildAt(listPosition - first);
            if (row != null) {
                getView(position, row, listView);
            }
        }
    }
}
