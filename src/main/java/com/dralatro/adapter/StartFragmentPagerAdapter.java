package com.dralatro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The guide pages of the first start, over the given fragments in list order.
 */
public class StartFragmentPagerAdapter extends MainFragmentAdapter {

    public StartFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
