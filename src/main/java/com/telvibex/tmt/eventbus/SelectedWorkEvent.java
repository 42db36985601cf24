/*
 * Wraps a single WorkModel reference; the constructor assigns it without copying.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.work.WorkModel;

public class SelectedWorkEvent {

    public WorkModel workModel;

    public SelectedWorkEvent(WorkModel workModel) {
        this.workModel = workModel;
    }
}
