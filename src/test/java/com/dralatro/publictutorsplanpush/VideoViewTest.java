/*
 * Drives VideoView outside any screen, with a plain Application, in the order of calls the chapter
 * and tutor screens use. ShadowMediaPlayer gets a 60-second length for one URI, and the main
 * looper is idled by hand so each prepare callback fires at a chosen point. The test checks when
 * the view starts by itself, that a pause before preparation holds, and that readings fall back to
 * zero once the player is released.
 */
package com.dralatro.publictutorsplanpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dream.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player view of the chapter and tutor screens, as they drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewTest {

    @Test
    public void startsOncePreparedUnlessPausedBeforeAndReadsZeroWithoutPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The URL is never fetched. It only serves as the key the shadow uses to find its media
        // info.
        Uri uri = Uri.parse("http://127.0.0.1:8/v/clip.mp4");
        // The host's part: how long the source plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoView view = new VideoView(app);
        int[] prepared = {0};
        view.setOnPreparedListener(mp -> prepared[0]++);

        view.setVideoURI(uri);
        // Before preparation the view reports a length of 0.
        assertEquals(0, view.getDuration());
        // Idling delivers the prepared callback, and the view then starts by itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepared[0]);
        assertTrue(view.isPlaying());
        assertEquals(60000, view.getDuration());

        // The screens pause a source that arrives while they are in the background.
        view.setVideoURI(uri);
        // A pause sent before the second preparation completes keeps the view from starting when
        // prepared fires.
        view.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prepared[0]);
        assertFalse(view.isPlaying());
        // An explicit start after the pause plays the source.
        view.start();
        assertTrue(view.isPlaying());

        view.stopPlayback();
        assertFalse(view.isPlaying());
        // After stopPlayback, duration and position both read 0, as they do with no player.
        assertEquals(0, view.getDuration());
        assertEquals(0, view.getCurrentPosition());
    }
}
