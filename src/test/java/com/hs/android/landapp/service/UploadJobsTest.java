/*
 * Runs the upload path end to end against a MockWebServer. The plugin's init, upload and login
 * calls insert or select FILE_UPLOAD rows and start services. PageHost.runStartedServices then
 * runs those services until every row has settled. The tests assert what reached the server, such
 * as the query, the multipart fields and the file bytes, and the final status of each row, looked
 * up by path. The services read the server address from the landapp.url system property, so setUp
 * sets it and tearDown clears it.
 */
package com.hs.android.landapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.H5PlusPlugin.PGPlugintest;
import com.hs.android.landapp.HSApplication;
import com.hs.android.landapp.PageHost;
import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.FileUploadDao;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    private final MockWebServer server = new MockWebServer();
    private final PGPlugintest plugin = new PGPlugintest();
    private IWebview webview;
    private FileUploadDao dao;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points the uploads at this test's server under /rainbow. It is cleared in tearDown so
        // that later tests do not reach a stopped server.
        System.setProperty("landapp.url", server.getUrl("/rainbow").toString());
        webview = PageHost.webview(PageHost.launch());
        dao = HSApplication.getInstance().getDaoSession().getFileUploadDao();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("landapp.url");
        server.shutdown();
    }

    @Test
    public void uploadCompressesImagesSendsAudioAsIsAndKeepsTheServerStatus() throws Exception {
        // Responses are served in request order: the image gets 0, the first audio 100 and the
        // second audio 3. The statuses asserted at the end show 0 ending as UPLOAD_SUC, 100 as
        // UPLOAD_INVALID_TOKEN and 3 as UPLOAD_FAILED.
        server.enqueue(status(0));
        server.enqueue(status(100));
        server.enqueue(status(3));
        File image = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 2048×1536 PNG. After compression the uploaded JPEG is 1024 wide.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File unreadable = write("unreadable.jpg", "NOT-AN-IMAGE");
        // Makes BitmapFactory return null for non-image bytes. The text file then fails
        // compression and is never sent.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File audio = write("voice.amr", "AUDIO-1");
        File audio2 = write("voice2.amr", "AUDIO-2");
        // With no rows yet, init only stores b, which then appears in every upload's query.
        plugin.nativeInitSync(webview, args("{\"b\":\"B1\"}"));
        PageHost.runStartedServices();

        // Five items but only three requests: the unreadable image fails compression and
        // missing.amr fails the existence check.
        assertEquals("true", plugin.nativeUploadBigFileSync(webview, args("{\"token\":\"tok\",\"gid\":\"g1\",\"items\":["
                + item("image", image) + "," + item("image", unreadable) + "," + item("audio", audio) + "," + item("audio", audio2) + ","
                + item("audio", new File(dir, "missing.amr")) + "]}")));
        PageHost.runStartedServices();

        assertEquals(3, server.getRequestCount());
        RecordedRequest first = server.takeRequest();
        assertEquals("/rainbow/app/reserve/saveReserveFile?b=B1", first.getPath());
        // ISO-8859-1 maps each byte to one char, so the binary file part turns back into its exact
        // bytes below.
        String body = first.getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("app", part(body, "reqTag"));
        assertEquals("tok", part(body, "token"));
        assertEquals("g1", part(body, "gid"));
        // The type field is 1 for an image and 2 for audio.
        assertEquals("1", part(body, "type"));
        byte[] jpeg = part(body, "file").getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(1024, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // FF D8 is the JPEG start marker, so the PNG was re-encoded as JPEG.
        assertTrue(part(body, "file").startsWith("\u00FF\u00D8"));
        body = server.takeRequest().getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("2", part(body, "type"));
        assertEquals("AUDIO-1", part(body, "file"));
        // Neither audio upload succeeded, and both files are kept.
        assertTrue(audio.exists() && audio2.exists());

        assertEquals(FileStatus.UPLOAD_SUC, statusOf(image));
        assertEquals(FileStatus.COMPRESS_FAILED, statusOf(unreadable));
        assertEquals(FileStatus.UPLOAD_INVALID_TOKEN, statusOf(audio));
        assertEquals(FileStatus.UPLOAD_FAILED, statusOf(audio2));
        assertEquals(FileStatus.UPLOAD_FILE_NOT_EXISTS, statusOf(new File(dir, "missing.amr")));
    }

    @Test
    public void videoOverFiveMegabytesIsCompressedByFfmpegAndASmallerOneSentUnchanged() throws Exception {
        final Map<String, String> files = new HashMap<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
                // Adding 10 skips the ten characters of filename=" to reach the name itself.
                String name = body.substring(body.indexOf("filename=\"") + 10);
                files.put(name.substring(0, name.indexOf('"')), part(body, "file"));
                return status(0);
            }
        });
        File big = new File(dir, "big video.mp4");
        // Two seconds of heavy noise at 30 Mbit/s pushes the file past the 5 MiB (5,242,880-byte)
        // threshold, so compression is required. The space in the name is also exercised.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=24", "-t", "2",
                "-vf", "noise=alls=60:allf=t", "-b:v", "30M", "-maxrate", "30M", "-bufsize", "30M", big.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "ffmpeg.log")).start();
        assertEquals(0, ffmpeg.waitFor());
        assertTrue(big.length() > 5 * 1024 * 1024);
        // The first frame that compression needs. noFrame gets none, so its compression fails.
        ShadowMediaMetadataRetriever.addFrame(big.getPath(), 1, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        File small = write("small.mp4", "SMALL-VIDEO");
        // 6 MiB of zeros: over the threshold but with no frame, so it ends as COMPRESS_FAILED and
        // sends nothing.
        File noFrame = Files.write(new File(dir, "noframe.mp4").toPath(), new byte[6 * 1024 * 1024]).toFile();

        plugin.nativeUploadBigFileSync(webview, args("{\"token\":\"tok\",\"gid\":\"g1\",\"items\":["
                + item("video", big) + "," + item("video", small) + "," + item("video", noFrame) + "]}"));
        PageHost.runStartedServices();

        assertEquals(2, files.size());
        assertEquals("SMALL-VIDEO", files.remove("small.mp4"));
        // After small.mp4 is removed, the only entry left is the big video, sent under whatever
        // name the compressed file has.
        String compressed = files.values().iterator().next();
        assertTrue(compressed.length() > 0 && compressed.length() < big.length());
        // "ftyp" is the MP4 file-type box, so the upload is a real MP4 and not the raw bytes.
        assertTrue(compressed.contains("ftyp"));
        assertEquals(FileStatus.UPLOAD_SUC, statusOf(big));
        assertEquals(FileStatus.UPLOAD_SUC, statusOf(small));
        assertEquals(FileStatus.COMPRESS_FAILED, statusOf(noFrame));
    }

    @Test
    public void loginSendsRowsWithAnExpiredTokenAgainWithTheNewToken() throws Exception {
        server.enqueue(status(0));
        File expired = write("expired.amr", "AUDIO-E");
        File failed = write("failed.amr", "AUDIO-F");
        // One row has an expired token and the other a plain failure. Only the first may be
        // resent.
        dao.insert(new FileUpload(null, "old", "g1", "audio", expired.getPath(), 0, FileStatus.UPLOAD_INVALID_TOKEN));
        dao.insert(new FileUpload(null, "old", "g1", "audio", failed.getPath(), 0, FileStatus.UPLOAD_FAILED));

        // Login resends only UPLOAD_INVALID_TOKEN rows, with the new token, and logs the sign-in
        // under the username.
        plugin.nativeOnLoginSucceedSync(webview, args("{\"token\":\"new\",\"username\":\"u1\"}"));
        PageHost.runStartedServices();

        assertEquals(1, server.getRequestCount());
        String body = server.takeRequest().getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("new", part(body, "token"));
        assertEquals("AUDIO-E", part(body, "file"));
        assertEquals(FileStatus.UPLOAD_SUC, statusOf(expired));
        // The local file is removed once its upload succeeds.
        assertFalse(expired.exists());
        assertEquals(FileStatus.UPLOAD_FAILED, statusOf(failed));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onProfileSignIn u1")));

        // By now no row is at UPLOAD_INVALID_TOKEN, and this call has no username; no service is
        // started.
        plugin.nativeOnLoginSucceedSync(webview, args("{\"token\":\"new\"}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void initSendsUnfinishedRowsAgainButNotFinishedOnes() throws Exception {
        server.enqueue(status(0));
        File failed = write("failed.amr", "AUDIO-F");
        File done = write("done.amr", "AUDIO-D");
        // UPLOAD_FAILED counts as unfinished; UPLOAD_SUC does not.
        dao.insert(new FileUpload(null, "tok", "g1", "audio", failed.getPath(), 0, FileStatus.UPLOAD_FAILED));
        dao.insert(new FileUpload(null, "tok", "g1", "audio", done.getPath(), 0, FileStatus.UPLOAD_SUC));

        plugin.nativeInitSync(webview, args("{\"b\":\"B2\"}"));
        PageHost.runStartedServices();

        assertEquals(1, server.getRequestCount());
        RecordedRequest request = server.takeRequest();
        assertEquals("/rainbow/app/reserve/saveReserveFile?b=B2", request.getPath());
        assertEquals("AUDIO-F", part(request.getBody().readString(StandardCharsets.ISO_8859_1), "file"));
        assertEquals(FileStatus.UPLOAD_SUC, statusOf(failed));
        assertTrue(done.exists());

        // With no b and every row finished, init starts no service.
        plugin.nativeInitSync(webview, args("{}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static MockResponse status(int status) {
        // The reply body the services parse. Only status changes between tests.
        return new MockResponse().setBody("{\"status\":" + status + ",\"message\":\"\",\"content\":\"\"}");
    }

    private static JSONArray args(String json) {
        return new JSONArray().put(json);
    }

    /**
     * The path is inserted without JSON escaping, so test file names must not contain quotes or
     * backslashes.
     */
    private static String item(String type, File file) {
        return "{\"type\":\"" + type + "\",\"path\":\"" + file.getPath() + "\"}";
    }

    private File write(String name, String content) throws Exception {
        return Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * The content of the named part of a multipart body read as ISO-8859-1.
     */
    private static String part(String body, String name) {
        // Finds the part's name header, skips to the blank line that ends its headers, and takes
        // everything up to the next boundary. For example, name="type"\r\n\r\n1\r\n-- gives "1".
        // Only the first match is used.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    private FileStatus statusOf(File file) {
        // Clears greenDAO's identity scope so the query returns what the services wrote, not a
        // cached entity. unique() expects exactly one row for the path.
        dao.detachAll();
        return dao.queryBuilder().where(FileUploadDao.Properties.Path.eq(file.getPath())).unique().getStatus();
    }
}
