/*
 * Adapts a list of PasterInfo items to RecyclerView rows, each showing an icon plus either a
 * download button or a circular progress bar. When a row is bound, PasterManager checks the local
 * folder for a finished resource. If one is found, its local path is stored on the item; otherwise
 * a DownloadInfo is built or reused and given a listener that redraws the row as the download
 * status changes. Clicking a local item selects it and passes it to OnItemClickListener. Clicking
 * a missing item starts its download, and the listener fires when that download finishes, but only
 * if the item is still selected. selectedPosition is shared between click handling and the
 * download callbacks.
 */
package com.telvibex.tmt.shortvideo.edit.paster;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.tmt.download.DownloadManager;
import com.telvibex.tmt.download.DownloadManagerProvider;
import com.telvibex.tmt.download.UserTagDownloadListener;
import com.telvibex.tmt.download.model.DownloadInfo;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterInfo;
import com.telvibex.tmt.shortvideo.edit.paster.view.TSPasterOperationView;
import com.telvibex.tmt.shortvideo.view.CircleProgressBar;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bumptech.glide.Glide;
import com.technow.tmt.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PasterAdapter extends RecyclerView.Adapter<PasterAdapter.PasterViewHolder> implements View.OnClickListener {

    /**
     * The adapter keeps its own list; setPasterInfoList replaces the contents, not the reference.
     */
    private List<PasterInfo> pasterInfos = new ArrayList<>();
    private Fragment fragment;
    /**
     * Adapter position of the last clicked item, or -1 for none. Download statuses 4, 6 and 7
     * reset it to -1 for their row.
     */
    private int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    private DownloadManager downloadManager;
    /**
     * Held weakly and stored from the first parent seen in onCreateViewHolder.
     */
    private WeakReference<RecyclerView> recyclerViewRef;

    public PasterAdapter(Fragment fragment) {
        this.fragment = fragment;
        // The download manager is looked up once, from the fragment's context at construction
        // time.
        downloadManager = DownloadManagerProvider.getDownloadManager(this.fragment.getContext());
    }

    @Override
    public PasterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 只赋一次值
        if (recyclerViewRef == null) {
            // The parent handed to onCreateViewHolder is the RecyclerView itself, hence the cast.
            recyclerViewRef = new WeakReference<>((RecyclerView) parent);
        }
        // With a null root, the layout_ attributes on the inflated XML root are not applied as
        // layout params, so RecyclerView supplies its defaults.
        return new PasterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_layout_paster_view, null));
    }

    @Override
    public void onBindViewHolder(PasterViewHolder holder, int position) {
        PasterInfo info = pasterInfos.get(position);
        // The bind-time position flows on to refreshProgress, where it is compared with
        // selectedPosition.
        holder.bindData(info,position,fragment);
    }

    @Override
    public int getItemCount() {
        return pasterInfos.size();
    }

    @Override
    public void onClick(View view) {
        // The tag set in bindData maps the clicked view back to its current holder. The live
        // adapter position is used because rows may have shifted since binding, and NO_POSITION
        // means the holder no longer maps to an item.
        PasterViewHolder viewHolder = (PasterViewHolder) view.getTag();
        int clickPosition = viewHolder.getAdapterPosition();
        if (clickPosition == RecyclerView.NO_POSITION) {
            return;
        }
        PasterInfo info = pasterInfos.get(clickPosition);
        int oldSelectIndex = selectedPosition;
        selectedPosition = clickPosition;
        // A non-blank path means the resource is already on disk, set by markAsDownloaded or by a
        // finished download, so the click goes straight to the listener.
        if (!StringUtils.isBlank(info.getPath())) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(info,selectedPosition);
            }
        }else{
            // Clicking the already selected, still missing item again returns early, so no second
            // download is requested and nothing is redrawn.
            if(oldSelectIndex == selectedPosition) {
                return;
            }
            // This does nothing unless binding already built a DownloadInfo. That is not the case
            // when prepareDownload returned early because of missing storage or low free space.
            viewHolder.startDownload(clickPosition);
        }
        // 刷新UI
        if(oldSelectIndex > -1) {
            notifyItemChanged(oldSelectIndex);
        }
        notifyItemChanged(selectedPosition);
    }

    /**
     * selectedPosition is not reset here, so it can point at a different item after the list
     * changes.
     */
    public void setPasterInfoList(List<PasterInfo> pasterInfoList) {
        pasterInfos.clear();
        pasterInfos.addAll(pasterInfoList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * An inner class so holders can reach downloadManager, selectedPosition and itemClickListener
     * directly.
     */
    class PasterViewHolder extends RecyclerView.ViewHolder {
        public  PasterInfo pasterInfo;
        public  ImageView iconView;
        public  View downloadButton;
        public  CircleProgressBar progressView;

        public PasterViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_paster);
            downloadButton = itemView.findViewById(R.id.iv_download);
            progressView = (CircleProgressBar) itemView.findViewById(R.id.iv_progressbar);
        }

        public void bindData(PasterInfo info,int position,Fragment fragment) {
            pasterInfo = info;
            // The tag and the shared click listener are set on every bind, so a recycled view
            // always leads onClick back to the holder's current item.
            itemView.setTag(this);
            itemView.setOnClickListener(PasterAdapter.this);
            updateDownloadState(position);
            // Glide loads are scoped to the adapter's fragment.
            Glide.with(PasterAdapter.this.fragment)
                    .load(info.getIcon())
                    .into(iconView);
        }

        private void updateDownloadState(int position) {
            // Both branches follow the same rule and differ only in which tree is checked. The
            // item's folder must exist and hold a bbcm file matching the item's md5.
            if(TSPasterOperationView.RESOURCE_TYPE_PASTER.equals(pasterInfo.getResourceType())) {
                // 通过文件是否存在判断资源是否已经下载完成
                boolean isPasterDownloadComplete = PasterManager.isPasterDownloadComplete(itemView.getContext(),pasterInfo.getName(),pasterInfo.getMd5());
                if(isPasterDownloadComplete) {
                    markAsDownloaded(position);
                } else {
                    prepareDownload(position);
                }
            }else{
                // 通过文件是否存在判断资源是否已经下载完成
                boolean isPasterDownloadComplete = PasterManager.isAnimPasterDownloadComplete(itemView.getContext(),pasterInfo.getName(),pasterInfo.getMd5());
                if(isPasterDownloadComplete) {
                    markAsDownloaded(position);
                } else {
                    prepareDownload(position);
                }
            }
        }

        /**
         * 设置为已下载状态
         */
        private void markAsDownloaded(int position) {
            // Hides both download widgets and points the item at its local folder, which onClick
            // treats as "ready".
            downloadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            if(TSPasterOperationView.RESOURCE_TYPE_PASTER.equals(pasterInfo.getResourceType())) {
                pasterInfo.setPath( PasterManager.getPasterPath(itemView.getContext(), pasterInfo.getName()));
            } else {
                pasterInfo.setPath(PasterManager.getAnimPasterPath(itemView.getContext(), pasterInfo.getName()));
            }
        }

        /**
         * 准备下载
         */
        private void prepareDownload(final int position) {
            // Without external storage, or with under 20,000,000 bytes free, no DownloadInfo is
            // built and no listener is attached. The button and progress bar then keep whatever
            // visibility the recycled view last had.
            if(!StorageUtils.isExistSdcard(itemView.getContext())
                    || StorageUtils.getSDFreeSize() < 20000000L) {
                return;
            }
            // The DownloadInfo is built once per PasterInfo and stored on it, so rebinding the
            // same item reuses the same record and its status.
            if (pasterInfo.downloadInfo == null) {
                // The URL's hashCode is the id used to find a download the manager already holds.
                int id = pasterInfo.getFilePath().hashCode();
                pasterInfo.downloadInfo = downloadManager.getDownloadById(id);

                // The MD5 of the URL names the temp file, the same hash getPasterZipPath uses for
                // the zip name.
                String name = UserUtils.stringToMD5(pasterInfo.getFilePath());
                if(TSPasterOperationView.RESOURCE_TYPE_PASTER.equals(pasterInfo.getResourceType())){
                    String pasterDir = StorageUtils.getDiskPasterDir(itemView.getContext());
                    File cacheFile = new File(pasterDir, name);
                    String pasterZipPath = PasterManager.getPasterZipPath(itemView.getContext(), pasterInfo.getFilePath());
                    String pasterUnzipPath = PasterManager.getPasterUnzipPath(itemView.getContext(), pasterInfo.getName());
                    if (pasterInfo.downloadInfo == null) {
                        pasterInfo.downloadInfo = new DownloadInfo.Builder()
                                .setMd5(pasterInfo.getMd5())
                                .setSize(pasterInfo.getSize())
                                .setUrl(pasterInfo.getFilePath())
                                .setPath(pasterZipPath)
                                .setUnzipPath(pasterUnzipPath)
                                .setTempPath(cacheFile.getPath())
                                .build();
                    } else {
                        // An existing record is passed to the builder, and its url, checksum, size
                        // and paths are overridden with this item's values.
                        pasterInfo.downloadInfo = new DownloadInfo
                                .Builder(pasterInfo.downloadInfo)
                                .setMd5(pasterInfo.getMd5())
                                .setSize(pasterInfo.getSize())
                                .setUrl(pasterInfo.getFilePath())
                                .setPath(pasterZipPath)
                                .setUnzipPath(pasterUnzipPath)
                                .setTempPath(cacheFile.getPath())
                                .build();
                    }
                }else{
                    // Same construction as the static branch, but rooted in the animated tree.
                    String animPasterDir = StorageUtils.getDiskAnimPasterDir(itemView.getContext());
                    File cacheFile = new File(animPasterDir, name);
                    String animPasterZipPath =  PasterManager.getAnimPasterZipPath(itemView.getContext(), pasterInfo.getFilePath());
                    String animPasterUnzipPath = PasterManager.getAnimPasterUnzipPath(itemView.getContext(), pasterInfo.getName());
                    if (pasterInfo.downloadInfo == null) {
                        pasterInfo.downloadInfo = new DownloadInfo.Builder()
                                .setMd5(pasterInfo.getMd5())
                                .setSize(pasterInfo.getSize())
                                .setUrl(pasterInfo.getFilePath())
                                .setPath(animPasterZipPath)
                                .setUnzipPath(animPasterUnzipPath)
                                .setTempPath(cacheFile.getPath())
                                .build();
                    } else {
                        pasterInfo.downloadInfo = new DownloadInfo
                                .Builder(pasterInfo.downloadInfo)
                                .setMd5(pasterInfo.getMd5())
                                .setSize(pasterInfo.getSize())
                                .setUrl(pasterInfo.getFilePath())
                                .setPath(animPasterZipPath)
                                .setUnzipPath(animPasterUnzipPath)
                                .setTempPath(cacheFile.getPath())
                                .build();
                    }
                }
            }

            // Holders are recycled across items, so the callback captures the item it was created
            // for. It ignores refreshes once the holder shows a different item.
            final PasterInfo boundInfo = pasterInfo;
            // The holder is reached through a SoftReference, so a pending download does not keep
            // it strongly reachable. Once the reference is cleared, onRefresh does nothing.
            pasterInfo.downloadInfo.setDownloadListener(new UserTagDownloadListener(new SoftReference<Object>(this)) {
                @Override
                public void onRefresh() {
                    if(getUserTag() != null && getUserTag().get() != null) {
                        PasterViewHolder viewHolder = (PasterViewHolder) getUserTag().get();
                        if (viewHolder.pasterInfo != boundInfo) {
                            return;
                        }
                        // The live adapter position, not the bind-time one, is what
                        // refreshProgress compares with selectedPosition.
                        int clickPosition = viewHolder.getAdapterPosition();
                        refreshProgress(clickPosition);
                    }
                }
            });
            // Draws the current status right away instead of waiting for the first callback.
            refreshProgress(position);
        }

        /**
         * 根据下载状态刷新UI
         */
        private void refreshProgress(int position) {
            if (pasterInfo.downloadInfo == null) {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            } else {
                // Statuses 0, 4, 6 and 7 show the download button. Statuses 1 and 2 show
                // percentage progress, 3 shows the bar at 1, and 5 treats the resource as local.
                switch (pasterInfo.downloadInfo.getStatus()) {
                    case 0:
                        downloadButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2:
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        // The float division avoids integer truncation. For example, 2,500,000 of
                        // 10,000,000 bytes gives 0.25 × 100 = 25.
                        int progress = (int) ((float)pasterInfo.downloadInfo.getProgress() / pasterInfo.downloadInfo.getSize() * 100f);
                        // A result of 0 is raised to 1, so a running download is never drawn as an
                        // empty bar.
                        if(progress == 0) {
                            progress = 1;
                        }
                        progressView.setProgress(progress);
                        break;
                    case 3:
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(1);
                        break;
                    case 4:
                        downloadButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        // Clearing the selection means a later success on this row will not fire
                        // onItemClick. It also means a new click on the row is not swallowed by
                        // the same-index check in onClick.
                        if(position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        break;
                    case 5:
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        // Makes the next PasterManager.getPasterList call rescan the disk, so the
                        // new package is listed.
                        PasterManager.needsReload = true;
                        if(TSPasterOperationView.RESOURCE_TYPE_PASTER.equals(pasterInfo.getResourceType())) {
                            pasterInfo.setPath( PasterManager.getPasterPath(itemView.getContext(), pasterInfo.getName()));
                        } else {
                            pasterInfo.setPath(PasterManager.getAnimPasterPath(itemView.getContext(), pasterInfo.getName()));
                        }
                        // The finished item is applied only if it is still selected. For example,
                        // if item 3 is clicked and then item 5 before 3 finishes, 3's completion
                        // only updates its own row.
                        if (itemClickListener != null && selectedPosition == position) {
                            itemClickListener.onItemClick(pasterInfo,position);
                        }
                        break;
                    case 6:
                    case 7:
                        downloadButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        if(position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 开始下载
         */
        private void startDownload(int position) {
            // With no storage a toast is shown. With a null DownloadInfo nothing happens at all.
            if(!StorageUtils.isExistSdcard(itemView.getContext())) {
                ToastUtils.info(R.string.sdcard_not_exist);
            } else if (pasterInfo.downloadInfo != null) {
                downloadManager.download(pasterInfo.downloadInfo);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(PasterInfo info,int position);
    }

}
