/*
 * Shows the about screen: it sets up the title bar with a back action, prints the app version, and
 * fills three contact lines whose first characters are drawn in grey. initViews must run before
 * loadView, because loadView writes to the views that initViews finds.
 */
package com.dralatro.publictutorsplanpush;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dralatro.utils.AppUtil;
import com.dralatro.widget.TitlebarController;

public class AboutUsActivity extends BaseActivity {

    private TextView tv_version;
    private TextView tv_contact_1;
    private TextView tv_contact_2;
    private TextView tv_contact_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        loadView();
    }

    private void initViews() {
        tv_version = (TextView) findViewById(R.id.aboutours_versionnumber);
        tv_contact_1 = (TextView) findViewById(R.id.aboutours_tv_1);
        tv_contact_2 = (TextView) findViewById(R.id.aboutours_tv_2);
        tv_contact_3 = (TextView) findViewById(R.id.aboutours_tv_3);
    }

    private void loadView() {
        TitlebarController.setTitle(this, "关于我们");
        TitlebarController.setBackText(this, getResources().getString(R.string.activity_back_text));
        TitlebarController.setBackClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_version.setText(String.format("版本号:%s", AppUtil.getVersionName()));
        tv_contact_1.setText(getColorText(R.string.about_ours_contact_1, 0, 5));
        tv_contact_2.setText(getColorText(R.string.about_ours_contact_2, 0, 6));
        tv_contact_3.setText(getColorText(R.string.about_ours_contact_3, 0, 6));
    }

    /**
     * Returns the string resource with characters start to end (end exclusive) coloured grey. It
     * returns null when the range is out of bounds or reversed, because setSpan would throw there.
     * Example: start 0 and end 5 on a 12-character string greys characters 0 through 4.
     */
    private CharSequence getColorText(@StringRes int resStr, int start, int end) {
        String text = getString(resStr);
        int len = text.length();
        SpannableStringBuilder span = null;
        if (end <= len && start <= len && start <= end) {
            span = new SpannableStringBuilder(text);
            // EXCLUSIVE_INCLUSIVE lets text inserted later right after end take the same colour;
            // text inserted at start does not.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#a8a8a8")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
    }
}
