/*
 * Provides square bitmap thumbnails to a RecyclerView from an internal list that the adapter owns.
 * Callers fill the list through add or setBitmapList, or empty it with clearAllBitmap. Each of
 * these changes the list first and then sends the matching change notification, so getItemCount
 * and onBindViewHolder read the updated list.
 */
package com.telvibex.tmt.shortvideo.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one square, center-cropped thumbnail bitmap per item.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private final Context context;

    /**
     * Copied into, never shared with callers, so later edits to a caller's list do not change what
     * is shown.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ThumbnailAdapter.ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same pixel size is used for width and height, which makes every item square at the
        // thumbnail height.
        int size = context.getResources().getDimensionPixelOffset(R.dimen.ts_cutter_item_thumb_height);

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void add(int position, Bitmap bitmap) {
        bitmaps.add(bitmap);
        notifyItemInserted(position);
    }

    /**
     * To clear the bitmap
     */
    public void clearAllBitmap() {
        bitmaps.clear();
        notifyDataSetChanged();
    }

    /**
     * set the bitmap
     */
    public void setBitmapList(List<Bitmap> bitmap) {
        bitmaps.clear();
        // addAll copies the caller's references into this adapter's own list.
        bitmaps.addAll(bitmap);
        notifyDataSetChanged();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            // This cast holds because onCreateViewHolder always passes an ImageView as the item
            // view.
            imageView = (ImageView) itemView;
        }
    }
}
