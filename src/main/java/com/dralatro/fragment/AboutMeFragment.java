/*
 * Shows a profile header with avatar and user name above a vertical list of menu items. The items
 * come from three parallel resource arrays of icons, texts and target class names, read by index.
 * The header follows the login state held by MyApplication. It is filled when the view is created
 * and again through the onLogin, onModify and onExit callbacks. Tapping either header view opens
 * account info or login, depending on that state.
 */
package com.dralatro.fragment;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.adapter.AboutMeItemAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.AboutMeItemData;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AboutMeFragment extends InterflowFragment implements View.OnClickListener {

    ImageView userIcon;
    TextView userName;
    ArrayList<AboutMeItemData> aboutMeDatas;
    RecyclerView mAboutMeRecyclerView;
    AboutMeItemAdapter mItemAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // ask every ancestor to reapply system window insets
        ViewParent viewParent = container.getParent();
        // Starts from the container's parent, so container must be non-null here, and stops once
        // getParent returns null at the top of the hierarchy.
        while (viewParent != null) {
            viewParent.requestFitSystemWindows();
            viewParent = viewParent.getParent();
        }

        View rootView = inflater.inflate(R.layout.fragment_about_me, container, false);

        userIcon = (ImageView) rootView.findViewById(R.id.user_icon);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        userName.setOnClickListener(this);
        userIcon.setOnClickListener(this);

        mAboutMeRecyclerView = (RecyclerView) rootView.findViewById(R.id.about_me_item_list);
        initItem();
        loadUserInfo();

        return rootView;
    }

    private void initItem() {
        aboutMeDatas = new ArrayList<>();
        TypedArray iconArray = getResources().obtainTypedArray(R.array.about_me_item_icons);
        // The icon array sets the item count; the text and class-name arrays are then read with
        // the same indices.
        int iconSize = iconArray.length();
        for (int i = 0; i < iconSize; i++) {
            AboutMeItemData data = new AboutMeItemData();
            data.iconResId = iconArray.getResourceId(i, 0);
            aboutMeDatas.add(i, data);
        }
        // Each TypedArray is recycled as soon as its values are copied into the items.
        iconArray.recycle();

        TypedArray contentArray = getResources().obtainTypedArray(R.array.about_me_item_contents);
        for (int i = 0; i < aboutMeDatas.size(); i++) {
            aboutMeDatas.get(i).content = contentArray.getString(i);
        }

        contentArray.recycle();

        TypedArray intentArray = getResources().obtainTypedArray(R.array.about_me_item_intent);
        for (int i = 0; i < aboutMeDatas.size(); i++) {
            String name = intentArray.getString(i);
            // A name is stored whole only if it has a dot followed by at least one character. For
            // "a.B" the index is 1 and 2 < 3, so it is kept. "B" (index -1) or "a." (index 1, and
            // 2 is not < 2) leaves className unset.
            int classNameIndex = name.lastIndexOf('.');
            if (classNameIndex != -1 && classNameIndex + 1 < name.length())
                aboutMeDatas.get(i).className = name;
        }
        intentArray.recycle();


        mItemAdapter = new AboutMeItemAdapter(getActivity(), aboutMeDatas);
        mAboutMeRecyclerView.setAdapter(mItemAdapter);
        mAboutMeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void loadUserInfo() {
        if (MyApplication.getInstance().isLogin()) {
            // Loads the photo URL while skipping Picasso's memory and network caches, so each load
            // fetches the current photo. RGB_565 uses two bytes per pixel, fit() scales the image
            // to the view, and the default avatar covers both loading and failure.
            Picasso.with(getContext()).load(MyApplication.getInstance().getPhotoUrl()).config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.mipmap.avast_default_big).error(R.mipmap.avast_default_big).fit().into(userIcon);
            userName.setText(MyApplication.getInstance().getUserName());
        } else {
            userIcon.setImageResource(R.mipmap.avast_default_big);
            userName.setText(getString(R.string.no_login));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLogin() {
        loadUserInfo();
    }

    @Override
    public void onModify() {
        loadUserInfo();
    }

    @Override
    public void onExit() {

        // Sets the same logged-out header as loadUserInfo, without checking the login state.
        userIcon.setImageResource(R.mipmap.avast_default_big);
        userName.setText(getString(R.string.no_login));
    }

    @Override
    public void onClick(View v) {
        // Both header views share one action, chosen by the login state at the moment of the tap.
        if (v == userIcon || v == userName) {
            if (MyApplication.getInstance().isLogin()) {
                RedirectUtil.gotoAccountInfo(getContext());
            } else {
                RedirectUtil.gotoLogin(getContext());
            }
        }
    }
}
