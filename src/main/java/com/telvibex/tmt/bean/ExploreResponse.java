package com.telvibex.tmt.bean;

import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.exit.WorksSummary;

import java.util.List;

/**
 * The whole answer of the launch sync request (syncUrl). Its parts sit at the top level, next to
 * code: the explore banners, the newest notices and the videos offered in the exit dialog.
 */
public class ExploreResponse {

    private String code;
    private List<ExploreBannerInfo> bannerInfo;
    private NotifyListBean notify;
    private WorksSummary exitVideo;

    public ExploreResponse() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ExploreBannerInfo> getBannerInfo() {
        return bannerInfo;
    }

    public void setBannerInfo(List<ExploreBannerInfo> bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    public NotifyListBean getNotify() {
        return notify;
    }

    public void setNotify(NotifyListBean notify) {
        this.notify = notify;
    }

    public WorksSummary getExitVideo() {
        return exitVideo;
    }

    public void setExitVideo(WorksSummary exitVideo) {
        this.exitVideo = exitVideo;
    }
}
