/*
 * Delivers a list of WorkModel items with the screen type, request code and page number of the
 * request; the constructor takes the list first, unlike the field order.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.work.WorkModel;

import java.util.List;

public class WorkListEvent {

    public int requestScreenType;
    public int requestCode;
    public List<WorkModel> workModels;
    public int currentPage;

    public WorkListEvent(List<WorkModel> workModels, int requestScreenType, int requestCode, int currentPage) {
        this.requestScreenType = requestScreenType;
        this.requestCode = requestCode;
        this.workModels = workModels;
        this.currentPage = currentPage;
    }
}
