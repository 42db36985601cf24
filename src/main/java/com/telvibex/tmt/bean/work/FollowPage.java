package com.telvibex.tmt.bean.work;

import java.util.List;

/**
 * One page of the followed users' works feed. The items are FollowModels so that they can be cached in the
 * follow table. last marks the final page.
 */
public class FollowPage {

    private boolean last = false;
    private List<FollowModel> content;

    public FollowPage() {
    }

    public List<FollowModel> getContent() {
        return content;
    }

    public void setContent(List<FollowModel> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
