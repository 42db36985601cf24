/*
 * Serializable bundle of two string-to-string maps that video-edit screens pass around. The
 * constructor and setters store the given maps by reference without copying, so the getters return
 * those same objects.
 */
package com.telvibex.tmt.shortvideo.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Function: 视频编辑传递的资源包
 */
public class EditBundleModel implements Serializable {
    public Map<String, String> getMotionTypeMap() {
        return motionTypeMap;
    }

    public void setMotionTypeMap(Map<String, String> mMotionTypeMap) {
        this.motionTypeMap = mMotionTypeMap;
    }

    /*
    * 动态水印Map类型
    * */
    private Map<String,String> motionTypeMap;

    /*
    * 贴纸名称
    * */
    private Map<String,String> pasterNameMap;

    public EditBundleModel(){

    }
    /**
     * Either argument may be null, and the getters then return null until a setter assigns a map.
     */
    public EditBundleModel(Map<String,String> mMotionTypeMap,Map<String,String> mPasterNameMap){
        motionTypeMap = mMotionTypeMap;
        pasterNameMap = mPasterNameMap;
    }

    public Map<String, String> getPasterNameMap() {
        return pasterNameMap;
    }

    public void setPasterNameMap(Map<String, String> mPasterNameMap) {
        this.pasterNameMap = mPasterNameMap;
    }


}
