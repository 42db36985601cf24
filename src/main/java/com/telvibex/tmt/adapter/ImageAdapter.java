/*
 * Shows the cover image of each WorkModel in a RecyclerView. onCreateViewHolder inflates one item
 * view per cell, and onBindViewHolder hands the item's cover to SimpleGlideModule to load into the
 * holder's ImageView.
 */
package com.telvibex.tmt.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.technow.tmt.R;

import java.util.List;

/**
 * 作品链接封面Adapter
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Holds the caller's list by reference, so getItemCount and binding follow whatever that list
     * holds at the time.
     */
    private List<WorkModel> workModels;
    private Activity activity;
    public ImageAdapter(Activity context, List<WorkModel> datas) {
        workModels = datas;
        activity = context;
    }

    @Override
    public int getItemCount() {
        return workModels.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exit_dialog_item, parent, false);
        ImageViewHolder vh = new ImageViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        SimpleGlideModule.setImage(activity, null, null,
                workModels.get(position).getCover(),
                holder.image, SimpleGlideModule.IMAGETYPE.WHITEBG, 300);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View v) {
            super(v);
            // The item layout's root view has to be the ImageView itself, because image is
            // assigned only in that case and stays null otherwise.
            if (v instanceof ImageView) {
                image = (ImageView) v;
            }
        }
    }
}
