/*
 * Shows the third guide page by inflating its layout; it has no behaviour of its own.
 */
package com.dralatro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.publictutorsplanpush.R;

/**
 * Guide page 3 of 4, shown on the first start.
 */
public class GuideFragment3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager adds the view itself, so it is not attached to the container here.
        return inflater.inflate(R.layout.fragment_guide3, container, false);
    }
}
