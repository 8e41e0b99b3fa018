/*
 * Prepares bean lists for a RecyclerView split into letter sections. filledData builds or updates
 * beans whose sortLetter is the first letter of the spelling that CharacterParser gives for each
 * name. sortFromA_Z then orders them with PinyinComparator, and addHeader inserts a header bean
 * before each run of one letter. The steps must run in that order, because addHeader starts a
 * section only where the letter changes between neighbours. MoveToPosition scrolls a chosen
 * adapter position toward the top of the list.
 */
package com.dralatro.sortview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dralatro.bean.BaseBean;
import com.dralatro.bean.ModifyHeaderBean;
import com.dralatro.bean.ModifyItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortViewUtil {

    /**
     * 为ListView填充数据
     */
    public static List<BaseBean> filledData(String[] data) {
        CharacterParser mCharacterParser = CharacterParser.getInstance();
        List<BaseBean> mSortList = new ArrayList<BaseBean>();

        for (int i = 0; i < data.length; i++) {
            // Each input string becomes one ModifyItemBean whose name is the string itself.
            ModifyItemBean sortModel = new ModifyItemBean();
            sortModel.name = data[i];
            //汉字转换成拼音
            String pinyin = mCharacterParser.getSpelling(data[i]);
            // Only the first character of the spelling is kept, upper-cased, so a spelling
            // starting "zhang" gives "Z".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetter = sortString.toUpperCase();
            } else {
                // Any first character outside A–Z, such as a digit or symbol, lands in the "#"
                // group, which PinyinComparator places after every letter.
                sortModel.sortLetter = "#";
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Same letter rule as the array version, but it writes sortLetter in place on the existing
     * beans, reading each bean's name.
     */
    public static void filledData(List<BaseBean> list) {
        CharacterParser mCharacterParser = CharacterParser.getInstance();

        for (BaseBean sortModel : list) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.getSpelling(sortModel.name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetter = sortString.toUpperCase();
            } else {
                sortModel.sortLetter = "#";
            }
        }
    }

    /**
     * 根据ABCD ... #进行排序
     * @param dataList 要排序的集合
     */
    public static void sortFromA_Z(List<BaseBean> dataList) {
        // Sorts in place; Collections.sort is stable, so beans with the same letter keep their
        // input order.
        Collections.sort(dataList, new PinyinComparator());
    }

    /**
     * 添加ABCD....标签HEADER
     *
     * @param data 要填充的数据
     */
    public static void addHeader(List<BaseBean> data) {
        // mark holds the letter of the current section; starting empty puts a header before the
        // first bean with a non-empty letter.
        String mark = "";
        for (int i = 0; i < data.size(); i++) {
            // Inserted headers are never visited by this cast, but any other element must be a
            // ModifyItemBean.
            ModifyItemBean bean = (ModifyItemBean)data.get(i);
            if (!bean.sortLetter.equalsIgnoreCase(mark)){
                ModifyHeaderBean header = new ModifyHeaderBean();
                header.name = bean.sortLetter;
                header.sortLetter = bean.sortLetter;
                // Inserting at i moves the current bean to i + 1, which the next pass reads and
                // finds equal to mark, and data.size() is re-read each pass; so A, A, B becomes
                // [A], A, A, [B], B.
                data.add(i,header);
                mark = bean.sortLetter;
            }
        }
    }

    public static void MoveToPosition(LinearLayoutManager manager,RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem ){
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            // getChildAt counts only attached children, so n - firstItem turns the adapter
            // position into a child index, and scrolling by that child's top moves it to the top
            // edge; outside the visible range the item is left for scrollToPosition to place.
            mRecyclerView.scrollBy(0, top);
        }else{
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(n);
        }
    }
}
