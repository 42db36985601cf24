package com.telvibex.tmt.bean.work;

import java.util.List;

/**
 * One page of the nearby works feed. The items are NearbyModels so that they can be cached in the
 * nearby table. last marks the final page.
 */
public class NearbyPage {

    private boolean last = false;
    private List<NearbyModel> content;

    public NearbyPage() {
    }

    public List<NearbyModel> getContent() {
        return content;
    }

    public void setContent(List<NearbyModel> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
