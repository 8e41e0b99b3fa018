/*
 * Feeds a RecyclerView with CommentInfo rows. Each row shows a user name, a text, a formatted time
 * and five star images. Callers replace the list with setCommentInfos or append to it with
 * addCommentInfos, and both refresh the whole list through notifyDataSetChanged.
 * onCreateViewHolder inflates the row layout, and the holder looks up its child views once.
 * onBindViewHolder then fills those views from the CommentInfo at the holder's position and hands
 * the score to showScore to mark the stars.
 */
package com.dralatro.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.data.CommentInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.TypeGenreUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoEvaluationAdapter extends RecyclerView.Adapter<VideoEvaluationAdapter.MyViewHolder> {

    /**
     * Starts empty, so addCommentInfos and getItemCount work before any set call. After
     * setCommentInfos it is the caller's own list.
     */
    private List<CommentInfo> mCommentInfos;
    private Activity mActivity;
    private LayoutInflater inflater;

    public VideoEvaluationAdapter(Activity mContext) {
        this.mActivity = mContext;
        inflater = LayoutInflater.from(mContext);
        mCommentInfos = new ArrayList<>();
    }

    /**
     * The old list is emptied in place before the field is replaced, so a list obtained earlier
     * from getCommentInfos becomes empty, unless it is the list passed in. The adapter then holds
     * the caller's own list rather than a copy. Passing null gives no rows.
     */
    public void setCommentInfos(ArrayList<CommentInfo> commentInfos){
        if (mCommentInfos != commentInfos) {
            mCommentInfos.clear();
        }
        mCommentInfos = commentInfos != null ? commentInfos : new ArrayList<CommentInfo>();
        notifyDataSetChanged();
    }

    /**
     * Appends each element in order into the held list. After setCommentInfos, that held list is
     * the one the caller passed in, so it grows too. Null or empty input adds nothing but still
     * triggers a full refresh.
     */
    public void  addCommentInfos(ArrayList<CommentInfo> commentInfos){
        if(commentInfos != null && commentInfos.size() > 0){
            for(int i =0; i < commentInfos.size(); i++){
                mCommentInfos.add(commentInfos.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public List<CommentInfo> getCommentInfos(){
        return mCommentInfos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_video_evalution, parent, false);
        MyViewHolder holder = new MyViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The row is read at the holder's current adapter position, not at the position parameter.
        CommentInfo commentInfo = mCommentInfos.get(holder.getAdapterPosition());
        holder.tvUserName.setText(commentInfo.userName);
        if(TextUtils.isEmpty(commentInfo.comment)) {
            // No written comment: show a text derived from the score instead
            String strtip = TypeGenreUtil.getPointString(mActivity, commentInfo.score);
            holder.tvContent.setText(strtip);
        } else {
            holder.tvContent.setText(commentInfo.comment);
        }
        // The time is passed as stored in CommentInfo, and TimeUtil.getDateTime produces the
        // displayed string.
        holder.tvTime.setText(TimeUtil.getDateTime(commentInfo.time));
        // The star views are in left-to-right field order, so index i is star i+1.
        ImageView[] views = new ImageView[]{ holder.iv_user_evalution_star1, holder.iv_user_evalution_star2, holder.iv_user_evalution_star3, holder.iv_user_evalution_star4, holder.iv_user_evalution_star5 };
        showScore(views, commentInfo.score);
    }

    /**
     * Selects the first score stars and clears the rest. With score 3, indexes 0 to 2 are selected
     * and 3 to 4 are cleared. A score of 0 or less clears all five, and a score above 5 selects
     * all five. Clearing on every bind matters because holders are reused and would otherwise keep
     * stars from an earlier row.
     */
    private void showScore(ImageView[] views, int score) {
        for (int i = 0; i < views.length; i++) {
            if (i < score) {
                if (!views[i].isSelected()){
                    views[i].setSelected(true);
                }
            } else {
                views[i].setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mCommentInfos != null && mCommentInfos.size() > 0 ? mCommentInfos.size() : 0);
    }

    /**
     * Caches a row's child views when it is inflated, so binding does no lookups. convertView is
     * the same view as itemView, so the star lookups search the same row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        final View convertView;
        final TextView tvUserName;
        final TextView tvContent;
        final TextView tvTime;
        final ImageView iv_user_evalution_star1;
        final ImageView iv_user_evalution_star2;
        final ImageView iv_user_evalution_star3;
        final ImageView iv_user_evalution_star4;
        final ImageView iv_user_evalution_star5;

        MyViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_evaluation_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            iv_user_evalution_star1 = (ImageView) convertView.findViewById(R.id.iv_user_evalution_star1);
            iv_user_evalution_star2 = (ImageView) convertView.findViewById(R.id.iv_user_evalution_star2);
            iv_user_evalution_star3 = (ImageView) convertView.findViewById(R.id.iv_user_evalution_star3);
            iv_user_evalution_star4 = (ImageView) convertView.findViewById(R.id.iv_user_evalution_star4);
            iv_user_evalution_star5 = (ImageView) convertView.findViewById(R.id.iv_user_evalution_star5);
        }
    }
}
