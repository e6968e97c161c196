/*
 * Robolectric tests of the upload module against a local MockWebServer. A file is PUT to the given
 * URL while progress and completion go out as GCP_UPLOAD events, and the JavaScript promise
 * resolves or rejects. upload calls the module as JavaScript would, waits on the test thread for
 * the promise to settle, then idles the main looper. That way, queued events are delivered before
 * they are read.
 */
package co.tortavo.wayo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.tortavo.wayo.app.PPGcpClient;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcpClientTest {
    private final JsRuntime js = new JsRuntime((MainApplication) RuntimeEnvironment.getApplication());
    private final PPGcpClient gcp = js.module("AndroidGcpClient");
    /**
     * A fresh server for each test, shut down after it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Uploads as JavaScript would and waits for the promise to settle. */
    private Object[] upload(String url, String path) throws InterruptedException {
        // Synchronized, since whatever thread settles the promise writes to it while the test
        // thread polls.
        List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        gcp.uploadToGCP(url, path, JsRuntime.promise(calls));
        // Up to 200 passes of 50 ms, ten seconds in all; if nothing settles, get(0) then fails the
        // test.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return calls.get(0);
    }

    @Test
    public void uploadPutsTheFileAndReportsProgress() throws Exception {
        byte[] bytes = new byte[10000];
        // Seeded, so the 10000 body bytes are the same on every run.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);
        // One empty 200 response for the single upload.
        server.enqueue(new MockResponse());

        assertArrayEquals(new Object[] {"resolve", "UPLOAD_SUCCESS"},
                upload(server.url("/bucket/upload.bin?signature=x").toString(), file.getPath()));

        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        // The query string is sent unchanged.
        assertEquals("/bucket/upload.bin?signature=x", request.getPath());
        assertEquals("application/octet-stream", request.getHeader("Content-Type"));
        // The whole body must arrive byte for byte.
        assertArrayEquals(bytes, request.getBody().readByteArray());
        List<Float> fractions = new ArrayList<>();
        boolean completed = false;
        for (ReadableMap event : js.events("GCP_UPLOAD")) {
            if (event.getString("type").equals("onProgressChanged")) {
                // Progress values arrive as strings and are parsed back into floats.
                fractions.add(Float.valueOf(event.getString("value")));
            } else {
                // Only the last non-progress event counts, and it must be onCompleted with true.
                completed = event.getString("type").equals("onCompleted") && event.getBoolean("value");
            }
        }
        assertTrue(completed);
        // The final progress must be exactly 1.0, the whole file.
        assertEquals("1.0", String.valueOf(fractions.get(fractions.size() - 1)));
        // At most 101 reports, each strictly higher than the one before, so no value repeats.
        assertTrue(fractions.size() <= 101);
        for (int i = 1; i < fractions.size(); i++) {
            assertTrue(fractions.get(i) > fractions.get(i - 1));
        }
    }

    @Test
    public void refusedMissingOrUnreachableUploadsReject() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        // Only the first upload gets a response, and it is a 403.
        server.enqueue(new MockResponse().setResponseCode(403));
        String url = server.url("/bucket/upload.bin").toString();

        // Only the outcome and code are compared, the first two entries; any later entries are cut
        // off by copyOf.
        Object[] rejected = {"reject", "UPLOAD_ERROR"};

        assertArrayEquals(rejected, Arrays.copyOf(upload(url, file.getPath()), 2));
        // A file path that does not exist rejects too.
        assertArrayEquals(rejected, Arrays.copyOf(upload(url, file.getPath() + ".missing"), 2));
        // Stopping the server early makes the third upload unreachable.
        server.shutdown();
        assertArrayEquals(rejected, Arrays.copyOf(upload(url, file.getPath()), 2));
        // None of the failed uploads may emit a progress or completion event.
        assertTrue(js.events("GCP_UPLOAD").isEmpty());
    }
}
