/*
 * Shows local media files as a grid of thumbnails and tracks which ones the user has picked, in
 * one of two modes set by setMultiplePick. In single mode, selectedPosition holds one chosen file,
 * which shows a check icon and its duration. In multi mode, multiSelected holds up to nine files
 * in pick order, and each shows its 1-based order number. A thumbnail click goes to selectSingle
 * or toggleMultiSelect and is then reported to the SelectionListener. The selection is kept both
 * here and on each TCGalleryFileInfo (selected flag, select index, select position), and binding
 * reads it back from the file objects.
 */
package com.telvibex.tmt.shortvideo.gallery.base;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.tmt.shortvideo.gallery.TCGalleryFileInfo;
import com.telvibex.tmt.shortvideo.utils.TimeFormatUtils;
import com.bumptech.glide.Glide;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {
    private Context context;

    public void setOnSelectedItemListener(SelectionListener mOnSelectedItemListener) {
        this.listener = mOnSelectedItemListener;
    }

    private SelectionListener listener;

    /**
     * OnItemSelected gets the clicked position and file in single mode. OnItemSelectedList gets
     * the adapter's own multiSelected list object after every multi-mode click.
     */
    public interface SelectionListener {

        void OnItemSelected(int position, TCGalleryFileInfo fileInfo);

        void OnItemSelectedList(ArrayList<TCGalleryFileInfo> galleryFileInfoList);
    }


    // 本地存储的视频和图片列表缓存.
    private ArrayList<TCGalleryFileInfo> files = new ArrayList<>();
    /**
     * Multi-mode picks in the order they were made; the entry at list index i has select index i +
     * 1.
     */
    private ArrayList<TCGalleryFileInfo> multiSelected = new ArrayList<>();
    /**
     * Index into files of the single-mode pick, or -1 when nothing is picked.
     */
    private int selectedPosition = -1;
    private boolean multiplePick = false;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GalleryAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.ts_item_choose_video, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final TCGalleryFileInfo fileInfo = files.get(position);
        // In multi mode the count badge replaces the check icon and the duration; INVISIBLE rather
        // than GONE keeps the badge's space when the file is unpicked.
        if (multiplePick) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            //判断是否选中状态
            if (fileInfo.getSelectIndex() > 0) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(fileInfo.getSelectIndex()));
            } else {
                holder.countText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.countText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(fileInfo.isSelected() ? View.VISIBLE : View.GONE);
            // Integer division drops partial seconds, so 65999 ms is shown as 65 seconds.
            holder.durationText.setText(TimeFormatUtils.formattedTime(fileInfo.getDuration() / 1000L));//这里视频时间已经毫秒转换为秒
        }
        File file = new File(fileInfo.getFilePath());
        Glide.with(context).load(Uri.fromFile(file)).dontAnimate().into(holder.thumb);
        // The handler captures the position and file at bind time, so the selection methods must
        // rebind changed rows through notifyItemChanged to keep them current.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiplePick) {
                    toggleMultiSelect(position);
                    if (listener != null) {
                        listener.OnItemSelectedList(multiSelected);
                    }
                } else {
                    selectSingle(position);
                    if (listener != null) {
                        listener.OnItemSelected(position, fileInfo);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public void setMultiplePick(boolean pick) {
        this.multiplePick = pick;
    }

    /**
     * Returns the selection only when at least three files are picked, and otherwise null. The
     * list returned is the internal one, so later clicks change it.
     */
    public ArrayList<TCGalleryFileInfo> getPicSelectedList() {
        return multiSelected != null && multiSelected.size() >= 3 ? multiSelected : null;
    }

    /**
     * Reads whichever file is currently at the stored index of files.
     */
    public TCGalleryFileInfo getVideoSelected() {
        return selectedPosition != -1 ? files.get(selectedPosition) : null;
    }

    public void addAll(ArrayList<TCGalleryFileInfo> files) {
        // Clearing first makes the call replace the list rather than append to it. A null argument
        // throws in addAll and is caught, which leaves the list empty; the grid is refreshed
        // either way.
        try {
            this.files.clear();
            this.files.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks the earlier pick, checks the new one and rebinds both rows. Clicking the same item
     * again leaves it picked.
     */
    private void selectSingle(int position) {
        if (selectedPosition != -1) {
            files.get(selectedPosition).setSelected(false);
        }
        notifyItemChanged(selectedPosition);

        files.get(position).setSelected(true);
        notifyItemChanged(position);

        selectedPosition = position;
    }

    /**
     * When a picked file is removed, each later entry shifts up by one. For example, with picks
     * A=1, B=2, C=3, removing B (list index 1) sets C to 2 and then drops B, leaving A=1 and C=2.
     * Shifted rows are rebound through the select position stored on each file.
     */
    private void toggleMultiSelect(int position) {
        TCGalleryFileInfo fileInfo = files.get(position);
        //判断是否是选中状态
        if (fileInfo.isSelected()) {
            //判断图片是否在选中集合中
            if (multiSelected.contains(fileInfo)) {
                int removeIndex = multiSelected.indexOf(fileInfo);
                fileInfo.setSelected(false);
                fileInfo.setSelectIndex(0);
                fileInfo.setSelectPosition(-1);
                notifyItemChanged(position);
                //动态更新已选中图片的顺序标记
                for (int i = removeIndex + 1; i < multiSelected.size(); i++) {
                    multiSelected.get(i).setSelectIndex(i);

                    notifyItemChanged(multiSelected.get(i).getSelectPosition());
                }
                //更新集合
                multiSelected.remove(removeIndex);
            }
        } else {
            //最多可以选中9张
            if (multiSelected.size() <= 8) {
                fileInfo.setSelected(true);
                // A new pick goes to the end of the list, so its 1-based order is the old size
                // plus one.
                fileInfo.setSelectIndex(multiSelected.size() + 1);
                fileInfo.setSelectPosition(position);
                //更新集合
                multiSelected.add(fileInfo);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Holds the thumbnail, duration, check icon and count badge views of one grid cell.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView durationText;
        private ImageView selectedIcon;
        private TextView countText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            countText = (TextView) itemView.findViewById(R.id.tx_count_gallery);
        }
    }

    /**
     * Multi-mode reset: unmarks every pick, rebinds each row through its stored select position,
     * then empties the list. It does nothing in single mode.
     */
    public void resetSelectedDataList() {
        if (multiplePick && multiSelected.size() > 0) {
            for (int i = 0; i < multiSelected.size(); i++) {
                multiSelected.get(i).setSelected(false);
                multiSelected.get(i).setSelectIndex(0);
                notifyItemChanged(multiSelected.get(i).getSelectPosition());
            }
            multiSelected.clear();
        }
    }

    /**
     * Single-mode reset: unchecks the one pick and rebinds its row. It does nothing in multi mode
     * or when nothing is picked.
     */
    public void resetSelectedData(){
        if (!multiplePick && selectedPosition >=0){
            files.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);
            selectedPosition = -1;
        }
    }
}
