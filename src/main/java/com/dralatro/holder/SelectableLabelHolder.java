/*
 * Holds the single text label of one selectable list item, looked up once when the holder is
 * created so adapters can set its text directly.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class SelectableLabelHolder extends RecyclerView.ViewHolder{
    public TextView label;

    public SelectableLabelHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.label);
    }
}
