/*
 * Nests the channel list two levels deep to match the config's shape, so it is read as
 * getPage().getList().
 */
package com.telvibex.tmt.bean.categorymodel;

import java.util.List;

/**
 * The "user_channel" config: {"page": {"list": [channels]}}.
 */
public class PageModel {

    /**
     * Null until setPage is called, so getPage().getList() throws NullPointerException on an
     * unfilled model.
     */
    private Page page;

    public PageModel() {
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static class Page {

        private List<CategoryModel> list;

        public Page() {
        }

        public List<CategoryModel> getList() {
            return list;
        }

        public void setList(List<CategoryModel> list) {
            this.list = list;
        }
    }
}
