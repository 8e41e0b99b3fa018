/*
 * Builds an agreement screen from string-array resources. init loads the title array and, for each
 * title position, looks up a matching content array, storing it in a sparse array keyed by that
 * position. initViews then fills six fixed containers from keys 0 to 5, adding one inflated item
 * view per paragraph. loadView sets up the title bar. init must run before initViews, because
 * addView reads the arrays that init loads.
 */
package com.dralatro.publictutorsplanpush;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatro.widget.AlignTextView;
import com.dralatro.widget.TitlebarController;

public class AgreementActivity extends BaseActivity {
    private String[] mTitleArray;
    /**
     * Paragraph arrays keyed by zero-based title index. A key is absent when no resource with the
     * matching name exists.
     */
    private SparseArray<String[]> mContentArray;
    private LayoutInflater mInflater;

    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private LinearLayout linearLayout4;
    private LinearLayout linearLayout5;
    private LinearLayout linearLayout6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        init();
        initViews();
        loadView();
    }

    private void init(){
        mInflater=LayoutInflater.from(this);
        mTitleArray=getResources().getStringArray(R.array.agreement_strings_titlearray);
        String packageName=getPackageName();
        mContentArray=new SparseArray<>(mTitleArray.length);
        for(int i=0;i<mTitleArray.length;i++){
            // Resource names are one-based, so index 0 looks up agreement_strings_contentarray_1.
            // getIdentifier returns 0 when no such array exists, and that index is then left out
            // of the map.
            int id=getResources().getIdentifier("agreement_strings_contentarray_"+(i+1),"array",packageName);
            if(id!=0){
                mContentArray.put(i,getResources().getStringArray(id));
            }
        }
    }

    private void initViews(){
        linearLayout1=(LinearLayout)findViewById(R.id.ll_content1);
        addView(linearLayout1,0);
        linearLayout2=(LinearLayout)findViewById(R.id.ll_content2);
        addView(linearLayout2,1);
        linearLayout3=(LinearLayout)findViewById(R.id.ll_content3);
        addView(linearLayout3,2);
        linearLayout4=(LinearLayout)findViewById(R.id.ll_content4);
        addView(linearLayout4,3);
        linearLayout5=(LinearLayout)findViewById(R.id.ll_content5);
        addView(linearLayout5,4);
        linearLayout6=(LinearLayout)findViewById(R.id.ll_content6);
        addView(linearLayout6,5);
    }

    /**
     * Inflates one item view for each string of the array stored at index and appends it to the
     * container. Paragraphs therefore appear in the same order as in the resource array. It relies
     * on an array having been loaded for index.
     */
    private void addView(LinearLayout linearLayout,int index){
        for(int i=0;i<mContentArray.get(index).length;i++){
            View view=mInflater.inflate(R.layout.layout_agreement_item_content,null);
            AlignTextView alignTextView=(AlignTextView)view.findViewById(R.id.layout_agreement_item_content_tv);
            alignTextView.setText(mContentArray.get(index)[i]);
            linearLayout.addView(view);
        }
    }

    private void loadView(){
        TitlebarController.setTitle(this, getResources().getString(R.string.activity_agreement_title));
        TitlebarController.setBackText(this, getResources().getString(R.string.activity_back_text));
        // The title bar's back control behaves like the system back key.
        TitlebarController.setBackClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
