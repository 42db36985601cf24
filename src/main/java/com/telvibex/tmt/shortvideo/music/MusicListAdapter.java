/*
 * Backs a RecyclerView of music rows, each a MediaEntity from the inherited items list shifted
 * past any header views, and turns taps into calls on an OnMusicActionListener. On bind, an online
 * track either points its path at a copy already on disk or gets a DownloadInfo whose listener
 * redraws the row as its status changes; other tracks show idle controls. selectedPosition is a
 * data index with -1 meaning none, and binding, the download callbacks and the click listener all
 * read and change it. Each entity's isPlaying flag drives the pulsing voice icon and the animated
 * cover. onDestroy drops the rows' download entries and cancels the shared animations.
 */
package com.telvibex.tmt.shortvideo.music;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvibex.tmt.download.DownloadManager;
import com.telvibex.tmt.download.DownloadManagerProvider;
import com.telvibex.tmt.download.UserTagDownloadListener;
import com.telvibex.tmt.download.model.DownloadInfo;
import com.telvibex.tmt.eventbus.FilePathEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.view.CircleProgressBar;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.HeaderFooterAdapter;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.lu.jsn.util.FileUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;

public class MusicListAdapter extends HeaderFooterAdapter<MediaEntity> {
    private Activity activity;
    private Fragment fragment;
    private Context context;
    /**
     * Obtained once per adapter and used to look up, start and remove the rows' downloads.
     */
    private final DownloadManager downloadManager;
    private OnMusicActionListener listener;
    private ScaleAnimation scaleAnim;
    /**
     * Index into items of the chosen row, not counting headers; -1 means no row is chosen, and
     * each row compares its own data index to it to decide whether the select button shows.
     */
    private int selectedPosition = -1;
    private Animation loadingAnim;

    /**
     * Keeps the application context rather than the activity for strings, storage paths and
     * animations; fragment stays null, and both are handed to the image loader as they are.
     */
    public MusicListAdapter(Activity activity, OnMusicActionListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        downloadManager = DownloadManagerProvider.getDownloadManager(context);
        initAnimations();
    }

    /**
     * Takes the context from the fragment, so the fragment must already be attached; activity
     * stays null here.
     */
    public MusicListAdapter(Fragment fragment, OnMusicActionListener listener) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.listener = listener;
        downloadManager = DownloadManagerProvider.getDownloadManager(fragment.getContext());
        initAnimations();
    }

    /**
     * Both animations are single instances shared by every row: scaleAnim pulses between 90% and
     * 110% around the view centre every 500 ms with Integer.MAX_VALUE as its repeat count, while
     * loadingAnim comes from a resource and is given a linear 5000 ms timing.
     */
    private void initAnimations() {
        scaleAnim = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setRepeatCount(Integer.MAX_VALUE);
        scaleAnim.setDuration(500);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.sending_again_anim);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnim.setInterpolator(lir);
        loadingAnim.setDuration(5000);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderSuper(ViewGroup parent, int viewType) {
        MusicViewHolder holder
                = new MusicViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.layout_music_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolderSuper(RecyclerView.ViewHolder holder, int position) {
        Log.e("HorizontalScrollView", "position ... " + position);
        // Adapter positions include header rows; with one header, adapter position 3 becomes index
        // 2 in items.
        position -= getHeadViewCount();
        MediaEntity mediaEntity = items.get(position);
        ((MusicViewHolder) holder).bindData(mediaEntity, position, context);
    }

    /**
     * Holds one row's views and the entity last bound to it; the download callback and the click
     * listener both read that field, so after recycling they act on the newest binding.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public View selectView;
        public ImageView downloadView;
        public ImageView coverView;
        public CircleProgressBar progressBar;
        public ImageView voiceView;
        public ImageView collectView;
        public LinearLayout nameLayout;
        public MediaEntity mediaEntity;

        public MusicViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.aliyun_music_name);
            sizeView = (TextView) itemView.findViewById(R.id.aliyun_music_size);
            nameLayout = (LinearLayout) itemView.findViewById(R.id.aliyun_music_name_layout);
            selectView = itemView.findViewById(R.id.aliyun_music_select);
            downloadView = (ImageView) itemView.findViewById(R.id.aliyun_music_download);
            coverView = (ImageView) itemView.findViewById(R.id.music_cover);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.alisdk_music_progressbar);
            voiceView = (ImageView) itemView.findViewById(R.id.aliyun_music_voice);
            collectView = (ImageView) itemView.findViewById(R.id.aliyun_music_collection);
        }

        private void resetCoverAnimation() {
            loadingAnim.reset();
            coverView.clearAnimation();
        }

        /**
         * Resets first so the shared animation starts from its beginning even if it already ran on
         * another cover.
         */
        private void startCoverAnimation() {
            loadingAnim.reset();
            coverView.clearAnimation();
            coverView.startAnimation(loadingAnim);
        }

        /**
         * Listeners are set again on every bind because holders are reused, and position is
         * captured here, so the collect callbacks report the index from this bind. A blank name or
         * singer is replaced inside the entity itself with a localized placeholder, so the
         * listener and later binds see that text.
         */
        public void bindData(final MediaEntity mediaEntity, final int position, Context context) {
            this.mediaEntity = mediaEntity;
            nameLayout.setTag(this);
            nameLayout.setOnClickListener(new ItemClickListener());
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvents.umeng(context, mediaEntity);
                    FirebaseLogger.firebase(context, mediaEntity);
                    listener.onClickMusic(mediaEntity.getPath(), mediaEntity.getName(), mediaEntity.getId());
                }
            });

            collectView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A track that is not yet a favourite is logged to both analytics and reported
                    // with isLike true; a favourite one skips the logging and is reported with
                    // false.
                    if (!mediaEntity.getFav()) {
                        UmengEvents.umeng(context, mediaEntity);
                        FirebaseLogger.firebase(context, mediaEntity);
                        listener.onCollectionMusic(mediaEntity, position, true);
                    } else {
                        listener.onDisCollectionMusic(mediaEntity, position, false);
                    }
                }
            });

            //process ui to initstate.
            if (MusicFileUtils.isOnline(mediaEntity.getId())) {
                // Online tracks get download handling and, only for a logged-in user, a collect
                // icon selected by getFav; other tracks hide the download icon, the progress ring
                // and the collect icon.
                loadDownloadState(position);
                if (UserUtils.isLogin()) {
                    collectView.setVisibility(View.VISIBLE);
                    collectView.setSelected(mediaEntity.getFav());
                } else {
                    collectView.setVisibility(View.GONE);
                }
            } else {
                showIdleState(position);
                collectView.setVisibility(View.GONE);
            }

            if (StringUtils.isBlank(mediaEntity.getName())) {
                mediaEntity.setName(MusicListAdapter.this.context.getString(R.string.music_unknown_song));
            }
            if (StringUtils.isBlank(mediaEntity.getSinger())) {
                mediaEntity.setSinger(MusicListAdapter.this.context.getString(R.string.music_unknown_singer));
            }

            // Passing true clears or restarts the voice and cover animations to match isPlaying,
            // since a recycled view may still run the previous row's animation.
            updatePlayingState(mediaEntity, true);
            nameView.setText(mediaEntity.getName());
            sizeView.setText(FileUtils.formetFileSize(mediaEntity.getSize()));

            SimpleGlideModule.setImage(activity, fragment, null, mediaEntity.getCover(), coverView, SimpleGlideModule.IMAGETYPE.WHITEBG, 300);
        }

        /**
         * Chooses which of download icon, progress ring and select button show from the entity's
         * download status; with no DownloadInfo only the icon shows. Statuses 4, 6 and 7 also drop
         * selectedPosition to -1 when this row held it, and status 5 copies the download's path
         * into the entity before handing off to notifyMusicSelected.
         */
        private void updateDownloadState(int position) {

            if (mediaEntity.downloadInfo == null) {
                downloadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                // If it is in the download state, counting progress
                switch (mediaEntity.downloadInfo.getStatus()) {
                    case 0:
                        selectView.setVisibility(View.GONE);
                        downloadView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2: {
                        selectView.setVisibility(View.GONE);
                        downloadView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        float currentSize = mediaEntity.downloadInfo.getProgress();
                        float totalSize = mediaEntity.downloadInfo.getSize();
                        // Truncated percentage: 512 of 2048 gives 25; anything under 1% truncates
                        // to 0 and is lifted to 1 so the ring is never drawn empty.
                        int progress = (int) ((currentSize / totalSize) * 100);
                        if (progress == 0) {
                            progress = 1;
                        }
                        progressBar.setProgress(progress);
                        break;
                    }
                    case 4: {
                        selectView.setVisibility(View.GONE);
                        downloadView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        break;
                    }
                    case 5:
                        downloadView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        mediaEntity.setPath(mediaEntity.downloadInfo.getPath());
                        notifyMusicSelected(position);
                        break;
                    case 3:
                        selectView.setVisibility(View.GONE);
                        downloadView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Status 3 shows the ring at a fixed 1 without reading the byte counts.
                        progressBar.setProgress(1);
                        break;
                    case 6:
                    case 7:
                        selectView.setVisibility(View.GONE);
                        downloadView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * For tracks that are not online: no download icon or ring, and the select button only on
         * the chosen row.
         */
        private void showIdleState(int position) {
            downloadView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (position == selectedPosition) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        /**
         * Playback starts only the first time the chosen row gets here, because the select
         * button's visibility is the guard: later refreshes with the same status find it visible
         * and do not call onSelectMusic again. A blank path leaves the button shown but nothing
         * playing. The FilePathEvent is posted on every call, chosen row or not.
         */
        private void notifyMusicSelected(int position) {
            downloadView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (position == selectedPosition) {
                if (selectView.getVisibility() != View.VISIBLE) {
                    selectView.setVisibility(View.VISIBLE);
                    if (!StringUtils.isBlank(mediaEntity.getPath())) {
                        listener.onSelectMusic(mediaEntity.getPath(), mediaEntity.getName(), mediaEntity.getId());
                        mediaEntity.isPlaying = true;
                        updatePlayingState(mediaEntity, true);
                    }
                }
            } else {
                selectView.setVisibility(View.GONE);
            }
            EventBus.getDefault().post(new FilePathEvent(mediaEntity.getFilePath()));
        }

        /**
         * Points the entity's path at the local copy derived from its remote file path; the click
         * listener later plays only when this path is not blank.
         */
        private void applyLocalPath(final int position) {
            downloadView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            mediaEntity.setPath(MusicFileUtils.getMusicPath(context, mediaEntity.getFilePath()));

            if (position == selectedPosition) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns without any change to the row when there is no SD card or StorageUtils reports
         * less than 20000000 free. An existing DownloadInfo is looked up by the hash of the remote
         * path; failing that, a leftover file under the MD5-named target is deleted and a new info
         * is built that writes to the music dir through a temp file in the cache dir. This method
         * attaches the listener and redraws the row but does not itself call
         * downloadManager.download.
         */
        private void startDownload(final int position) {
            if (!StorageUtils.isExistSdcard(context)) {
                return;
            }
            if (StorageUtils.getSDFreeSize() < 20000000) {
                return;
            }

            if (mediaEntity.downloadInfo == null) {
                int id = mediaEntity.getFilePath().hashCode();
                mediaEntity.downloadInfo = downloadManager.getDownloadById(id);
                if (mediaEntity.downloadInfo == null) {
                    String musicDir = StorageUtils.getDiskMusicDir(context);
                    String musicCacheDir = StorageUtils.getDiskCacheDir(context);
                    String music = UserUtils.stringToMD5(mediaEntity.getFilePath());
                    File file = new File(musicDir, music);
                    if (file.exists()) {
                        file.delete();
                    }

                    File cacheFile = new File(musicCacheDir, music);
                    mediaEntity.downloadInfo = new DownloadInfo.Builder()
                            .setMd5(mediaEntity.getMd5())
                            .setSize(mediaEntity.getSize())
                            .setUrl(mediaEntity.getFilePath())
                            .setPath(file.getPath())
                            .setTempPath(cacheFile.getPath())
                            .build();
                }
            }

            // The holder is kept through a SoftReference so a pending download does not keep a
            // discarded row alive; each refresh recomputes the row's data index from its current
            // adapter position because the holder may have moved or been rebound since this
            // listener was set.
            mediaEntity.downloadInfo.setDownloadListener(new UserTagDownloadListener(new SoftReference<Object>(this)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() != null && getUserTag().get() != null) {
                        MusicViewHolder holder = (MusicViewHolder) getUserTag().get();
                        int position = holder.getAdapterPosition() - getHeadViewCount();
                        updateDownloadState(position);
                    }
                }
            });
            updateDownloadState(position);
        }

        /**
         * Tracks already complete on disk skip the download path and just take the local file as
         * their path.
         */
        private void loadDownloadState(int position) {
            if (MusicFileUtils.isDownloadComplete(context, mediaEntity.getFilePath())) {
                applyLocalPath(position);
            } else {
                startDownload(position);
            }
        }

        /**
         * Unlike startDownload, tells the user when no SD card is present; only an already
         * prepared DownloadInfo is handed to the manager, and with none nothing happens.
         */
        private void retryDownload(int position) {
            if (!StorageUtils.isExistSdcard(context)) {
                ToastUtils.info(R.string.sdcard_not_exist);
                return;
            }
            if (mediaEntity.downloadInfo != null) {
                downloadManager.download(mediaEntity.downloadInfo);
            }
        }

        /**
         * The voice icon shows only while playing; animations change only when isSwitchedPlayState
         * is true, clearing voice and cover when stopped and starting the pulse and cover
         * animation when playing.
         */
        private void updatePlayingState(MediaEntity entity, boolean isSwitchedPlayState) {
            if (!entity.isPlaying) {
                voiceView.setVisibility(View.GONE);
                if (isSwitchedPlayState) {
                    voiceView.clearAnimation();
                    coverView.clearAnimation();
                }
            } else {
                voiceView.setVisibility(View.VISIBLE);
                if (isSwitchedPlayState) {
                    voiceView.startAnimation(scaleAnim);
                    startCoverAnimation();
                }
            }
        }
    }

    /**
     * A new instance is made per bind and reads its holder from the name layout's tag set in
     * bindData. Tapping the chosen row toggles play and stop when it has a path; tapping another
     * row moves the selection there, plays it if it has a path or else hands its download to
     * retryDownload and stops playback, then redraws the old and new rows.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) view.getTag();
            // NO_POSITION means the row is not bound to an item right now, so there is nothing to
            // index.
            if (musicViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int position = musicViewHolder.getAdapterPosition() - getHeadViewCount();
            MediaEntity music = items.get(position);
            boolean isPlaying = false;
            if (position == selectedPosition) {
                if (!StringUtils.isBlank(music.getPath())) {
                    if (music.isPlaying) {
                        music.isPlaying = false;
                        listener.onStopMusic();
                    } else {
                        music.isPlaying = true;
                        listener.onSelectMusic(music.getPath(), music.getName(), music.getId());
                        if (musicViewHolder.selectView.getVisibility() != View.VISIBLE) {
                            musicViewHolder.selectView.setVisibility(View.VISIBLE);
                        }
                    }
                    musicViewHolder.updatePlayingState(music, true);
                }
            } else {
                if (selectedPosition != position) {
                    // Example: with one header, selection at index 2 and a tap on adapter position
                    // 5, the new index is 4 and adapter rows 3 and 5 are redrawn.
                    int lastSection = selectedPosition;
                    selectedPosition = position;
                    if (!StringUtils.isBlank(music.getPath())) {
                        isPlaying = true;
                        music.isPlaying = isPlaying;
                        listener.onSelectMusic(music.getPath(), music.getName(), music.getId());
                    } else {
                        isPlaying = false;
                        music.isPlaying = isPlaying;
                        musicViewHolder.retryDownload(position);
                        listener.onStopMusic();
                    }
                    updateSelection(isPlaying, position);
                    if (lastSection > -1) {
                        notifyItemChanged(lastSection + getHeadViewCount());
                    }

                    notifyItemChanged(selectedPosition + getHeadViewCount());
                }
            }
        }

        /**
         * Leaves at most one entity flagged as playing: when playing, only the item at position
         * keeps the flag; otherwise every flag is cleared.
         */
        private void updateSelection(boolean isPlaying, int position) {
            if (isPlaying) {
                for (int i = 0; i < items.size(); i++) {
                    MediaEntity entity = items.get(i);
                    if (i == position) {
                        entity.isPlaying = true;
                        continue;
                    }
                    entity.isPlaying = false;
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    MediaEntity entity = items.get(i);
                    entity.isPlaying = false;

                }
            }
        }
    }

    /**
     * Removes each row's download entry from the manager and cancels both shared animations.
     */
    public void onDestroy() {
        for (MediaEntity entity : items) {
            if (entity.downloadInfo != null) {
                downloadManager.remove(entity.downloadInfo);
            }
        }
        scaleAnim.cancel();
        loadingAnim.cancel();
    }

    /**
     * Stops playback and forgets the selection only when the chosen index is still in range and
     * its entity has a playable path; a chosen row with a blank path keeps its selection. The row
     * is redrawn at its header-offset position before selectedPosition is cleared.
     */
    public void recoverMusicStatus() {
        if (selectedPosition != -1 && selectedPosition < items.size()) {
            MediaEntity entity = items.get(selectedPosition);
            if (entity != null && (!StringUtils.isBlank(entity.getPath()))) {
                KLog.i(selectedPosition + ":recoverMusicStatus:" + entity.getPath());
                listener.onStopMusic();
                entity.isPlaying = false;
                notifyItemChanged(selectedPosition + getHeadViewCount());
                selectedPosition = -1;
            }
        }
    }

    /**
     * Callbacks through which the adapter hands playback, selection and favourite actions to its
     * owner.
     */
    public interface OnMusicActionListener {
        /**
         * Stop music
         */
        void onStopMusic();

        /**
         * Called when a row with a playable path becomes the one playing, either from a tap or
         * from notifyMusicSelected during a download refresh.
         */
        void onSelectMusic(String path, String name, String id);

        /**
         * Called from the select button after the tap is logged to both analytics.
         */
        void onClickMusic(String path, String name, String id);

        /**
         * Called with isLike true for a track that is not yet a favourite, with the index from its
         * last bind.
         */
        void onCollectionMusic(MediaEntity mediaEntity, int position, boolean isLike);

        /**
         * Called with isLike false when the collect icon of a favourite track is tapped.
         */
        void onDisCollectionMusic(MediaEntity mediaEntity, int position, boolean isLike);
    }

}
