package com.telvibex.tmt.bean.tag;

import java.util.List;

/**
 * One page of tags (tag search, recommended tags). last marks the final page.
 */
public class TagPage {

    private boolean last = false;
    private List<TagModel> content;

    public TagPage() {
    }

    public List<TagModel> getContent() {
        return content;
    }

    public void setContent(List<TagModel> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
