/*
 * Starts UploadService once per call through Robolectric, with the extras a profile-picture upload
 * passes. A local HTTP server records each request and answers with a fixed JSON filename under a
 * chosen status. The single test first makes the server fail, to show that false is reported and
 * the file kept. It then lets the upload succeed and checks the broadcast extras, that the file
 * was removed, and the multipart request the service sent.
 */
package com.ixremex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bravivex.lib.BravivexApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** UploadService started with the extras LoginProcedure / SavedActivity give it (profile picture, function 7). */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * Status of the next reply; volatile because the handler runs on the server's dispatcher
     * thread.
     */
    private volatile int status = 200;
    private final List<String> requests = new ArrayList<>();

    @Test
    public void uploadsTheFileAndReportsTheServerName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the cached helper, as in the other test, so getHelper binds to this application.
        f.set(null, null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/sc_functions.php", ex -> {
            // ISO_8859_1 maps each byte to one char, so the multipart body can be searched as text
            // without decoding errors.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (requests) {
                // Stored as method, space, raw query, newline, then body: the shape the startsWith
                // check below matches.
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "\n" + body);
            }
            byte[] reply = "[{\"filename\":\"u1_7.png\"}]".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        try {
            // The handler path equals this base's path followed by the svr_url extra,
            // "apps/sc_functions.php?".
            BravivexApplication.getHelper(app).save_meta_data("server", "nearby_svr",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            File file = new File(BravivexApplication.get_external_path(), "pic.png");

            // A failed upload reports false and keeps the file, though "delete" was asked.
            status = 500;
            Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.ISO_8859_1));
            Intent result = upload(app, file);
            assertFalse(result.getBooleanExtra("result", true));
            assertTrue(file.exists());

            status = 200;
            result = upload(app, file);
            assertTrue(result.getBooleanExtra("result", false));
            // id echoes the caller's extra of 100.
            assertEquals(100, result.getIntExtra("id", 0));
            assertEquals("u1_7.png", result.getStringExtra("filename"));
            assertFalse(file.exists());
            String request = requests.get(requests.size() - 1);
            // The caller's querystr arrives unchanged as the URL query of a POST.
            assertTrue(request, request.startsWith("POST function_id=7&userid=u1\n"));
            assertTrue(request, request.contains("name=\"uploadedfile\";filename=\"pic.png\""));
            // Part headers end with a blank line, then the raw file bytes follow, ended by CRLF.
            assertTrue(request, request.contains("\r\n\r\nPNGDATA\r\n"));
        } finally {
            server.stop(0);
        }
    }

    /** Runs one start of the service with the caller's extras; returns its UPLOAD_SERVICE broadcast. */
    private Intent upload(Application app, File file) {
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra("querystr", "function_id=7&userid=u1");
        intent.putExtra("svr_url", "apps/sc_functions.php?");
        intent.putExtra("id", 100);
        intent.putExtra("delete", true);
        intent.putExtra("title", "Profile Image...");
        intent.putExtra("filename", file.getAbsolutePath());
        // Cleared so each call sees only its own broadcast.
        shadowOf(app).clearBroadcastIntents();
        // create runs onCreate; onHandleIntent is then called directly on the test thread, so the
        // upload has finished before the broadcasts are read.
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast per start, whether the upload succeeds or fails.
        assertEquals(1, sent.size());
        assertEquals("UPLOAD_SERVICE", sent.get(0).getAction());
        return sent.get(0);
    }
}
