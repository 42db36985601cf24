package com.telvibex.tmt.bean.tag;

import java.util.List;

/**
 * The whole answer of a recommended-tags request, envelope included: code and the tags in data.
 */
public class RecommendTagResponse {

    private String code;
    private List<RecommendTagModel> data;

    public RecommendTagResponse() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<RecommendTagModel> data) {
        this.data = data;
    }
}
