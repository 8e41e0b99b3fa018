/*
 * Shows an array of VideoInfo as a numbered catalog list and reports row clicks to an
 * onAdapterItemClickListener. setVideoInfos replaces the array and sets the mode. In VIDEOMODE,
 * rows whose isSelected flag is set are drawn highlighted; COURSEMODE never highlights. A click
 * asks the listener and, if it accepts, marks that video selected; setSelectedVideoInfo then
 * clears the flag on every other video and redraws.
 */
package com.dralatro.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.app.MyApplication;
import com.dralatro.data.VideoInfo;
import com.dralatro.publictutorsplanpush.R;

public class VideoCatalogAdapter extends RecyclerView.Adapter<VideoCatalogAdapter.MyViewHolder> {

    private final LayoutInflater inflater;

    static class  MyViewHolder extends RecyclerView.ViewHolder {

        View convertView;
        ImageView ivVideoPlay;
        TextView tvVideoOrder;
        TextView tvVideoName;
        TextView tvCoursechapterTrylook;

        MyViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            ivVideoPlay = (ImageView) itemView.findViewById(R.id.iv_course_play);
            tvVideoOrder = (TextView)itemView.findViewById(R.id.tv_course_order);
            tvVideoName = (TextView)itemView.findViewById(R.id.tv_course_name);
            tvCoursechapterTrylook = (TextView) itemView.findViewById(R.id.tv_planchapter_trylook);
        }
    }

    private final Activity activity;
    private onAdapterItemClickListener listener;

    private VideoInfo[] mVideoInfos;

    public VideoCatalogAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnAdapterItemClickListener(onAdapterItemClickListener listener) {
        this.listener = listener;
    }

    public void setVideoInfos(VideoInfo[] infos, int mode) {
        mVideoInfos = infos;
        curMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Requires setVideoInfos to have been called with a non-null array; entries with the same
     * videoId as selectedInfo keep their flag unchanged, and all others are cleared.
     */
    public void setSelectedVideoInfo(VideoInfo selectedInfo) {
        // 重置选择标志
        for (int i = 0, len = mVideoInfos.length; i < len; i++) {
            if (mVideoInfos[i].videoId != selectedInfo.videoId) {
                mVideoInfos[i].isSelected = false;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Values for curMode passed to setVideoInfos; only VIDEOMODE turns on selection highlighting.
     */
    public final int COURSEMODE = 0;
    public final int VIDEOMODE = 1;

    private int curMode;

    public interface onAdapterItemClickListener {
        /**
         * Returning true lets the adapter mark the clicked video as selected.
         */
        boolean onItemSelected(int position, VideoInfo videoInfo);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_video_catalog_list, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final VideoInfo videoInfo = mVideoInfos[holder.getAdapterPosition()];
        if (videoInfo != null) {
            // The order text is position + 1 formatted through a string resource, so the first row
            // shows 1.
            holder.tvVideoOrder.setText(activity.getString(R.string.string_video_order,position+1));
            holder.tvVideoName.setText(videoInfo.videoName);
            // The try-look label appears only on the first row, and only when the app's current
            // course has joinStatus 0.
            holder.tvCoursechapterTrylook.setVisibility((MyApplication.getInstance().mCurCourseInfo.joinStatus == 0 && position == 0)?View.VISIBLE:View.GONE);
            if (curMode == VIDEOMODE && videoInfo.isSelected) {
                holder.tvVideoOrder.setSelected(true);
                holder.tvVideoName.setSelected(true);
                holder.ivVideoPlay.setSelected(true);
            } else {
                holder.tvVideoOrder.setSelected(false);
                holder.tvVideoName.setSelected(false);
                holder.ivVideoPlay.setSelected(false);
            }
        }
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isItemClickSuccess = false;
                if (listener != null) {
                    isItemClickSuccess = listener.onItemSelected(holder.getAdapterPosition(), videoInfo);
                }
                // The flag is set only when the row was not already highlighted and the listener
                // accepted; nothing is notified here, so the highlight appears on the next bind.
                if (!holder.ivVideoPlay.isSelected() && isItemClickSuccess) {
                    videoInfo.isSelected = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero for a null or empty array.
        return mVideoInfos !=null && mVideoInfos.length > 0?mVideoInfos.length:0;
    }
}
