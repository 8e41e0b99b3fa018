/*
 * Maps numeric ids to display text: source ids to hard-coded labels, and selected star counts to
 * localized evaluation tips.
 */
package com.dralatro.utils;

import android.app.Activity;

import com.dralatro.publictutorsplanpush.R;

public class TypeGenreUtil {



	public static String getSourceName(int sourceId){
		String sourceName = "";
		// Ids 11 to 21 map to fixed labels; any other id returns an empty string.
		switch(sourceId) {
			case 11:
				sourceName = "黄冈";
				break;
			case 12:
				sourceName = "海淀";
				break;
			case 13:
				sourceName = "启东";
				break;
			case 14:
				sourceName = "石家庄";
				break;
			case 15:
				sourceName = "知识点";
				break;
			case 16:
				sourceName = "洋葱数学";
				break;
			case 17:
				sourceName = "新东方";
				break;
			case 18:
				sourceName = "小学奥数";
				break;
			case 19:
				sourceName = "中考强化";
				break;
			case 20:
				sourceName = "高考强化";
				break;
			case 21:
				sourceName = "小升初强化";
				break;
		}
		return sourceName;
	}

	public static String getPointString(Activity activity, int selectedNum) {
		String strTip = "";
		// Star counts 0 to 5 each select a string resource through the activity's resources; any
		// other count returns an empty string rather than throwing.
		switch (selectedNum) {
			case 0:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num0);
				break;
			case 1:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num1);
				break;
			case 2:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num2);
				break;
			case 3:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num3);
				break;
			case 4:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num4);
				break;
			case 5:
				strTip = activity.getResources().getString(R.string.evaluation_submit_stars_num5);
				break;
		}
		return strTip;
	}
}
