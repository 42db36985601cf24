/*
 * Pairs a title string with a list of works; both fields start null, and the setters store the
 * references as given.
 */
package com.telvibex.tmt.bean.exit;

import com.telvibex.tmt.bean.work.WorkModel;

import java.util.List;

/**
 * The videos offered in the exit dialog, under a title.
 */
public class WorksSummary {

    private String title;
    /**
     * getWorksList returns this same list object, so edits made through it change this summary.
     */
    private List<WorkModel> worksList;

    public WorksSummary() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WorkModel> getWorksList() {
        return worksList;
    }

    public void setWorksList(List<WorkModel> worksList) {
        this.worksList = worksList;
    }
}
