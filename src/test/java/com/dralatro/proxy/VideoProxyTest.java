package com.dralatro.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dream.proxy.HttpGetProxy;
import com.dream.proxy.MidroVideoUrl;
import com.dream.proxy.MovieFile;
import com.dralatro.server.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

/** Plays through HttpGetProxy and Proxy as the video screens do, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoProxyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String host = "http://127.0.0.1:" + BackendStub.start() + "/video/";
    private byte[] video;
    private HttpGetProxy proxy;

    @Before
    public void setUp() throws Exception {
        video = Files.readAllBytes(Paths.get(BackendStub.class.getResource("clip1.mp4").toURI()));
    }

    @After
    public void tearDown() {
        if (proxy != null) proxy.stopProxy();
    }

    private HttpURLConnection get(String url, String range) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) conn.setRequestProperty("Range", range);
        return conn;
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void onlineRangeIsServedAndThenReplayedFromTheCache() throws Exception {
        String url = host + "clip1.mp4";
        String md5 = MidroVideoUrl.getMd5(url);
        String cacheDir = MovieFile.getExternalCachePath(context, md5);
        proxy = new HttpGetProxy(context, url, cacheDir, md5, true, null);

        HttpURLConnection conn = get(proxy.getLocalURL(), "bytes=100-");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 100-727/728", conn.getHeaderField("Content-Range"));
        assertEquals("628", conn.getHeaderField("Content-Length"));
        assertArrayEquals(Arrays.copyOfRange(video, 100, 728), body(conn));
        File cache = new File(cacheDir + md5 + "_0.dat");
        // The player stops at Content-Length; the proxy writes its last bytes to the cache after.
        for (int i = 0; i < 200 && cache.length() < video.length; i++) Thread.sleep(50);
        assertArrayEquals(video, Files.readAllBytes(cache.toPath()));

        // A mark put into the cache file shows that the second play reads it, not the host.
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            file.seek(300);
            file.write(video[300] ^ 0xff);
        }
        byte[] replay = body(get(proxy.getLocalURL(), "bytes=100-"));
        assertEquals(628, replay.length);
        assertEquals((byte) (video[300] ^ 0xff), replay[200]);
        assertEquals(video[100], replay[0]);
    }

    @Test
    public void remoteErrorStatusIsReported() throws Exception {
        int[] status = {0};
        proxy = new HttpGetProxy(context, host + "none.mp4",
                MovieFile.getExternalCachePath(context, "none"), "none", true, code -> status[0] = code);
        assertEquals(404, status[0]);
    }

    @Test
    public void localContainerIsServedWithoutItsHeader() throws Exception {
        // 16 bytes, then with flag 1: a length, 50 picture bytes, a length, 30 more header bytes.
        byte[] header = new byte[16 + 8 + 50 + 30];
        System.arraycopy("RMRB".getBytes(), 0, header, 0, 4);
        header[6] = 8;
        header[10] = 1;
        header[16] = 50;
        header[70] = 30;
        byte[] media = new byte[5000];
        new Random(5).nextBytes(media);
        File file = File.createTempFile("chapter", ".mp4");
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(header);
            out.write(media);
        }
        proxy = new HttpGetProxy(context, file.getPath(), null);

        HttpURLConnection conn = get(proxy.getLocalURL(), null);
        assertEquals(200, conn.getResponseCode());
        assertEquals("5000", conn.getHeaderField("Content-Length"));
        assertArrayEquals(media, body(conn));

        conn = get(proxy.getLocalURL(), "bytes=3000-");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 3000-4999/5000", conn.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(media, 3000, 5000), body(conn));

        // A file without the container's magic is all media.
        Files.write(file.toPath(), media);
        assertArrayEquals(media, body(get(proxy.getLocalURL(), null)));
    }
}
