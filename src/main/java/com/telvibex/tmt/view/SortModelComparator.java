package com.telvibex.tmt.view;

import com.telvibex.tmt.activity.other.CitySortAdapter;

import java.util.Comparator;

/**
 * Orders country entries by sort letter, A to Z, with "#" (and entries without a letter) last.
 */
public class SortModelComparator implements Comparator<CitySortAdapter.CityItem> {

    @Override
    public int compare(CitySortAdapter.CityItem o1, CitySortAdapter.CityItem o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    static int compareLetters(String a, String b) {
        boolean aLast = a == null || a.length() == 0 || "#".equals(a);
        boolean bLast = b == null || b.length() == 0 || "#".equals(b);
        if (aLast || bLast) {
            return aLast == bLast ? 0 : (aLast ? 1 : -1);
        }
        return a.compareTo(b);
    }
}
