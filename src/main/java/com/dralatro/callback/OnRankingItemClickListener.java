/*
 * Two callbacks: one for the give-praise action on a RankingInfo at a position, and one for
 * opening the item itself.
 */
package com.dralatro.callback;

import com.dralatro.data.RankingInfo;

/**
 * 排行榜Item项的点击事件回调
 */
public interface OnRankingItemClickListener {
    void OnRankingGivePraiseClick(RankingInfo info, int position);
    void OnRankingItemClick(RankingInfo info);
}
