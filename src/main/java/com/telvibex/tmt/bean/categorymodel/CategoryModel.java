package com.telvibex.tmt.bean.categorymodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A home-screen channel (tab) from the "user_channel" config: id, name and code. It is stored in
 * the database (DBUtils.saveUserChannel): _id is the row key (-1 lets the database assign it),
 * selected is 1 for a chosen channel, 0 otherwise, and sort is its position.
 */
public class CategoryModel implements Serializable {

    private long _id;
    private long id;
    private String name;
    private String code;
    private int selected;
    private int sort;

    public CategoryModel() {
    }

    /**
     * Hidden from fastjson, which would read set_id as the setter of "id".
     */
    @JSONField(serialize = false, deserialize = false)
    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
