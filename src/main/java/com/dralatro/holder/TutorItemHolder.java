/*
 * Binds one tutor card in a list, with view lookup and binding both chosen by a display mode. The
 * only mode is TUTOR_MIEN. In it, the constructor finds the cover, name, subject badge, play
 * button, description and two counters, and bindTutorInfo fills them from one TutorInfo. Binding
 * also stores that TutorInfo as a tag on the play view and makes this holder its click listener,
 * so onClick can read the record back and pass it to the listener given through
 * setOnPlayTutorMienClickListener. Each setter logs through Timber instead of failing when its
 * view is null.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.callback.OnNeedLoginItemClickListener;
import com.dralatro.data.TutorInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.CourseNavUtil;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class TutorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final String TAG = "TutorHolderTag";
    /**
     * Fixed at construction; it decides both which views are looked up and what bindTutorInfo
     * fills, so a mode without a case leaves every view null and binding does nothing.
     */
    private TutorShowMode tutorShowMode;

    private ImageView tutorCoverView;
    private TextView tutorNameView;
    private ImageView tutorSubjectView;
    private View playTutorMienView;
    private TextView tutorDescribeView;
    private TextView likeNumView;
    private TextView playNumView;

    private OnNeedLoginItemClickListener<TutorInfo> onNeedLoginItemClickListener;

    public TutorItemHolder(View itemView, TutorShowMode tutorShowMode) {
        super(itemView);
        this.tutorShowMode = tutorShowMode;
        switch (tutorShowMode) {
            case TUTOR_MIEN:
                tutorCoverView = (ImageView) itemView.findViewById(R.id.illustration);
                tutorNameView = (TextView) itemView.findViewById(R.id.tutor_name);
                tutorSubjectView = (ImageView) itemView.findViewById(R.id.subject);
                playTutorMienView = itemView.findViewById(R.id.tutor_mien_play);
                tutorDescribeView = (TextView) itemView.findViewById(R.id.tutor_describe);
                likeNumView = (TextView) itemView.findViewById(R.id.like_num);
                playNumView = (TextView) itemView.findViewById(R.id.play_num);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play view is handled, and clicks are ignored until a listener has been set.
        if (v == playTutorMienView) {
            if (onNeedLoginItemClickListener != null) {
                try {
                    // The tag is set in bindTutorInfo under the view's own id; a tag of another
                    // type fails the cast, the exception is caught and the click is dropped.
                    TutorInfo tutorInfo = (TutorInfo) v.getTag(v.getId());
                    onNeedLoginItemClickListener.onNeedLoginItemClick(v, tutorInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads with a loading placeholder, an error image on failure, fit to the view and RGB_565 for
     * half the bitmap memory. An exception thrown while starting the request, such as one caused
     * by a null cover view, falls back to setting the error image directly.
     */
    public void setTutorIllustration(Context context, String url) {
        try {
            Picasso.with(context)
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.plan_icon_small_error)
                    .placeholder(R.mipmap.plan_icon_small_loading)
                    .fit()
                    .into(tutorCoverView);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (tutorCoverView != null) {
                tutorCoverView.setImageResource(R.mipmap.plan_icon_small_error);
            } else {
                Timber.i(TAG + " tutorCoverView is null");
            }
        }
    }

    public void setTutorName(String name) {
        if (tutorNameView != null) {
            tutorNameView.setText(name);
        } else {
            Timber.i(TAG + " tutorNameView is null");
        }
    }

    /**
     * getSubjectBg maps the name to a drawable, so subjectName must not be null.
     */
    public void setTutorSubject(String subjectName) {
        if (tutorSubjectView != null) {
            tutorSubjectView.setImageResource(getSubjectBg(subjectName));
        } else {
            Timber.i(TAG + " tutorSubjectView is null");
        }
    }

    public void setTutorDescribe(String tutorDescribe) {
        if (tutorDescribeView != null) {
            tutorDescribeView.setText(tutorDescribe);
        } else {
            Timber.i(TAG + " tutorDescribeView is null");
        }
    }

    /**
     * Concatenating with an empty string turns the int into text; passing the int itself to
     * setText would be read as a string resource id.
     */
    public void setLikeNum(int likeNum) {
        if (likeNumView != null) {
            likeNumView.setText(likeNum + "");
        } else {
            Timber.i(TAG + " likeNumView is null");
        }
    }

    public void setViewsNum(String viewNum) {
        if (playNumView != null) {
            playNumView.setText(viewNum);
        } else {
            Timber.i(TAG + " playNumView is null");
        }
    }

    /**
     * The listener is kept only if the play view exists. It is called from onClick rather than
     * attached directly, because bindTutorInfo makes this holder the view's click listener.
     */
    public void setOnPlayTutorMienClickListener(OnNeedLoginItemClickListener
                                                        onNeedLoginItemClickListener) {
        if (playTutorMienView != null) {
            this.onNeedLoginItemClickListener = onNeedLoginItemClickListener;
        } else {
            Timber.i(TAG + " playTutorMienView is null");
        }
    }

    /**
     * Call order with the listener setter does not matter, since onClick reads the listener at
     * click time. Each call replaces the play view's tag, so a recycled holder reports the tutor
     * it now shows.
     */
    public void bindTutorInfo(Context context, TutorInfo tutorInfo) {
        switch (tutorShowMode) {
            case TUTOR_MIEN:
                setTutorIllustration(context, tutorInfo.avatar);
                setTutorName(tutorInfo.tutorName);
                setTutorSubject(CourseNavUtil.getSubName(tutorInfo.subjectId));
                setTutorDescribe(tutorInfo.description);
                setLikeNum(tutorInfo.likes);
                setViewsNum(context.getString(R.string.play_number, tutorInfo.views));
                if (playTutorMienView != null) {
                    playTutorMienView.setTag(playTutorMienView.getId(), tutorInfo);
                    playTutorMienView.setOnClickListener(this);
                } else {
                    Timber.i(TAG + " playTutorMienView is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nine known subject names each map to their own background, and any other name gets the
     * fallback. A null name throws NullPointerException, because a switch on a String calls
     * hashCode.
     */
    private int getSubjectBg(String subjectName) {
        switch (subjectName) {
            case "语文":
                return R.mipmap.subject_bg_yw;
            case "数学":
                return R.mipmap.subject_bg_sx;
            case "英语":
                return R.mipmap.subject_bg_yy;
            case "物理":
                return R.mipmap.subject_bg_wl;
            case "化学":
                return R.mipmap.subject_bg_hx;
            case "生物":
                return R.mipmap.subject_bg_sw;
            case "历史":
                return R.mipmap.subject_bg_ls;
            case "地理":
                return R.mipmap.subject_bg_dl;
            case "政治":
                return R.mipmap.subject_bg_zz;
            default:
                return R.mipmap.subject_bg_qt;
        }
    }


    /**
     * A new mode needs a case in both the constructor and bindTutorInfo, or its holders stay
     * unbound.
     */
    public enum TutorShowMode {
        TUTOR_MIEN,
    }
}
