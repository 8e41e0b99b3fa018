package com.dralatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.publictutorsplanpush.MainActivity;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.FirstStartUtil;

/**
 * The last guide page. Its button ends the guide for good: the first-start flag is cleared,
 * MainActivity opens and the start screen finishes.
 */
public class GuideFragment4 extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide4, container, false);
        root.findViewById(R.id.guide_enter).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        FirstStartUtil.setFirstStartFlag(getActivity(), false);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
