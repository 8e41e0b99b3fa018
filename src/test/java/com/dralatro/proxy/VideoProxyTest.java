package com.dralatro.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dream.proxy.HttpGetProxy;
import com.dream.proxy.MidroVideoUrl;
import com.dream.proxy.MovieFile;
import com.sun.net.httpserver.HttpServer;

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
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Plays through HttpGetProxy and Proxy as the video screens do, against a small video host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoProxyTest {
    private final byte[] video = new byte[5000];
    private HttpServer server;
    private HttpGetProxy proxy;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        new Random(5).nextBytes(video);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/clip.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = video.length - 1;
            if (range != null) {
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, to - from + 1);
            } catch (Exception e) {
                // the proxy hangs up after the header of its first request
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        if (proxy != null) proxy.stopProxy();
        server.stop(0);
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
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip.mp4?vCode=1";
        String md5 = MidroVideoUrl.getMd5(url);
        String cacheDir = MovieFile.getExternalCachePath(context, md5);
        proxy = new HttpGetProxy(context, url, cacheDir, md5, true, null);

        HttpURLConnection conn = get(proxy.getLocalURL(), "bytes=1000-");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 1000-4999/5000", conn.getHeaderField("Content-Range"));
        assertEquals("4000", conn.getHeaderField("Content-Length"));
        assertArrayEquals(Arrays.copyOfRange(video, 1000, 5000), body(conn));
        File cache = new File(cacheDir + md5 + "_0.dat");
        // The player stops at Content-Length; the proxy writes its last bytes to the cache after.
        for (int i = 0; i < 200 && cache.length() < video.length; i++) Thread.sleep(50);
        assertArrayEquals(video, Files.readAllBytes(cache.toPath()));

        // A mark put into the cache file shows that the second play reads it, not the host.
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            file.seek(1500);
            file.write(video[1500] ^ 0xff);
        }
        byte[] replay = body(get(proxy.getLocalURL(), "bytes=1000-"));
        assertEquals(4000, replay.length);
        assertEquals((byte) (video[1500] ^ 0xff), replay[500]);
        assertEquals(video[1000], replay[0]);
    }

    @Test
    public void remoteErrorStatusIsReported() throws Exception {
        int[] status = {0};
        proxy = new HttpGetProxy(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/none.mp4",
                cacheDirOf("none"), "none", true, code -> status[0] = code);
        assertEquals(404, status[0]);
    }

    private String cacheDirOf(String md5) {
        return MovieFile.getExternalCachePath(context, md5);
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
        File file = File.createTempFile("chapter", ".mp4");
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(header);
            out.write(video);
        }
        proxy = new HttpGetProxy(context, file.getPath(), null);

        HttpURLConnection conn = get(proxy.getLocalURL(), null);
        assertEquals(200, conn.getResponseCode());
        assertEquals("5000", conn.getHeaderField("Content-Length"));
        assertArrayEquals(video, body(conn));

        conn = get(proxy.getLocalURL(), "bytes=3000-");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 3000-4999/5000", conn.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 3000, 5000), body(conn));

        // A file without the container's magic is all media.
        Files.write(file.toPath(), video);
        assertArrayEquals(video, body(get(proxy.getLocalURL(), null)));
    }
}
