package com.telvibex.tmt.bean.work;

import java.util.List;

/**
 * One page of works (profile, liked, tag and music lists). last marks the final page.
 */
public class WorkPage {

    private boolean last = false;
    private List<WorkModel> content;

    public WorkPage() {
    }

    public List<WorkModel> getContent() {
        return content;
    }

    public void setContent(List<WorkModel> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
