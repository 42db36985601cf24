package com.telvibex.tmt.view;

import com.telvibex.tmt.activity.other.IndiaProvenceSortAdapter;

import java.util.Comparator;

/**
 * Orders provinces by sort letter, A to Z, with "#" (and entries without a letter) last.
 */
public class PinyinComparator implements Comparator<IndiaProvenceSortAdapter.IndiaProvence> {

    @Override
    public int compare(IndiaProvenceSortAdapter.IndiaProvence o1, IndiaProvenceSortAdapter.IndiaProvence o2) {
        return SortModelComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
