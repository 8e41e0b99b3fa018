/*
 * Binds the header of a user page: the user's name, a praise count, and a praise button with a
 * prompt line. The constructor looks up the four views once. The setters change text, enabled
 * state and visibility independently, and the caller attaches its own click handler to the button.
 */
package com.dralatro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class UserPageUserInfoHolder extends RecyclerView.ViewHolder{
    private TextView userNameView;
    private TextView givePraiseNum;
    private View givePraiseBtn;
    private TextView givePraisePrompt;

    public UserPageUserInfoHolder(View itemView) {
        super(itemView);
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
        givePraiseNum = (TextView) itemView.findViewById(R.id.give_praise_num);
        givePraiseBtn = itemView.findViewById(R.id.give_praise_btn);
        givePraisePrompt = (TextView) itemView.findViewById(R.id.give_praise_prompt);
    }

    /**
     * The prompt text is switched together with the enabled state so the two always match; both
     * strings come from resources.
     */
    public void setGivePraiseBtnEnable(Context context, boolean enable) {
        givePraiseBtn.setEnabled(enable);
        if (enable) {
            givePraisePrompt.setText(context.getString(R.string.user_give_praise_enable_prompt));
        } else {
            givePraisePrompt.setText(context.getString(R.string.user_give_praise_disable_prompt));
        }
    }

    public void setGivePraiseNum(int num) {
        // Concatenation turns the int into text; setText(int) would treat it as a string resource
        // id.
        givePraiseNum.setText(num + "");
    }

    /**
     * Button and prompt are shown or hidden together, and GONE also frees their layout space.
     */
    public void setGivePraiseBtnVisible(boolean isVisible) {
        if (isVisible) {
            givePraiseBtn.setVisibility(View.VISIBLE);
            givePraisePrompt.setVisibility(View.VISIBLE);
        } else {
            givePraiseBtn.setVisibility(View.GONE);
            givePraisePrompt.setVisibility(View.GONE);
        }
    }

    public void setUserNameView(String userName) {
        userNameView.setText(userName);
    }

    public void setGivePraiseBtnClickListener(View.OnClickListener onClickListener) {
        givePraiseBtn.setOnClickListener(onClickListener);
    }
}
