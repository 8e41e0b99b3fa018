package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alivc.player.AliVcMediaPlayer;
import com.dralatro.AppTest;
import com.dralatro.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {

    @Test
    public void pastLiveFromHistoryPlaysItsPlaybackUrl() throws Exception {
        AppTest.host();
        AppTest.login("13800000002", "654321");
        LiveHistoryActivity history = Robolectric.setupActivity(LiveHistoryActivity.class);
        RecyclerView list = ((PullToRefreshRecyclerView) history.findViewById(R.id.live_history_list)).getRefreshableView();
        // Rows: labels and past lives, then the footer; the row above the footer is a past live.
        idleUntil(() -> list.getAdapter().getItemCount() > 1
                && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2) != null);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView.performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();

        LiveVideoActivity room = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();

        // The player stand-in keeps the URL it was given in a private field.
        Field player = LiveVideoActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        Field url = AliVcMediaPlayer.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        String played = (String) url.get(player.get(room));
        assertTrue(played, played.matches("http://127\\.0\\.0\\.1:\\d+/video/m3u8-sd/clip\\d\\.mp4\\?auth_key=\\d{10}-0-0-[0-9a-f]{32}"));
    }
}
