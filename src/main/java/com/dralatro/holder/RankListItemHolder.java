/*
 * Binds one row of a ranking list: rank number, avatar, name, study time and a praise counter that
 * also works as a toggle button. The constructor looks up all five child views once. It tags both
 * the row and the praise view with this holder under their own view ids, so a shared click
 * listener can get the holder back from whichever view was clicked. The setters are independent
 * and can be called in any order when a row is bound.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;
import com.squareup.picasso.Picasso;

public class RankListItemHolder extends RecyclerView.ViewHolder{
    /**
     * Public so an outside click listener can compare v.getId() against these ids and then read
     * the holder with v.getTag(v.getId()).
     */
    public final static int GIVE_PRAISE_VIEW_ID = R.id.give_praise;
    public final static int MY_RANKING_ITEM_LAYOUT_ID = R.id.my_ranking;
    public final static int RANKING_ITEM_LAYOUT_ID = R.id.ranking_item_layout;

    protected TextView rankingNumber;
    protected ImageView userIcon;
    protected TextView userName;
    protected TextView studyTime;
    protected TextView givePraise;

    public RankListItemHolder(View itemView) {
        super(itemView);
        rankingNumber = (TextView) itemView.findViewById(R.id.ranking_number);
        userIcon = (ImageView) itemView.findViewById(R.id.user_icon);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        studyTime = (TextView) itemView.findViewById(R.id.user_study_time);
        givePraise = (TextView) itemView.findViewById(R.id.give_praise);
        // The tag is keyed by the view's own id, so getTag(givePraise.getId()) on the clicked view
        // returns this holder; setTag(int, Object) requires the key to be a resource id.
        givePraise.setTag(givePraise.getId(), this);
        itemView.setTag(itemView.getId(), this);
    }

    public void setRankingNumber(Context context, int ranking) {
        // Ranks of 3 and below get the highlight colour, and so do 0 and negative values; for
        // example, 3 is highlighted and 4 uses the ordinary colour.
        if (ranking <= 3) {
            rankingNumber.setTextColor(context.getResources().getColor(R.color.ranking_excellent));
        } else {
            rankingNumber.setTextColor(context.getResources().getColor(R.color.ranking_other));
        }
        rankingNumber.setText(context.getString(R.string.ranking_number, ranking));
    }


    public void setRankingNumberVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the number's space, so the rest of the row does not
        // shift when the rank is hidden.
        rankingNumber.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setUserIconUrl(Context context, String userIconUrl) {
        // A null or empty URL skips the network load and shows the default avatar. Otherwise that
        // same default is the placeholder while loading and the fallback on error. RGB_565 stores
        // 2 bytes per pixel with no alpha, half of ARGB_8888.
        if (userIconUrl != null && !userIconUrl.isEmpty()) {
            Picasso.with(context)
                    .load(userIconUrl)
                    .placeholder(R.mipmap.avast_default_small)
                    .error(R.mipmap.avast_default_small)
                    .config(Bitmap.Config.RGB_565)
                    .into(userIcon);
        } else {
            Picasso.with(context).load(R.mipmap.avast_default_small)
                    .config(Bitmap.Config.RGB_565)
                    .into(userIcon);
        }
    }

    public void setUserName(String userName) {
        this.userName.setText(userName);
    }

    public void setStudyTime(Context context, long studyTime) {
        // The same studyTime value goes to both TimeUtil helpers, and their results fill the two
        // arguments of study_time_format.
        this.studyTime.setText(context.getString(R.string.study_time_format,
                TimeUtil.getTimeHourTotalWithSeconds(studyTime),
                TimeUtil.getTimeMinuteWithSeconds(studyTime)));
    }

    public void setGivePraiseNum(Context context, int givePraiseNum) {
        this.givePraise.setText(context.getString(R.string.give_praise_number, givePraiseNum));
    }

    public void setIsGivenPraise(boolean isGivenPraise) {
        // Praise state is carried by the selected flag, which a state-list background or text
        // colour can react to; the enabled flag is set separately.
        this.givePraise.setSelected(isGivenPraise);
    }

    public void setGivePraiseEnable(boolean isGivePraiseEnable) {
        givePraise.setEnabled(isGivePraiseEnable);
    }

    public void setOnGivePraiseClickListener(View.OnClickListener onGivePraiseClickListener) {
        givePraise.setOnClickListener(onGivePraiseClickListener);
    }

}
