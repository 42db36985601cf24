/*
 * Shows picked feedback images in a RecyclerView and, while fewer than maxImgCount are present,
 * appends one blank ImageItem at the end as an add tile. setImages copies the list, decides
 * whether the tile fits and refreshes the view; getImages strips the tile again. Each holder loads
 * real images through ImagePicker's loader and reports clicks as the item position, or -1 for the
 * add tile.
 */
package com.telvibex.tmt.feedback;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.ImageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    private List<ImageItem> images;
    private int maxImgCount;               //允许选择图片最大数
    private boolean hasAddButton;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Copies data so later changes to the caller's list do not reach the adapter. getItemCount
     * counts only real images here because the tile is not yet added: with maxImgCount 4, three
     * images give four items including the tile, four images give four items and no tile.
     */
    public void setImages(List<ImageItem> data) {
        images = new ArrayList<>(data);
        if (getItemCount() < maxImgCount) {
            images.add(new ImageItem());
            hasAddButton = true;
        } else
            hasAddButton = false;

        notifyDataSetChanged();
    }

    /**
     * Returns only real images: with the tile present the last item is dropped in a fresh copy,
     * otherwise the internal list itself is returned.
     */
    public List<ImageItem> getImages() {
        return hasAddButton ? new ArrayList<>(images.subList(0, images.size() - 1)) : images;
    }

    public FeedbackImageAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.context = mContext;
        // maxImgCount must be set before setImages, which compares against it.
        this.maxImgCount = maxImgCount;
        inflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_feedback_img, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.feedback_img);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            ImageItem item = images.get(position);
            // The tile is always the last item when hasAddButton is set; its blank ImageItem has
            // no path to load.
            if (hasAddButton && position == getItemCount() - 1) {
                imageView.setImageResource(R.mipmap.feedback_img_add);
                // -1 lets the click listener tell the add tile from a real image.
                this.position = -1;
            } else {
                // The context given to the constructor must be an Activity, or this cast fails.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, item.path, imageView, 0, 0);
                this.position = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
