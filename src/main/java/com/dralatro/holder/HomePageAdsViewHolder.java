/*
 * Binds an auto-playing ad pager and its page-indicator view in one list row, and keeps the two in
 * step both ways. When the pager reports a page change, the indicator moves to that page. A touch
 * on the indicator jumps the pager to that page and restarts automatic play. Once an adapter is
 * attached, each change notification from it resets the pager's offscreen limit and the
 * indicator's count to the adapter's count. start and stop come from ItemController and let the
 * list switch automatic play on and off.
 */
package com.dralatro.holder;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralatro.adapter.CycleViewPagerAdapter;
import com.dralatro.callback.ItemController;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.widget.CyclePlayViewPager;
import com.dralatro.widget.PagerSelectorView;

public class HomePageAdsViewHolder extends RecyclerView.ViewHolder implements
        PagerSelectorView.OnItemTouchedListener, ViewPager.OnPageChangeListener, ItemController {

    private CyclePlayViewPager cyclePlayViewPager;

    private PagerSelectorView pagerSelectorView;

    public HomePageAdsViewHolder(View itemView) {
        super(itemView);
        cyclePlayViewPager = (CyclePlayViewPager) itemView.findViewById(R.id.cyclePlayViewPager);
        pagerSelectorView = (PagerSelectorView) itemView.findViewById(R.id.pager_selector_view);
        // Either view may be missing from the layout, so each method below checks for null before
        // using it.
        if (cyclePlayViewPager != null) {
            cyclePlayViewPager.addOnPageChangeListener(this);
        }
        if (pagerSelectorView != null) {
            pagerSelectorView.setOnItemTouchedListener(this);
        }
    }

    @Override
    public void onItemSelectedByTouch(int position) {
        if (cyclePlayViewPager != null) {
            // false jumps to the page without the slide animation, and stopPlay followed by
            // startPlay restarts automatic play after the user's choice.
            cyclePlayViewPager.setCurrentItem(position, false);
            cyclePlayViewPager.stopPlay();
            cyclePlayViewPager.startPlay();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (pagerSelectorView != null) {
            pagerSelectorView.setCurrentPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps both counts equal to the adapter's: with 5 ads the pager keeps all 5 pages alive and
     * the indicator draws 5 marks.
     */
    DataSetObserver adsChangeObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (cyclePlayViewPager != null) {
                PagerAdapter adapter = cyclePlayViewPager.getAdapter();
                if (adapter != null) {
                    setAdsPageOffscreenPageLimit(adapter.getCount());
                    setAdsSelectorCount(adapter.getCount());
                }
            }
        }
    };

    public void setAdsPagerAdapter(CycleViewPagerAdapter adapter) {
        if (cyclePlayViewPager != null) {
            // The observer is registered only when the pager exists. It fires only on the
            // adapter's next change notification, so this call does not set the offscreen limit or
            // the indicator count.
            cyclePlayViewPager.setAdapter(adapter);
            adapter.registerDataSetObserver(adsChangeObserver);
        }
    }

    public void setAdsPageOffscreenPageLimit(int limit) {
        if (cyclePlayViewPager != null) {
            cyclePlayViewPager.setOffscreenPageLimit(limit);
        }
    }

    public void setAdsSelectorCount(int count) {
        if (pagerSelectorView != null) {
            pagerSelectorView.setCount(count);
            pagerSelectorView.invalidate();
        }
    }


    @Override
    public void stop() {
        if (cyclePlayViewPager != null) {
            cyclePlayViewPager.stopPlay();
        }
    }

    @Override
    public void start() {
        if (cyclePlayViewPager != null) {
            cyclePlayViewPager.startPlay();
        }
    }
}
