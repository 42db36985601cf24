/*
 * Backs a grid of LocalAlbum items for an AlbumFragment and, as a PublishService.PublishListener,
 * keeps each item's upload state in step with publish events. The owning fragment's isCutMode()
 * steers both sides: when it is false, addAll registers this adapter with PublishManager per item
 * record time, failures are written back through DBUtils and successful items are removed from the
 * list and the database; when it is true, no listeners are registered and cover bitmaps held in
 * memory are drawn. Items are matched by getRecordTime() throughout, so the record time acts as
 * the item key.
 */
package com.telvibex.tmt.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.shortvideo.publish.PublishManager;
import com.telvibex.tmt.shortvideo.publish.PublishService;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter implements PublishService.PublishListener {
    /**
     * Public and also returned by getData(), so callers can change it directly; such changes reach
     * the list view only after a notifyDataSetChanged call.
     */
    public List<LocalAlbum> albums = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Read once at construction; getView uses a third of it as each cover's height.
     */
    private int screenWidth;
    private AlbumFragment fragment;
    /**
     * Told by onPublishSuccess when the last item has been removed; set only by the two-argument
     * constructor.
     */
    private DataRemoveListener listener;

    /**
     * Needs the fragment to have a context, since both the width lookup and the inflater read it.
     */
    private AlbumAdapter(AlbumFragment fragment) {
        this.fragment = fragment;
        this.screenWidth = ScreenUtils.getScreenWidth(fragment.getContext());
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * Replaces the contents. Outside cut mode the dropped items' listeners are removed, and each
     * new item's listener is removed before being added, so reloading does not register it twice.
     * Without a context adding the listeners and the refresh are skipped.
     */
    public void addAll(List<LocalAlbum> data) {
        // The old items' listeners must be removed before the list is cleared, because their
        // record times are gone afterwards.
        if (!fragment.isCutMode()) {
            for (LocalAlbum localAlbum : albums) {
                PublishManager.getInstance().removePublishListener(localAlbum.getRecordTime(), this);
            }
        }
        albums.clear();
        albums.addAll(data);
        if (fragment.getContext() == null)
            return;
        if (!fragment.isCutMode()) {
            for (LocalAlbum localAlbum : albums) {
                PublishManager.getInstance().removePublishListener(localAlbum.getRecordTime(), this);
            }
            for (LocalAlbum localAlbum : albums) {
                PublishManager.getInstance().addPublishListener(fragment.getContext(), localAlbum.getRecordTime(), this);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top only when no existing item has the same record time, so a repeated call
     * for one recording does nothing; null is ignored.
     */
    public void addFirstById(LocalAlbum newModle) {
        boolean isContains = false;
        if (newModle == null)
            return;
        for (LocalAlbum model : albums) {
            if (newModle.getRecordTime() == model.getRecordTime()) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            albums.add(0, newModle);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first item whose record time matches and returns its former index, or -1 for
     * null or no match; e.g. matching the third item returns 2 and shifts later items up by one.
     */
    public int removeByT(LocalAlbum newModle) {
        boolean isContains = false;
        int position = -1;
        if (newModle == null)
            return position;
        for (int i = 0; i < albums.size(); i++) {
            LocalAlbum model = albums.get(i);
            if (newModle.getRecordTime() == model.getRecordTime()) {
                isContains = true;
                position = i;
                break;
            }
        }
        if (isContains) {
            albums.remove(position);
            notifyDataSetChanged();
        }
        return position;
    }

    /**
     * Removes only when every given item is present by equals(), otherwise nothing is removed; the
     * refresh runs in every case, even for null or empty input.
     */
    public void removeByTs(List<LocalAlbum> newModle) {
        if (newModle != null && albums.containsAll(newModle) && newModle.size() > 0)
            albums.removeAll(newModle);
        notifyDataSetChanged();
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    public List<LocalAlbum> getData() {
        return albums;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalAlbum entry = albums.get(position);
        ViewHolder holder;
        // Rows are inflated once and then recycled; the holder caches the four views so later
        // binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_album, null);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.album_ck);
            holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
            holder.errorImage = (ImageView) convertView.findViewById(R.id.album_error);
            holder.sendingIndicator = (AVLoadingIndicatorView) convertView.findViewById(R.id.album_sending);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // In cut mode an in-memory frame bitmap is preferred when present; otherwise the cover
        // path is loaded through SimpleGlideModule.
        if (fragment.isCutMode() && entry.getCoverBm() != null) {
            holder.albumImage.setImageBitmap(entry.getCoverBm());
        } else {
            SimpleGlideModule.setImage(fragment, entry.getCover(), holder.albumImage, SimpleGlideModule.IMAGETYPE.VIDEO);
        }
        // Each branch sets both visibility and filter, because a recycled row may still show the
        // previous item's state.
        if (entry.isChecked()) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.albumImage.setColorFilter(holder.albumImage.getResources().getColor(R.color.album_selected_overlay_color));
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
            holder.albumImage.setColorFilter(null);
        }
        // Status -1 is what onPublishFail stores and shows the error icon; 1 shows the sending
        // indicator; any other value hides both.
        if (entry.getStatus() == -1) {
            holder.errorImage.setVisibility(View.VISIBLE);
            holder.sendingIndicator.setVisibility(View.INVISIBLE);
        } else if (entry.getStatus() == 1) {
            holder.sendingIndicator.setVisibility(View.VISIBLE);
            holder.errorImage.setVisibility(View.INVISIBLE);
        }else{
            holder.errorImage.setVisibility(View.INVISIBLE);
            holder.sendingIndicator.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.albumImage.getLayoutParams();
        // E.g. a 1080-pixel-wide screen gives each cover a height of 360 pixels; the existing
        // params object is changed in place.
        params.height = screenWidth / 3;
        return convertView;
    }

    /**
     * Rebinds a single visible row in place instead of refreshing the whole list: the adapter
     * position becomes a child index by subtracting the first visible position, e.g. position 7
     * with first visible 5 rebinds child 2. Positions before the first visible row are skipped.
     */
    public void notifyDataSetChanged(AdapterView listView, int position) {
        if (listView != null) {
            int visiblePosition = listView.getFirstVisiblePosition();
            if (position - visiblePosition >= 0) {
                View view = listView.getChildAt(position - visiblePosition);
                getView(position, view, listView);
            }
        }
    }

    private AlbumAdapter(AlbumFragment fragment, DataRemoveListener listener) {
        this(fragment);
        this.listener = listener;

    }

    /**
     * The only way to build an adapter from outside, since both constructors are private.
     */
    public static AlbumAdapter makeAlbumAdapter(AlbumFragment fragment, DataRemoveListener removeListener) {
        return new AlbumAdapter(fragment, removeListener);

    }

    public void showCheckBox(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }

    private boolean checkBoxVisible;

    @Override
    public void onPublishBegin(long recordTime) {
        KLog.d("AlbumAdapter", recordTime + ":onPublishBegin:");
    }

    @Override
    public void onPublishFail(long recordTime) {
        KLog.d("AlbumAdapter", recordTime + ":onPublishFail:");
        // Every item with the failing record time is marked, and outside cut mode the new status
        // is persisted through DBUtils.
        for (LocalAlbum localAlbum : albums) {
            if (localAlbum.getRecordTime() == recordTime) {
                localAlbum.setStatus(-1);
                if (!fragment.isCutMode())
                    DBUtils.getManage().updateSendsAlbum(localAlbum);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onPublishSuccess(long recordTime) {
        KLog.d("AlbumAdapter", recordTime + ":onPublishSuccess:");
        // In cut mode a success leaves the list and database unchanged.
        if (!fragment.isCutMode()) {
            List<LocalAlbum> localAlbums = new ArrayList<>();
            for (LocalAlbum localAlbum : albums) {
                if (localAlbum.getRecordTime() == recordTime) {
                    localAlbums.add(localAlbum);
                }
            }
            // Matches are collected first because removing while iterating albums would throw
            // ConcurrentModificationException; removeByTs then removes them and refreshes.
            removeByTs(localAlbums);
            DBUtils.getManage().deleteSendsAlbums(localAlbums);
            // listener comes from makeAlbumAdapter and is called only once the list has become
            // empty.
            if (albums.isEmpty()) {
                listener.onDataRemoveAll();
            }
        }
    }

    /**
     * This and the remaining callbacks only log; they change neither items nor the list.
     */
    @Override
    public void onPublishing(int recordType, long recordTime, String videoPath, String coverPath, String description, float ratio, String musicID, String joinerVideoId, String joinerSourceId, String joinerSourcePath) {
        KLog.d("AlbumAdapter", recordTime + ":onPublishing:" + coverPath);
    }

    @Override
    public void onGenerateVideoError(long recordTime) {
        KLog.d("AlbumAdapter", recordTime + ":onGenerateVideoError");
    }

    @Override
    public void onGenerateVideoComplete(long recordTime, String videoOutputPath) {
        KLog.d("AlbumAdapter", recordTime + ":onGenerateVideoComplete:" + videoOutputPath);
    }

    @Override
    public void onGenerateOriginCoverComplete(long recordTime, String originCoverPath) {
        KLog.d("AlbumAdapter", recordTime + ":onGenerateOriginCoverComplete:" + originCoverPath);
    }

    @Override
    public void onGenerateCoverError(long recordTime) {
        KLog.d("AlbumAdapter", recordTime + ":onGenerateCoverError");
    }

    @Override
    public void onGenerateCoverComplete(long recordTime, String videoCoverPath) {
        KLog.d("AlbumAdapter", recordTime + ":onGenerateCoverComplete:" + videoCoverPath);
    }

    /**
     * Stored on each inflated row through setTag and read back when the row is recycled.
     */
    public final class ViewHolder {
        public ImageView checkImage;
        public ImageView albumImage;
        public ImageView errorImage;
        public AVLoadingIndicatorView sendingIndicator;
    }

    /**
     * Implemented by the owner to react once onPublishSuccess has removed the last item.
     */
    public interface DataRemoveListener {
        void onDataRemoveAll();
    }
}
