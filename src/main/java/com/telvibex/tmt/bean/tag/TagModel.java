package com.telvibex.tmt.bean.tag;

import com.telvibex.tmt.bean.work.WorkModel;

import java.util.List;

/**
 * A tag (topic) as search and recommendation send it: name, banner, number of works and a few
 * preview works. A tag with a bigBannerUrl opens as an activity page.
 */
public class TagModel extends RecommendTagModel {

    private String name;
    private String bigBannerUrl;
    private int workses;
    private List<WorkModel> previewworkses;

    public TagModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigBannerUrl() {
        return bigBannerUrl;
    }

    public void setBigBannerUrl(String bigBannerUrl) {
        this.bigBannerUrl = bigBannerUrl;
    }

    public int getWorkses() {
        return workses;
    }

    public void setWorkses(int workses) {
        this.workses = workses;
    }

    public List<WorkModel> getPreviewworkses() {
        return previewworkses;
    }

    public void setPreviewworkses(List<WorkModel> previewworkses) {
        this.previewworkses = previewworkses;
    }
}
