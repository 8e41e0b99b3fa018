/*
 * Lazy loading for fragments in a pager. Subclasses queue request tags with addLoadRequestTag and
 * receive each one in onLoadDataByRequestTag. This happens when the fragment becomes visible with
 * its view created and any parent fragment visible, or when loadDataByAddedRequestTag is called.
 * New tags wait in loadRequestCacheSet and move to loadRequestSet at the start of a pass; because
 * both are sets, a tag queued twice runs once.
 */
package com.dralatro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;

import timber.log.Timber;

public class BaseFragment extends Fragment {

    private HashSet<String> loadRequestSet = new HashSet<>();//记录待执行的延时加载请求
    private HashSet<String> loadRequestCacheSet = new HashSet<>();//记录添加的加载请求缓存集合

    private boolean isLoadAfterCreateView = false;//true, 标志加载数据在视图被创建后进行

    /*
    * lazy load
    * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // If the view is not built yet, the load waits for onActivityCreated through
        // isLoadAfterCreateView.
        if (isVisibleToUser) {
            if (getView() == null) {
                isLoadAfterCreateView = true;
            } else {
                isLoadAfterCreateView = false;

                if (isParentFragmentVisible())
                    onLoadData(1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A placeholder view that shows this fragment's toString().
        View root = inflater.inflate(R.layout.fragment_base, container, false);
        TextView message = (TextView) root.findViewById(R.id.message);
        message.setText(toString());
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isLoadAfterCreateView && isParentFragmentVisible()) {
            isLoadAfterCreateView = false;
            onLoadData(1);
        }
    }

    /**
     * comboNumber is the number of passes, raised to at least 1; every caller passes 1. Each tag
     * is removed before its handler runs. Tags queued by a handler land in the cache set and wait
     * for the next pass or call.
     */
    private void onLoadData(int comboNumber) {

        if (comboNumber < 1) {
            comboNumber = 1;
        }

        while (comboNumber-- > 0) {
            loadRequestSet.addAll(loadRequestCacheSet);
            loadRequestCacheSet.clear();

            Iterator<String> ite = loadRequestSet.iterator();
            while (ite.hasNext()) {
                try {
                    String requestTag = ite.next();
                    Timber.v("---lazy load request perform:" + requestTag);
                    ite.remove();
                    onLoadDataByRequestTag(requestTag);
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                    ite = loadRequestSet.iterator();
                }
            }
        }

    }

    protected void onLoadDataByRequestTag(String requestTag) {

    }


    /*
    * data load actively
    * */
    protected final void loadDataByAddedRequestTag() {
        onLoadData(1);
    }

    protected void addLoadRequestTag(String requestTag) {
        Timber.v("---lazy load request added:" + requestTag);
        loadRequestCacheSet.add(requestTag);
    }

    /**
     * With no parent fragment this returns true. A hidden parent also clears this fragment's own
     * hint through setUserVisibleHint(false), which does not trigger a load.
     */
    private boolean isParentFragmentVisible() {
        Fragment parent = getParentFragment();

        if (parent != null) {
            boolean isParentVisible = parent.getUserVisibleHint();
            if (!isParentVisible) {
                setUserVisibleHint(false);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        loadRequestSet.clear();
        loadRequestCacheSet.clear();
    }


}
