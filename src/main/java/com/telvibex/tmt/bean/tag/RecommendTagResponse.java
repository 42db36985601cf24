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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<RecommendTagModel> getData() {
        return data;
    }

    public void setData(List<RecommendTagModel> data) {
        this.data = data;
    }
}
