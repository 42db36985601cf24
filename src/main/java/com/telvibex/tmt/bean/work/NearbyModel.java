package com.telvibex.tmt.bean.work;

/**
 * A work of the nearby feed. It adds nothing to WorkModel; the own class gives the nearby feed its own
 * cache table (see DBUtils.saveWorks / getNearbyWorks).
 */
public class NearbyModel extends WorkModel {

    public NearbyModel() {
    }
}
