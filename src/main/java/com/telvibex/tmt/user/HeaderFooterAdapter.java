/*
 * Wraps a RecyclerView adapter so it can show at most one header at position 0 and one footer
 * after the data rows. getItemViewType maps each position to the header type, the footer type or
 * the subclass's own type. onCreateViewHolder and onBindViewHolder then route to subclass hooks,
 * passing adapter positions that still include the header offset. The header and footer views sit
 * inside FrameLayout containers that are built when their holders are created. The hasHeader and
 * hasFooter flags decide whether those rows are counted.
 */
package com.telvibex.tmt.user;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These type values sit near Integer.MIN_VALUE so that the subclass's types, which default to
     * 0, do not collide with them.
     */
    protected static final int FOOTER_TYPE = Integer.MIN_VALUE + 1;
    protected static final int HEADER_TYPE = Integer.MIN_VALUE + 2;
    protected boolean hasFooter = false;
    protected boolean hasHeader = false;

    /**
     * Data index 0 appears at adapter position getHeadViewCount().
     */
    protected List<T> items = new ArrayList<T>();
    private FrameLayout footerContainer;
    private View footerView;
    protected FrameLayout headerContainer;
    private View headerView;

    protected HeaderFooterAdapter() {

    }

    public List<T> getDataList() {
        return items;
    }

    /**
     * Adds nothing when every element is already present, yet notifies in every case.
     */
    public void appendList(List<T> list) {
        if (list != null && list.size() > 0 && !items.containsAll(list)) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendFirst(T t) {
        if (t != null && !items.contains(t)) {
            items.add(0,t);
        }
        notifyDataSetChanged();
    }

    /**
     * With isAppend false the list is replaced; for example, [a,b] with addData([c], false, true)
     * becomes [c]. Passing notify false lets the caller send a finer-grained notification itself.
     */
    public void addData(List<T> list, boolean isAppend, boolean notify) {
        if (!isAppend) items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        if (notify) notifyDataSetChanged();
    }

    /**
     * Replaces the whole list rather than prepending to it.
     */
    public void appendFirstList(List<T> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(@NonNull List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Sends no notification; the caller must notify at position plus getHeadViewCount(), as
     * removeWork does.
     */
    public void remove(int position) {
        if (position < items.size()) {
            items.remove(position);
        }
    }

    /**
     * value is the offset from data index to adapter position, usually the header count; for
     * example, position 2 with a header becomes notifyItemChanged(3).
     */
    public void update(int position, T t, int value) {
        if (position < items.size()) {
            items.set(position, t);
            notifyItemChanged(position + value);
        }
    }

    /**
     * Sends no notification; the caller must refresh the view.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        int dataCount = getDataCount();
        // For example, a header, 5 items and a footer give 7 rows.
        return getFooterCount() + dataCount + getHeadViewCount();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder wViewHolder;
        if (viewType == FOOTER_TYPE) {
            // A new container is built each time and the footer view is moved into it, because a
            // View can have only one parent. The field keeps the latest container.
            footerContainer = new FrameLayout(parent.getContext());
            if (footerView != null) {
                ViewGroup footViewParent = ((ViewGroup) footerView.getParent());
                if (footViewParent != null)
                    footViewParent.removeView(footerView);
                footerContainer.addView(footerView);
            }
            wViewHolder = new FrameViewHolder(footerContainer);
        } else if(viewType == HEADER_TYPE) {
            // Same re-parenting as the footer, so that setHeaderView can later attach to the most
            // recent container.
            headerContainer = new FrameLayout(parent.getContext());
            if (headerView != null) {
                ViewGroup headViewParent = ((ViewGroup) headerView.getParent());
                if (headViewParent != null)
                    headViewParent.removeView(headerView);
                headerContainer.addView(headerView);
            }
            wViewHolder = new FrameViewHolder(headerContainer);
        } else {
            wViewHolder = onCreateViewHolderSuper(parent, viewType);
        }

        return wViewHolder;
    }

    @Override
    public final int getItemViewType(int position) {
        int itemViewType;
        // The header takes position 0, and only when hasHeader is set.
        if (hasHeader && position < getHeadViewCount()) {
            itemViewType = HEADER_TYPE;
        } else {
            int listSize;
            if (items == null) listSize = 0;
            else listSize = items.size();
            // For example, with a header, 3 items and a footer, positions 1 to 3 are data and
            // position 4 is the footer.
            if (!hasFooter || position < getHeadViewCount() + listSize) {
                itemViewType = getItemViewTypeSuper(position);
            } else {
                itemViewType = FOOTER_TYPE;
            }
        }

        return itemViewType;
    }

    public int getItemViewTypeSuper(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row needs no binding; the header and data rows go to the subclass hooks with
        // the raw adapter position.
        if (getItemViewType(position) == HEADER_TYPE) {
            onBindHeaderViewHolderSuper(holder, position);
        } else if (getItemViewType(position) != FOOTER_TYPE) {
            onBindViewHolderSuper(holder, position);
        }
    }

    /**
     * Called for every view type other than the header and footer types.
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolderSuper(ViewGroup parent, int viewType);

    public void onBindViewHolderSuper(RecyclerView.ViewHolder holder, int position) {

    }

    public void onBindHeaderViewHolderSuper(RecyclerView.ViewHolder holder, int position) {

    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    public int getHeadViewCount() {
        return hasHeader ? 1 : 0;
    }

    public void setFooterView(View view) {
        footerView = view;
        hasFooter = true;
        // Attaches immediately only to an existing empty container; otherwise onCreateViewHolder
        // attaches the view later. No notification is sent here, although the row count changes.
        if (footerContainer != null && footerContainer.getChildCount() == 0) {
            footerContainer.addView(footerView);
        }
    }

    public void setHeaderView(View view) {
        headerView = view;
        hasHeader = true;
        if (headerContainer != null && headerContainer.getChildCount() == 0) {
            headerContainer.addView(headerView);
        }
    }

    /**
     * Only clears the flag; the view stays inside its container.
     */
    public void removeFooterView() {
        hasFooter = false;
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        hasHeader = false;
        notifyDataSetChanged();
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder {
        public FrameViewHolder(View itemView) {
            super(itemView);
        }
    }
}
