/*
 * Checks that SortViewUtil.filledData gives each school name a sortLetter and that sortFromA_Z
 * orders the names by it, from A to Z, with '#' last.
 */
package com.dralatro.sortview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dralatro.bean.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortViewUtilTest {

    @Test
    public void schoolsSortByPinyinInitialThenHash() {
        List<BaseBean> schools = SortViewUtil.filledData(new String[]{
                "清华附中", "101中学", "北京四中", "安徽师大附中", "Zion School", "成都七中"});
        SortViewUtil.sortFromA_Z(schools);

        List<String> order = new ArrayList<>();
        for (BaseBean school : schools) {
            order.add(school.sortLetter + ":" + school.name);
        }
        // The Latin name takes Z from its own first letter. The digit-led name gets '#' and sorts
        // after Z.
        assertEquals("[A:安徽师大附中, B:北京四中, C:成都七中, Q:清华附中, Z:Zion School, #:101中学]",
                order.toString());
    }

    @Test
    public void schoolsUnderHashKeepTheirOrder() {
        List<BaseBean> schools = SortViewUtil.filledData(new String[]{"101中学", "2中", "北京四中"});
        // Both '#' names stay in input order behind the only lettered name at position 0.
        SortViewUtil.sortFromA_Z(schools);
        assertEquals("101中学", schools.get(1).name);
        assertEquals("2中", schools.get(2).name);
    }
}
