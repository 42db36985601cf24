/*
 * Wraps one WorkModel in the public work field, unchanged.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.work.WorkModel;

public class WorkEvent {

    public WorkModel work;

    public WorkEvent(WorkModel worksesModel) {
        work = worksesModel;
    }
}
