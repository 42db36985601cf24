/*
 * Plain mutable pair of two int ids, set in the constructor and changeable later through setters
 * whose names carry an m prefix that the fields lack.
 */
package com.telvibex.tmt.shortvideo.bean;

public class ResourceDesc {
    private int resourceId;
    private int descId;

    public ResourceDesc(int mResourceId, int mDescID) {
        this.resourceId = mResourceId;
        this.descId = mDescID;
    }

    public int getmResourceId() {
        return resourceId;
    }

    public int getmDescID() {
        return descId;
    }

    public void setmResourceId(int mResourceId) {
        this.resourceId = mResourceId;
    }

    public void setmDescID(int mDescID) {
        this.descId = mDescID;
    }
}
