/*
 * Each test fetches a local proxy's URL with HttpURLConnection, optionally with a Range header,
 * and compares the body and headers with bytes it knows. Online plays go to BackendStub's /video/
 * path or to a small socket server started by host(). The cache file for a play is the cache
 * directory plus the name and "_0.dat". A byte flipped in that file and seen again in a second
 * play shows that the replay came from the cache. The test's proxy and video host are kept in
 * fields so tearDown can stop them.
 */
package com.dralatro.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dream.proxy.HttpGetProxy;
import com.dream.proxy.MidroVideoUrl;
import com.dream.proxy.MovieFile;
import com.dream.proxy.Proxy;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays through HttpGetProxy and Proxy as the video screens do, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoProxyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * BackendStub.start returns the port it listens on.
     */
    private final String host = "http://127.0.0.1:" + BackendStub.start() + "/video/";
    private byte[] video;
    private HttpGetProxy proxy;
    private ServerSocket videoHost;

    @Before
    public void setUp() throws Exception {
        video = Files.readAllBytes(Paths.get(BackendStub.class.getResource("clip1.mp4").toURI()));
    }

    @After
    public void tearDown() throws Exception {
        if (proxy != null) proxy.stopProxy();
        if (videoHost != null) videoHost.close();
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
            // Reading stops when read returns 0 or -1.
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
        // The clip is 728 bytes, so a range from byte 100 covers 100 to 727, which is 628 bytes.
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
            // Byte 300 of the file is flipped. In a replay starting at byte 100 it appears at
            // index 200, while index 0 still matches the clip.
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
        // The assert right after construction expects the 404 to be reported before the
        // constructor returns.
        assertEquals(404, status[0]);
    }

    @Test
    public void localContainerIsServedWithoutItsHeader() throws Exception {
        // 16 bytes, then with flag 1: a length, 50 picture bytes, a length, 30 more header bytes.
        byte[] header = new byte[16 + 8 + 50 + 30];
        // The header is 104 bytes: 16, then two 4-byte length fields at offsets 16 and 70 around
        // the 50 picture bytes, then 30 more bytes. So the media starts at 104.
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
        // A plain file path with no cache directory makes the proxy read the local file.
        proxy = new HttpGetProxy(context, file.getPath(), null);

        HttpURLConnection conn = get(proxy.getLocalURL(), null);
        assertEquals(200, conn.getResponseCode());
        // Content-Length counts only the 5000 media bytes; the 104 header bytes are not served.
        assertEquals("5000", conn.getHeaderField("Content-Length"));
        assertArrayEquals(media, body(conn));

        conn = get(proxy.getLocalURL(), "bytes=3000-");
        assertEquals(206, conn.getResponseCode());
        // Ranges are in media positions: 3000- maps to 3000-4999 of the 5000 media bytes.
        assertEquals("bytes 3000-4999/5000", conn.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(media, 3000, 5000), body(conn));

        // A file without the container's magic is all media.
        Files.write(file.toPath(), media);
        assertArrayEquals(media, body(get(proxy.getLocalURL(), null)));
    }

    /** media in the container of the isEncrypt=1 URLs: flag 1, a length, a 50-byte picture, a length, 30 more bytes. */
    private static byte[] container(byte[] media) {
        // The layout matches the local test's header: the picture fills bytes 20 to 69, and the
        // media follows from byte 104.
        byte[] file = new byte[104 + media.length];
        System.arraycopy("RMRB".getBytes(), 0, file, 0, 4);
        file[6] = 8;
        file[10] = 1;
        file[16] = 50;
        byte[] picture = new byte[50];
        new Random(7).nextBytes(picture);
        System.arraycopy(picture, 0, file, 20, 50);
        file[70] = 30;
        System.arraycopy(media, 0, file, 104, media.length);
        return file;
    }

    /** A video host for data that answers each Range in two parts: its header with the first bytes, then the rest. */
    private String host(byte[] data, int first) throws Exception {
        // Port 0 picks a free port, and the socket is bound to the loopback address only.
        videoHost = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        ServerSocket server = videoHost;
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    byte[] buf = new byte[4096];
                    // Only the first read of the request is parsed; the Range header is expected
                    // to be in it.
                    Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(new String(buf, 0, s.getInputStream().read(buf)));
                    assertTrue(m.find());
                    int from = Integer.parseInt(m.group(1));
                    // An open end means the last byte, and an end past the data is clipped to it.
                    int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
                    // The header goes out with the first split bytes. For example, first=60 on the
                    // 5104-byte container from byte 0 sends 60 bytes, then the other 5044 after
                    // the pause.
                    int split = Math.min(first, to + 1 - from);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + data.length
                            + "\r\nContent-Length: " + (to + 1 - from) + "\r\nConnection: close\r\n\r\n").getBytes());
                    out.write(data, from, split);
                    s.getOutputStream().write(out.toByteArray());
                    // The pause makes the two writes arrive at the proxy as separate reads.
                    Thread.sleep(100);
                    s.getOutputStream().write(data, from + split, to + 1 - from - split);
                } catch (Exception e) {
                    // the proxy closed the connection early, or the test ended
                }
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/chapter.mp4";
    }

    /** The local address of one play of url through Proxy.playOnlineMediaEnc, the path for encrypted media. */
    private static String playEnc(String url, String cacheDir, String name) throws Exception {
        // Accepts exactly one connection, hands it to a Proxy, and closes the server socket when
        // that play ends.
        ServerSocket player = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket s = player) {
                URL remote = new URL(url);
                new Proxy(s.accept(), url, cacheDir, name, new MediaEncrypt())
                        .playOnlineMediaEnc(new InetSocketAddress(remote.getHost(), remote.getPort()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        return "http://127.0.0.1:" + player.getLocalPort() + "/chapter.mp4";
    }

    private static byte[] media() {
        byte[] media = new byte[5000];
        // Seed 5 always gives the same 5000 bytes, the same as the local container test.
        new Random(5).nextBytes(media);
        return media;
    }

    private static void awaitLength(File file, long length) throws Exception {
        // No assert here: a cache file that stays short makes the following comparison fail.
        for (int i = 0; i < 200 && file.length() < length; i++) Thread.sleep(50);
    }

    @Test
    public void encryptedOnlineMediaIsServedWithoutItsHeaderFromTheHostAndFromTheCache() throws Exception {
        byte[] media = media();
        byte[] file = container(media);
        // Passing the whole length as the first part sends each answer in one write.
        String url = host(file, file.length);
        String cacheDir = MovieFile.getExternalCachePath(context, "enc");

        HttpURLConnection conn = get(playEnc(url, cacheDir, "enc"), "bytes=0-");
        // Offsets and total are in media terms, 5000, not the container's 5104.
        assertEquals("bytes 0-4999/5000", conn.getHeaderField("Content-Range"));
        assertEquals("5000", conn.getHeaderField("Content-Length"));
        assertArrayEquals(media, body(conn));
        File cache = new File(cacheDir + "enc_0.dat");
        awaitLength(cache, file.length);
        // The cache keeps the whole container, header included, as it came from the host.
        assertArrayEquals(file, Files.readAllBytes(cache.toPath()));

        // A mark put into the cache file shows that the second play reads it.
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            // File offset 104 + 300 is media byte 300. The expected array is flipped the same way,
            // so the whole replay must equal it.
            f.seek(104 + 300);
            f.write(media[300] ^ 0xff);
        }
        media[300] ^= 0xff;
        assertArrayEquals(media, body(get(playEnc(url, cacheDir, "enc"), "bytes=0-")));
    }

    @Test
    public void encryptedHeaderArrivingInTwoReadsIsReadWhole() throws Exception {
        byte[] media = media();
        // Only 60 bytes follow the first header, fewer than the container's 104-byte header, so
        // the rest of the header arrives in the second read.
        String url = host(container(media), 60);
        assertArrayEquals(media, body(get(playEnc(url, null, null), "bytes=0-")));
    }

    @Test
    public void aSeekIntoTheCachedSegmentOnTheEncryptedPathStartsAtItsPosition() throws Exception {
        byte[] media = media();
        // The host serves plain media without the container here, and it is expected back
        // unchanged.
        String url = host(media, media.length);
        String cacheDir = MovieFile.getExternalCachePath(context, "seek");
        assertArrayEquals(media, body(get(playEnc(url, cacheDir, "seek"), "bytes=0-")));
        awaitLength(new File(cacheDir + "seek_0.dat"), media.length);

        // The second play is answered from the cache and must start at media byte 100.
        assertArrayEquals(Arrays.copyOfRange(media, 100, 5000), body(get(playEnc(url, cacheDir, "seek"), "bytes=100-")));
    }
}
