/*
 * Shows a horizontal strip of video thumbnails that fills in as ThumbnailManager delivers them.
 * The constructor registers the adapter with the shared ThumbnailManager instance, and each
 * onThumbnail call stores the bitmap by thumbnail index and refreshes the matching row. Adapter
 * positions are offset by one: position 0 and position thumbnailCount + 1 are transparent spacers
 * half of viewWidth wide, and each position between them shows thumbnail position - 1. A thumbnail
 * not yet delivered shows thumbnail 0 in its place, or a placeholder drawable while thumbnail 0 is
 * missing too.
 */
package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.HashMap;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> implements ThumbnailManager.ThumbnailCallback {

    private static final int VIEW_TYPE_HEAD = 1;

    private static final int VIEW_TYPE_TAIL = 2;

    private static final int VIEW_TYPE_THUMBNAIL = 3;

    private int viewWidth;

    private int thumbnailCount;

    private int thumbnailWidth;

    private int thumbnailHeight;

    /**
     * Keyed by thumbnail index, not adapter position; an index delivered again replaces its
     * bitmap.
     */
    private HashMap<Integer, Bitmap> thumbnails = new HashMap<>();

    public ThumbnailAdapter(int viewWidth, int thumbnailWidth, int thumbnailHeight, int thumbnailCount) {
        this.viewWidth = viewWidth;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailCount = thumbnailCount;
        ThumbnailManager.getInstance().addThumbnailCallback(this);
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        ThumbnailViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_HEAD:
            case VIEW_TYPE_TAIL:
                // Transparent half-width spacers at both ends
                itemView = new View(parent.getContext());
                // These holders keep thumbnailView null, which onBindViewHolder and onViewRecycled
                // check so they skip the spacers.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
                itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder = new ThumbnailViewHolder(itemView);
                break;
            case VIEW_TYPE_THUMBNAIL:
                ImageView thumbnail = new ImageView(parent.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(thumbnailWidth, thumbnailHeight);
                thumbnail.setLayoutParams(params);
                viewHolder = new ThumbnailViewHolder(thumbnail);
                viewHolder.thumbnailView = thumbnail;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        if (holder != null && holder.thumbnailView != null) {
            int index = position - 1;
            Bitmap thumbnailBitmap = thumbnails.get(index);
            // Fall back to the first thumbnail until this one is available
            if (thumbnailBitmap == null || thumbnailBitmap.isRecycled()) {
                // Index 0 has no fallback of its own, so a missing first thumbnail goes straight
                // to the placeholder.
                if (index > 0) {
                    thumbnailBitmap = thumbnails.get(0);
                }
            }
            if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                holder.thumbnailView.setImageBitmap(thumbnailBitmap);
            } else {
                holder.thumbnailView.setImageResource(R.drawable.work_item_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return thumbnailCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With thumbnailCount 10, position 0 is the head, 11 is the tail, and positions 1 to 10
        // show thumbnails 0 to 9.
        return position == 0 ? VIEW_TYPE_HEAD : position == thumbnailCount + 1 ? VIEW_TYPE_TAIL : VIEW_TYPE_THUMBNAIL;
    }

    @Override
    public void onViewRecycled(ThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.thumbnailView != null) {
            // Drops only the view's reference to the bitmap; the bitmap stays in the thumbnails
            // map for the next bind.
            holder.thumbnailView.setImageBitmap(null);
        }
    }

    @Override
    public void onThumbnail(ThumbnailManager.Thumbnail thumbnail) {
        KLog.e("ThumbnailAdapter","thumbnail.index="+thumbnail.index);
        thumbnails.put(thumbnail.index, thumbnail.bitmap);
        // Any other thumbnail changes only its own row, shifted by the head spacer, so index 4 is
        // position 5. Thumbnail 0 is the fallback for every thumbnail not yet delivered, so all
        // rows are rebound.
        if (thumbnail.index > 0) {
            notifyItemChanged(thumbnail.index + 1);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onThumbnailComplete() {
        return true;
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
