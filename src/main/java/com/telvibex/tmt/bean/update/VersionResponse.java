package com.telvibex.tmt.bean.update;

/**
 * The whole answer of the app-update request, envelope included: code and the version in data.
 */
public class VersionResponse {

    private String code;
    private VersionModel data;

    public VersionResponse() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public VersionModel getData() {
        return data;
    }

    public void setData(VersionModel data) {
        this.data = data;
    }
}
