/*
 * Binds a list of ResourceDesc to item views built in code, and stores one selected position that
 * onBindViewHolder compares with each position to pick the colours. The adapter itself is the
 * click listener of every item. Each bound view carries its holder as a tag, so a click becomes
 * the holder's current adapter position and goes to the listener. Only setCurrentSelectedPos
 * changes the selection; clicks report a position but do not select it.
 */
package com.telvibex.tmt.shortvideo.edit.filter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvibex.tmt.shortvideo.bean.ResourceDesc;
import com.telvibex.tmt.shortvideo.view.adapter.ItemClickContract;
import com.telvibex.tmt.utils.ScreenUtils;

import java.util.List;

/**
 * The filter looks of the edit screen: each item shows the look's preview image over its name.
 * The selected look is framed and its name highlighted; the first item (the original) starts
 * selected.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> implements View.OnClickListener {

    private static final int ICON_SIZE_DP = 56;
    private static final int FRAME_DP = 2;
    private static final int SELECTED_COLOR = 0xFFFF3B5C;
    private static final int NORMAL_TEXT_COLOR = Color.WHITE;

    /**
     * Kept as given, not copied; the owner must call a notify method after changing the list.
     */
    private final List<ResourceDesc> items;
    private ItemClickContract.OnItemClickListener onItemClickListener;
    /**
     * A value of -1, or one past the end, shows no item as selected.
     */
    private int currentSelectedPos = 0;

    public FilterAdapter(List<ResourceDesc> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickContract.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Moves the selection frame to position; only the old and the new item are redrawn.
     */
    public void setCurrentSelectedPos(int position) {
        int last = currentSelectedPos;
        currentSelectedPos = position;
        // The bounds checks let out-of-range positions pass without a notify; moving from 2 to 5
        // redraws items 2 and 5, and 3 to 3 redraws item 3 once.
        if (last >= 0 && last < getItemCount()) {
            notifyItemChanged(last);
        }
        if (position >= 0 && position < getItemCount() && position != last) {
            notifyItemChanged(position);
        }
    }

    public int getCurrentSelectedPos() {
        return currentSelectedPos;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int iconSize = ScreenUtils.dip2px(context, ICON_SIZE_DP);
        int frame = ScreenUtils.dip2px(context, FRAME_DP);

        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ScreenUtils.dip2px(context, 4);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding equal to the frame width lets the icon's background colour show as a 2 dp border
        // around the image when it is selected.
        icon.setPadding(frame, frame, frame, frame);
        itemView.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView name = new TextView(context);
        name.setTextSize(12);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        // The name is as wide as the icon and single-line, so long names are cut and every item
        // keeps the same width.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(iconSize,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = padding;
        itemView.addView(name, nameParams);

        itemView.setOnClickListener(this);
        return new FilterHolder(itemView, icon, name);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        ResourceDesc item = items.get(position);
        // The tag is set on every bind because views are reused for other positions.
        holder.itemView.setTag(holder);
        holder.icon.setImageResource(item.getmResourceId());
        holder.name.setText(item.getmDescID());
        boolean selected = position == currentSelectedPos;
        holder.icon.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.name.setTextColor(selected ? SELECTED_COLOR : NORMAL_TEXT_COLOR);
        // Also sets the view's selected state, so selector drawables on the item react.
        holder.itemView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        FilterHolder holder = (FilterHolder) v.getTag();
        if (holder == null || onItemClickListener == null) {
            return;
        }
        // Uses the adapter position, not the bound one, so clicks after inserts or moves report
        // the current index; NO_POSITION appears while an item is being removed and is ignored.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(v, position);
        }
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FilterHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
