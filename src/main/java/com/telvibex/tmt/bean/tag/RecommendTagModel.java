package com.telvibex.tmt.bean.tag;

import java.io.Serializable;

/**
 * A recommended tag (topic): its id and description. TagModel adds the rest of a tag.
 */
public class RecommendTagModel implements Serializable {

    private String id;
    private String description;

    public RecommendTagModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
