/*
 * Lists apps resolved by the PackageManager in a RecyclerView, one row each, with the app's label
 * and icon loaded from its ApplicationInfo.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppsAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's list, which may be null; getItemCount guards
     * against that case.
     */
    List<ResolveInfo> apps = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ShareAppsAdapter(Context context, List<ResolveInfo> appList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.apps = appList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_share_apps_layout, null);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ResolveInfo resolveInfo = apps.get(position);

        // A null entry is skipped, leaving the holder's views as they were.
        if (resolveInfo != null) {
            holder.appName.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()));
            // The icon Drawable is set as the ImageView's background rather than its image
            // content.
            holder.appIcon.setBackground(resolveInfo.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list and the list size otherwise.
        return apps != null && apps.size() > 0 ? apps.size() : 0;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        ImageView appIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both child views are looked up once here, so binding does not search the layout
            // again.
            this.appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            this.appName = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
