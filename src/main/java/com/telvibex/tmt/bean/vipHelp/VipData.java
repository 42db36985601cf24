package com.telvibex.tmt.bean.vipHelp;

import java.util.List;

/**
 * The VIP help page (sysconfig "vip_ermission_description"): a title, a description and the
 * privileges in arrayData.
 */
public class VipData {

    private String title;
    private String desc;
    private List<VipInfo> arrayData;

    public VipData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<VipInfo> getArrayData() {
        return arrayData;
    }

    public void setArrayData(List<VipInfo> arrayData) {
        this.arrayData = arrayData;
    }
}
