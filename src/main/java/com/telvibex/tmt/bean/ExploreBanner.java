package com.telvibex.tmt.bean;

import com.telvibex.tmt.bean.work.WorkModel;

import java.io.Serializable;
import java.util.List;

/**
 * Holder of the explore-screen banner beans: ExploreBannerInfo (one banner, type "TAGS" or
 * "ACTIVITY"), ExploreBannerData (the tag or activity a banner opens) and ExploreBannerResponse
 * (the whole answer of a banner request).
 */
public class ExploreBanner {

    public ExploreBanner() {
    }

    /**
     * The tag or activity behind a banner. A composite activity is a duet: sourceVideo is the
     * video to record against, demoVideo shows an example.
     */
    public static class ExploreBannerData implements Serializable {

        private String id;
        private String name;
        private String description;
        private String bigBannerUrl;
        private String type;
        private boolean composite;
        private WorkModel sourceVideo;
        private WorkModel demoVideo;

        public ExploreBannerData() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBigBannerUrl() {
            return bigBannerUrl;
        }

        public void setBigBannerUrl(String bigBannerUrl) {
            this.bigBannerUrl = bigBannerUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isComposite() {
            return composite;
        }

        public void setComposite(boolean composite) {
            this.composite = composite;
        }

        public WorkModel getSourceVideo() {
            return sourceVideo;
        }

        public void setSourceVideo(WorkModel sourceVideo) {
            this.sourceVideo = sourceVideo;
        }

        public WorkModel getDemoVideo() {
            return demoVideo;
        }

        public void setDemoVideo(WorkModel demoVideo) {
            this.demoVideo = demoVideo;
        }
    }

    /**
     * One banner of the explore screen. type is "TAGS" (opens a tag's activity page) or
     * "ACTIVITY" (opens the reward dialog); relativeId is the id of the tag or activity.
     * Banners are cached in the database (DBUtils.saveExploreBannerModel), keyed by id.
     */
    public static class ExploreBannerInfo implements Serializable {

        private String id;
        private String type;
        private String relativeId;
        private float bannerScale;
        private String description;
        private String imgBanner;
        private ExploreBannerData data;

        public ExploreBannerInfo() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRelativeId() {
            return relativeId;
        }

        public void setRelativeId(String relativeId) {
            this.relativeId = relativeId;
        }

        /**
         * Width divided by height of the banner image.
         */
        public float getBannerScale() {
            return bannerScale;
        }

        public void setBannerScale(float bannerScale) {
            this.bannerScale = bannerScale;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImgBanner() {
            return imgBanner;
        }

        public void setImgBanner(String imgBanner) {
            this.imgBanner = imgBanner;
        }

        public ExploreBannerData getData() {
            return data;
        }

        public void setData(ExploreBannerData data) {
            this.data = data;
        }
    }

    /**
     * The whole answer of a banner request, envelope included: code and the banners in data.
     */
    public static class ExploreBannerResponse {

        private String code;
        private List<ExploreBannerInfo> data;

        public ExploreBannerResponse() {
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setData(List<ExploreBannerInfo> data) {
            this.data = data;
        }
    }
}
