/*
 * Replays a page's calls against the real plugins under Robolectric, standing in for the H5+ host.
 * It reads the feature-to-class map from the app's dcloud_properties.xml and makes one instance of
 * each feature the first time that feature is named. It then invokes the named method
 * reflectively, runs the services that call started, and waits for them to finish. At the end it
 * prints every FILE_UPLOAD row. A video item gets its first frame from a local ffmpeg, because the
 * shadowed retriever has no frames of its own.
 */
package com.hs.android.landapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;

import com.hs.android.landapp.db.bean.FileUpload;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The example, not a test: it does the H5+ host's part for the calls that a page makes. Each line
 * of the calls file is "FEATURE ACTION JSON", as plus.bridge.execSync(FEATURE, ACTION, [JSON])
 * sends it. Run it with
 *
 *     mvn -q test -Dtest=H5PageExample -Dcalls=FILE [-Dlandapp.url=http://127.0.0.1:8080/rainbow]
 */
@RunWith(RobolectricTestRunner.class)
public class H5PageExample {

    @Test
    public void play() throws Exception {
        // Sends the app's log lines to standard output so they appear between the ">>" lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // As the device: the package's signing certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082landapp".getBytes())};
        IWebview webview = PageHost.webview(PageHost.launch());

        // Maps each feature name to its class name. If a name appears twice, the later entry wins.
        Map<String, String> registered = new HashMap<>();
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(app.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            registered.put(feature.getAttribute("name"), feature.getAttribute("value"));
        }

        Map<String, StandardFeature> created = new HashMap<>();
        // The file path comes from -Dcalls, which must be set. The lines are replayed in order.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The "#" check uses the untrimmed line, so an indented "#" line is not skipped.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits into at most three parts so the JSON may contain spaces. For example,
            // "PGPlugintest nativeInitSync {\"b\": \"B1\"}" gives the feature, the action and
            // {"b": "B1"}. A line with fewer than three parts fails on call[2].
            String[] call = line.trim().split("\\s+", 3);
            // Registers the frames before the call, because the call may start a service that
            // compresses the video.
            addFirstFrames(new JSONObject(call[2]));
            // Keeps one instance per feature name, so state set by an earlier line such as init is
            // seen by later lines. onStart runs only once per feature.
            if (!created.containsKey(call[0])) {
                // A feature missing from the properties file gives Class.forName(null) and fails
                // the run.
                StandardFeature feature = (StandardFeature) Class.forName(registered.get(call[0])).getConstructor().newInstance();
                feature.onStart(app, null, null);
                created.put(call[0], feature);
            }
            // Only public methods taking (IWebview, JSONArray) can be called. The JSON is passed
            // as the array's single string element.
            Object result = created.get(call[0]).getClass().getMethod(call[1], IWebview.class, JSONArray.class)
                    .invoke(created.get(call[0]), webview, new JSONArray().put(call[2]));
            System.out.println(">> " + call[0] + "." + call[1] + " returned " + result);
            // Waits until this call's uploads have settled before the next line runs. Otherwise,
            // later lines would race with them.
            PageHost.runStartedServices();
        }

        for (FileUpload row : HSApplication.getInstance().getDaoSession().getFileUploadDao().loadAll()) {
            System.out.println(">> FILE_UPLOAD id=" + row.getId() + " type=" + row.getType() + " path=" + row.getPath()
                    + " status=" + row.getStatus());
        }
    }

    /**
     * As the device: the first frame of each video to upload, which ffmpeg takes from the file.
     */
    private static void addFirstFrames(JSONObject json) throws Exception {
        JSONArray items = json.optJSONArray("items");
        // Does nothing when the JSON has no "items" array.
        for (int i = 0; items != null && i < items.length(); i++) {
            String path = items.getJSONObject(i).optString("path");
            // A temporary file is made for every item, including non-video ones, and deleted after
            // the check.
            File frame = File.createTempFile("frame", ".png");
            // Needs ffmpeg on the PATH. "-y" overwrites the empty temp file. A non-zero exit
            // leaves the path without a frame, which the upload then treats as a failed
            // compression.
            if ("video".equals(items.getJSONObject(i).optString("type")) && new ProcessBuilder("ffmpeg", "-y", "-v", "error",
                    "-i", path, "-frames:v", "1", frame.getPath()).inheritIO().start().waitFor() == 0) {
                // Registers the frame at time 1, the same time that UploadJobsTest registers its
                // frames.
                ShadowMediaMetadataRetriever.addFrame(path, 1, BitmapFactory.decodeFile(frame.getPath()));
            }
            frame.delete();
        }
    }
}
