package com.telvibex.tmt.bean.work;

import java.util.List;

/**
 * One page of the explore feed. Explore pages have no last flag: the next page is asked for with
 * key and point, and an empty page ends the list.
 */
public class PageCursor {

    private String key;
    private long point;
    private ExplorePage page;

    public PageCursor() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public ExplorePage getPage() {
        return page;
    }

    public void setPage(ExplorePage page) {
        this.page = page;
    }

    /**
     * The works of an explore page, as ExploreModels so that they can be cached in the explore
     * table.
     */
    public static class ExplorePage {

        private List<ExploreModel> content;

        public ExplorePage() {
        }

        public List<ExploreModel> getContent() {
            return content;
        }

        public void setContent(List<ExploreModel> content) {
            this.content = content;
        }
    }
}
