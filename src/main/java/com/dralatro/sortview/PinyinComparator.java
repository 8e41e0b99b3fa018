/*
 * Orders beans by sortLetter: equal letters compare as 0, "@" goes before any other letter, "#"
 * after any other letter, and the rest follow String order, so a sorted list runs "@", "A" … "Z",
 * "#".
 */
package com.dralatro.sortview;

import com.dralatro.bean.BaseBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BaseBean> {

    @Override
    public int compare(BaseBean o1, BaseBean o2) {
        if (o1.sortLetter.equals(o2.sortLetter)) {
            return 0;
        } else if (o1.sortLetter.equals("@")
                || o2.sortLetter.equals("#")) {
            return -1;
        } else
            if (o1.sortLetter.equals("#")
                || o2.sortLetter.equals("@")) {
            return 1;
        } else {
            return o1.sortLetter.compareTo(o2.sortLetter);
        }
    }
}
