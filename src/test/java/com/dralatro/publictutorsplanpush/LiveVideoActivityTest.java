/*
 * Robolectric tests for the live room. Most tests go through enterRoom, which buys this week's
 * live for a fresh user, shifts its start time so it is on air and opens the room from the live's
 * screen. Its uid and moved fields are read afterwards by the shutup test and by tearDown. The
 * room tests check the URL the player gets, the chat join message, sent text in the list and as
 * danmaku, and the input lock. The other tests check the user-sig callback, face parsing, URL
 * timestamps under another locale and playback of a past live from the history list.
 */
package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;

import com.alivc.player.AliVcMediaPlayer;
import com.dralatro.AppTest;
import com.dralatro.app.MyApplication;
import com.dralatro.helper.LiveFaceHelper;
import com.dralatro.im.utils.HttpUtil;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.LiveUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.PullToRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {
    /** This week's live in seed.json, which starts a day after the server. */
    private static final int LIVE = 11;
    /** Moves it to have started a minute ago. */
    private static final long ON_AIR = 86400 + 60;
    /**
     * Set only once enterRoom has shifted the live, so tearDown undoes a shift that really
     * happened and leaves the schedule alone when a test fails earlier.
     */
    private boolean moved;
    /**
     * The user created by the latest enterRoom call; the shutup test silences this same user.
     */
    private int uid;

    @After
    public void tearDown() {
        if (moved) {
            // Shifting by +ON_AIR cancels enterRoom's -ON_AIR shift, so the next test sees the
            // seeded start again.
            BackendStub.moveLive(LIVE, ON_AIR);
        }
    }

    /** A new user buys this week's live, which is on air, and enters its room from the live's screen. */
    private LiveVideoActivity enterRoom() throws Exception {
        AppTest.host();
        uid = AppTest.newUser();
        BackendStub.addCard(uid, 20);
        VolleyAPI api = VolleyAPI.getInstance();
        // The order answer carries data.order_sn, which the pay request needs, so ordering has to
        // come before paying.
        String sn = new JSONObject(AppTest.await((l, e) -> api.getLiveOrder(uid, LIVE, "t", l, e)))
                .getJSONObject("data").getString("order_sn");
        AppTest.await((l, e) -> api.getLivePay(uid, sn, "t", l, e));
        // The start moves from a day after server time to +86400 - (86400 + 60) = -60 seconds, a
        // minute before it.
        BackendStub.moveLive(LIVE, -ON_AIR);
        moved = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until MainActivity's setup has left live info in the application, which the URL
        // test reads for its label.
        idleUntil(() -> MyApplication.getInstance().getLiveInfo() != null);
        LiveContentActivity content = Robolectric.setupActivity(LiveContentActivity.class);
        View enter = content.findViewById(R.id.enter_live_room);
        // Checking before the click makes a bought, on-air live fail here when the button is
        // hidden or disabled, rather than later in the room.
        assertTrue(enter.isShown() && enter.isEnabled());
        enter.performClick();
        // The click only records the intent; building the room from that intent gives it the same
        // extras a real start would.
        return Robolectric.buildActivity(LiveVideoActivity.class, shadowOf(content).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aMemberEntersTheLiveOnAirOnItsUrlAndJoinsTheChat() throws Exception {
        LiveVideoActivity room = enterRoom();
        String expected = LiveUtil.getLiveUrl(MyApplication.getInstance().getLiveInfo().liveLabel, LiveUtil.DEFINITION_SD);
        String played = playedUrl(room);
        // Only the part before '?' is compared, because each call stamps its own auth_key
        // timestamp, so the query strings can differ.
        assertEquals(expected.substring(0, expected.indexOf('?')), played.substring(0, played.indexOf('?')));
        // Full form: the label with an _sd suffix, then a ten-digit timestamp, -0-0- and 32
        // lowercase hex digits.
        assertTrue(played, played.matches("rtmp://127\\.0\\.0\\.1/tutor/.+_sd\\?auth_key=\\d{10}-0-0-[0-9a-f]{32}"));
        // The chat group answers the user's join message, which the list shows.
        RecyclerView list = room.findViewById(R.id.live_message_list);
        String joined = room.getString(R.string.live_join, MyApplication.getInstance().getRealName());
        idleUntil(() -> AppTest.shows(list, joined));
    }

    @Test
    public void aSentTextShowsInTheListAndAsDanmaku() throws Exception {
        LiveVideoActivity room = enterRoom();
        RecyclerView list = room.findViewById(R.id.live_message_list);
        // At least one row, such as the join message, must appear first so the text is sent after
        // the room has joined the chat.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        EditText input = room.findViewById(R.id.live_input);
        input.setText("老师好");
        room.findViewById(R.id.live_send).performClick();
        // The click clears the input at once, before any answer arrives.
        assertEquals("", input.getText().toString());
        DanmakuView danmaku = room.findViewById(R.id.live_danmaku);
        // The list row and the danmaku both appear asynchronously, so the test waits for both
        // together.
        idleUntil(() -> AppTest.shows(list, "老师好") && !danmaku.getDanmakus().isEmpty());
        BaseDanmaku shown = danmaku.getDanmakus().get(0);
        assertEquals("老师好", shown.text.toString());
    }

    @Test
    public void aShutupFromTheLiveStatePollLocksTheInput() throws Exception {
        LiveVideoActivity room = enterRoom();
        EditText input = room.findViewById(R.id.live_input);
        assertTrue(input.isEnabled());
        BackendStub.shutup(uid, LIVE, true);
        // The lock comes from the room's poll of the live state, so the test idles until the input
        // turns disabled.
        idleUntil(() -> !input.isEnabled());
        assertFalse(room.findViewById(R.id.live_send).isEnabled());
        assertEquals(room.getString(R.string.live_shutup), input.getHint().toString());
    }

    @Test
    public void theUserSigRequestHandsTheServersAnswerToItsCallback() throws Exception {
        AppTest.host();
        String[] answer = new String[1];
        // On an error the callback stores "error", so the wait still ends and the JSON parse below
        // fails instead of hanging.
        HttpUtil.getUserSig(1, new HttpUtil.HttpCallBack() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onError() {
                answer[0] = "error";
            }
        });
        idleUntil(() -> answer[0] != null);
        // The stand-in answers the address, which it doesn't serve, with its JSON login error.
        assertEquals(7009, new JSONObject(answer[0]).getInt("errno"));
    }

    @Test
    public void aFaceAfterALoneClosingBracketShowsAsItsImage() {
        // The lone "]" comes before any "[", so it must not close a face; "好] " is three chars, so
        // the one face starts at index 3.
        SpannableString message = LiveFaceHelper.INSTANCE.settingFace("好] [微笑]");
        ImageSpan[] faces = message.getSpans(0, message.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(3, message.getSpanStart(faces[0]));
    }

    @Test
    public void theLiveUrlsTimestampHasAsciiDigitsUnderALocaleWithOtherDigits() {
        // ar-EG formats numbers with non-ASCII digits, so a timestamp formatted with the default
        // locale would fail the [0-9] match.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            String live = LiveUtil.getLiveUrl("label", LiveUtil.DEFINITION_SD);
            assertTrue(live, live.matches(".*\\?auth_key=[0-9]{10}-0-0-[0-9a-f]{32}"));
            String playback = LiveUtil.getLivePlaybackUrl("http://127.0.0.1/video/past.mp4", LiveUtil.DEFINITION_SD);
            assertTrue(playback, playback.matches(".*\\?auth_key=[0-9]{10}-0-0-[0-9a-f]{32}"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests under the
            // Arabic locale.
            Locale.setDefault(before);
        }
    }

    /** The player stand-in keeps the URL it was given in a private field. */
    private static String playedUrl(LiveVideoActivity room) throws Exception {
        // Reads the room's player and then its URL by field name, so renaming mPlayer or mUrl
        // makes this throw NoSuchFieldException.
        Field player = LiveVideoActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        Field url = AliVcMediaPlayer.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(player.get(room));
    }

    @Test
    public void pastLiveFromHistoryPlaysItsPlaybackUrl() throws Exception {
        AppTest.host();
        AppTest.login("13800000002", "654321");
        LiveHistoryActivity history = Robolectric.setupActivity(LiveHistoryActivity.class);
        // The rows live in the inner RecyclerView, not in the pull-to-refresh wrapper.
        RecyclerView list = ((PullToRefreshRecyclerView) history.findViewById(R.id.live_history_list)).getRefreshableView();
        // Rows: labels and past lives, then the footer; the row above the footer is a past live.
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // With 5 items, rows 0 to 3 come before footer 4, so count - 2 = 3 is the last past live.
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        // A view holder exists only after the scroll has laid the row out.
        idleUntil(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2) != null);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView.performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();

        LiveVideoActivity room = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();

        String played = playedUrl(room);
        // Playback uses http with a port and the m3u8-sd path, then the same auth_key form as
        // live.
        assertTrue(played, played.matches("http://127\\.0\\.0\\.1:\\d+/video/m3u8-sd/clip\\d\\.mp4\\?auth_key=\\d{10}-0-0-[0-9a-f]{32}"));
        // The address serves the video's bytes.
        try (InputStream in = new URL(played).openStream()) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            // An MP4 file starts with a four-byte box size followed by the box type "ftyp", so
            // bytes 4 to 7 show that the address returns MP4 data.
            assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.US_ASCII));
        }
    }
}
