/*
 * Shows the user's own rank in a rank-list row with the number hidden.
 */
package com.dralatro.holder;

import android.view.View;

public class MyRankHolder extends RankListItemHolder{

    public MyRankHolder(View itemView) {
        super(itemView);
        // INVISIBLE keeps the number's space, so the row stays aligned.
        rankingNumber.setVisibility(View.INVISIBLE);
    }
}
