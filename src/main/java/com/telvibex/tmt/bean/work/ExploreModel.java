package com.telvibex.tmt.bean.work;

/**
 * A work of the explore feed. It adds nothing to WorkModel; the own class gives the explore feed its own
 * cache table (see DBUtils.saveWorks / getExploreWorks).
 */
public class ExploreModel extends WorkModel {

    public ExploreModel() {
    }
}
