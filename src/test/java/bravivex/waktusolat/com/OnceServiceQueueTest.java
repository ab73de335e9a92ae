/*
 * Runs OnceService in Robolectric against two loopback ServerSockets that take its main-port and
 * sync-port connections. setUp writes their ephemeral ports into the meta-data table and the
 * static SignageApplication fields before any service is built, and resets the static link flags
 * so no test inherits another's state. Tests bind a Messenger client, whose received what codes
 * collect in clientWhats, then advance the paused main looper's clock to fire the service's timer
 * ticks while they read and answer its requests on accepted sockets. Requests and replies are CRLF
 * line batches closed by a ".." line, which readBatch reads byte by byte.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bravivex.lib.BaseService;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.ixremex.lib.OnceServiceCore;
import com.ixremex.lib.SignageApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The queue-number protocol of OnceService(Core) against TCP peers on 127.0.0.1 (the client/ipaddress,
 * tcpport and SyncTcpPort settings point at them): timer-driven login, the listen connection a bound
 * client asks for, pushed /call messages turned into broadcasts, re-registering after the server
 * drops the link, and a start command's payload sent to the sync port.
 */
// Instrumenting the service's package makes its System.currentTimeMillis() follow the paused
// looper's clock, so the 15 s reconnect wait passes in idleFor.
@Config(instrumentedPackages = "com.ixremex.lib")
@RunWith(RobolectricTestRunner.class)
public class OnceServiceQueueTest {
    /**
     * peer takes every connection to tcpport (login, listen, register, alive); syncPeer takes only
     * the one the appointment command opens to SyncTcpPort.
     */
    private ServerSocket peer, syncPeer;
    /**
     * Every socket accept() hands out is kept here so tearDown closes it even when an assertion
     * failed first.
     */
    private final List<Socket> accepted = new ArrayList<>();
    /**
     * Null until a test builds the service; tearDown destroys it only when set.
     */
    private ServiceController<OnceService> controller;
    /**
     * The what of every message the service sends the registered client, appended on the main
     * looper in arrival order, duplicates kept.
     */
    private final List<Integer> clientWhats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free ephemeral port, and the backlog of 5 holds connections that arrive
        // before accept, such as the register and alive connections of one tick; the 5 s accept
        // timeout turns a connection that never comes into an exception instead of a hung test.
        peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
        syncPeer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        syncPeer.setSoTimeout(5000);
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = BravivexApplication.getHelper(app);
        // The service takes its server address and ports from these meta-data rows, so storing
        // them before it is built is what routes its connections here.
        db.save_meta_data("client", "ipaddress", "127.0.0.1");
        db.save_meta_data("client", "tcpport", String.valueOf(peer.getLocalPort()));
        db.save_meta_data("client", "SyncTcpPort", String.valueOf(syncPeer.getLocalPort()));
        // attachBaseContext loaded the ports before the test could store them; load them the same way.
        SignageApplication.TcpPort = Integer.valueOf(db.get_meta_data("client", "tcpport", "4084"));
        SignageApplication.SyncTcpPort = Integer.valueOf(db.get_meta_data("client", "SyncTcpPort", "4086"));
        // Statics outlive a test in the same JVM, so these flags go back to a known start: no
        // link, nothing marked for checking, no listen thread.
        SignageApplication.auto_login = true;
        SignageApplication.connected = false;
        SignageApplication.check_alive = false;
        SignageApplication.ListenThread = null;
        // A playing sound holds announcements back, so every test starts with it off.
        BravivexApplication.set_sound_playing(false);
    }

    @After
    public void tearDown() throws Exception {
        // controller is still null when a test failed before building the service.
        if (controller != null) controller.destroy();
        for (Socket s : accepted) s.close();
        peer.close();
        syncPeer.close();
    }

    private Socket accept() throws Exception {
        return accept(peer);
    }

    private Socket accept(ServerSocket server) throws Exception {
        // Waits up to the server's 5 s timeout; the accepted socket gets its own 5 s read timeout
        // so readBatch fails rather than hangs.
        Socket s = server.accept();
        s.setSoTimeout(5000);
        accepted.add(s);
        return s;
    }

    /** Reads one request, up to and including the end-of-batch line. */
    private static String readBatch(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // One byte per read leaves anything after the batch end on the stream for the next call;
        // ISO-8859-1 maps each byte to one char, so the end check is exact.
        while (!buf.toString("ISO-8859-1").endsWith("..\r\n")) {
            int c = in.read();
            // End of stream returns what arrived so far, so a closed link gives a partial batch
            // instead of an exception; a read timeout still throws.
            if (c < 0) break;
            buf.write(c);
        }
        return buf.toString("ISO-8859-1");
    }

    private static void send(Socket s, String text) throws Exception {
        OutputStream out = s.getOutputStream();
        // ISO-8859-1 writes each char as one byte, matching how readBatch decodes.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** Idles the main looper until a bound-client message what arrives (at most 5 s of wall time). */
    private void awaitClient(int what) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Sleeping gives the service's own threads time to run, and idling then delivers what they
        // posted to the main looper, where the client Handler records it; on timeout the assert
        // names the expected what and everything received.
        while (!clientWhats.contains(what) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("client message " + what + " in " + clientWhats, clientWhats.contains(what));
    }

    private Messenger startQueueDisplay() throws Exception {
        // The push command /device_cmd hands to the service: id 3024 switches queue display mode on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OnceService.class)
                .putExtra("id", 3024).putExtra("json", "{}").putExtra("meta_value", "1");
        controller = Robolectric.buildService(OnceService.class, start).create().startCommand(0, 1);
        // The IBinder from onBind is wrapped in a Messenger, the channel a bound client uses.
        Messenger service = new Messenger(controller.get().onBind(start));
        Message register = Message.obtain(null, BaseService.MSG_REGISTER_CLIENT);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                clientWhats.add(msg.what);
            }
        });
        service.send(register);
        // Idling delivers the register message, so the client is known before any tick fires.
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Timer-driven login, then the listen connection the bound client asks for; returns the latter. */
    private Socket loginAndListen() throws Exception {
        Messenger service = startQueueDisplay();

        // Reconnects wait 15 s after the service was created; the 1 s tick then logs in.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        // The login arrives on its own connection to the main port.
        Socket login = accept();
        // TX carries the password as getMd5Hash gives it and FR the user id; the request ends with
        // the dot line, then the double dot line.
        assertEquals("TX " + OnceServiceCore.getMd5Hash(SignageApplication.Password) + "\r\nCD 5\r\nFR "
                + SignageApplication.UserID + "\r\n.\r\n..\r\n", readBatch(login));
        // The TX ok reply is what sets loginok and makes the service send what 124 to the client.
        send(login, "TX ok\r\nCD 5\r\n.\r\n..\r\n");
        awaitClient(124);
        assertTrue(SignageApplication.loginok);

        // The bound client continues the login: the listen connection announces the version.
        service.send(Message.obtain(null, OnceServiceCore.MSG_CONTINUE_LOGIN));
        ShadowLooper.idleMainLooper();
        Socket listen = accept();
        // The listen socket is returned still open; later pushes travel over it.
        assertEquals("TX /version " + controller.get().getAppVersionName() + "\r\nCD 101\r\nFR "
                + SignageApplication.UserID + "\r\n.\r\n..\r\n", readBatch(listen));
        return listen;
    }

    /** A pushed /call: the PHP-serialised payload goes Base64 in BF lines of at most 60 bytes, SZ its length. */
    private static String callMessage(String queueNum) {
        // queueNum goes into a string declared s:4, so it must be four characters, as 1023 and
        // 1024 are.
        byte[] payload = ("a:1:{i:0;a:3:{s:9:\"queue_num\";s:4:\"" + queueNum + "\";s:14:\"terminal_label\";"
                + "s:2:\"T1\";s:12:\"kaunter_name\";s:2:\"K1\";}}").getBytes(StandardCharsets.UTF_8);
        // Each message ends at its dot line; the caller adds the .. batch end, so several messages
        // can share one batch.
        StringBuilder m = new StringBuilder("TX /call\r\nCD 8\r\nMD 1\r\nSZ " + payload.length + "\r\n");
        // The payload is cut into 60-byte slices before encoding, so a 130-byte payload gives
        // slices of 60, 60 and 10; Math.min keeps the last slice inside the array.
        for (int i = 0; i < payload.length; i += 60)
            m.append("BF ").append(Base64.getEncoder().encodeToString(
                    Arrays.copyOfRange(payload, i, Math.min(payload.length, i + 60)))).append("\r\n");
        return m.append(".\r\n").toString();
    }

    /** The queue numbers of the update_type 10 broadcasts so far. */
    private static List<String> announced() {
        List<String> nums = new ArrayList<>();
        // getBroadcastIntents holds every broadcast since the test began, in order, so the list
        // only grows and tests compare it whole.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("SERVICE_UPDATE".equals(i.getAction()) && i.getIntExtra("update_type", 0) == 10)
                nums.add(i.getStringExtra("queue_num"));
        return nums;
    }

    @Test
    public void loginThenListenThenPushedCallsAreAnnouncedOneAtATime() throws Exception {
        Socket listen = loginAndListen();

        // Two calls in a single batch, which the service has to queue and release one by one.
        send(listen, callMessage("1023") + callMessage("1024") + "..\r\n");
        assertEquals(".\r\n..\r\n", readBatch(listen)); // the client acknowledges the batch

        // One call per 1 s tick, and none while the announcement's sound is still playing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two ticks only the first call is out: the second waits while the first
        // announcement's sound counts as playing.
        assertEquals(Arrays.asList("1023"), announced());
        // Clearing the flag by hand ends the wait, so the next tick releases 1024.
        BravivexApplication.set_sound_playing(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("1023", "1024"), announced());
    }

    @Test
    public void batchSplitAcrossReadsIsJoinedAndLinkClosedMidBatchIsNoticed() throws Exception {
        Socket listen = loginAndListen();
        String call = callMessage("1023");
        // The first 20 characters stop mid-header, so the listen thread has to keep reading until
        // the batch end arrives.
        send(listen, call.substring(0, 20));
        Thread.sleep(200); // the listen thread reads the first part on its own
        send(listen, call.substring(20) + "..\r\n");
        assertEquals(".\r\n..\r\n", readBatch(listen));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("1023"), announced());

        // A header with no dot or .. line leaves the batch unfinished when the stream ends.
        send(listen, "TX /call\r\n"); // the server drops the link halfway through a batch
        listen.close();
        // The listen thread runs off the looper, so the test polls the static flag with wall-clock
        // sleeps rather than idling.
        long end = System.currentTimeMillis() + 5000;
        while (!SignageApplication.check_alive && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(SignageApplication.check_alive);
        assertFalse(SignageApplication.connected);
    }

    @Test
    public void droppedListenLinkReRegistersTheDisplayTerminal() throws Exception {
        Socket listen = loginAndListen();
        listen.close(); // the server drops the link
        long end = System.currentTimeMillis() + 5000;
        // The listen thread marks the link for checking once it reads the end of the stream.
        while (!SignageApplication.check_alive && System.currentTimeMillis() < end) Thread.sleep(20);
        // A link found dead is also no longer counted as connected.
        assertFalse(SignageApplication.connected);

        // The next tick re-registers the display terminal on a new one-shot connection.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The same tick also probes the link with /alive on a connection of its own; either may come first.
        Socket register = null;
        String request = "";
        // At most two connections are taken, stopping at the register one; the alive probe's
        // request is read and dropped.
        for (int n = 0; n < 2 && !request.startsWith("TX /!registerm"); n++) {
            register = accept();
            request = readBatch(register);
        }
        // The TO line appears only for a non-empty device id, so the expected text is built both
        // ways.
        String deviceId = SignageApplication.getDeviceId(controller.get());
        // Pattern.quote keeps the fixed header literal; only the RM value varies and is matched as
        // digits.
        assertTrue(request, Pattern.matches(Pattern.quote("TX /!registerm " + SignageApplication.UserID + "\r\nCD 450\r\nFR "
                + SignageApplication.UserID + "\r\n" + (deviceId.isEmpty() ? "" : "TO " + deviceId + "\r\n"))
                + "RM \\d+\r\n\\.\r\n\\.\\.\r\n", request));

        // Status 1 accepts the terminal: To is the display name, Text the terminal id, Fromid's
        // second and third tokens the FIFO flag and the access right. The client ends the batch.
        send(register, "TX T9\r\nCD 450\r\nST 1\r\nFR x 1 3\r\nTO Hall\r\n.\r\n..\r\n");
        // Half-closing leaves the socket's read side open, so the client's acknowledgement can
        // still be read.
        register.shutdownOutput();
        assertEquals(".\r\n..\r\n", readBatch(register));
        // The terminal fields are read only after this message shows registration finished.
        awaitClient(OnceServiceCore.AFTER_TERMINAL_REGISTER);
        assertEquals("Hall", SignageApplication.DisplayID);
        assertEquals("T9", SignageApplication.TerminalID);
        assertTrue(SignageApplication.enabled_next);
        assertEquals(3, SignageApplication.access_right);
    }

    @Test
    public void appointmentCommandSendsItsReferenceToTheSyncPortInBfChunks() throws Exception {
        // 130 bytes give SZ 130 and three BF lines of 60, 60 and 10 bytes.
        String ref = "R".repeat(130);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OnceService.class)
                .putExtra("id", 5000).putExtra("json", "{\"meta_value\":\"" + ref + "\"}");
        controller = Robolectric.buildService(OnceService.class, start).create().startCommand(0, 1);

        // The start command alone, with no bind or tick, opens the sync connection.
        Socket sync = accept(syncPeer);
        String user = SignageApplication.UserID;
        Base64.Encoder b64 = Base64.getEncoder();
        // FR carries the user id Base64-encoded, then plain; each BF line is one 60-byte slice
        // encoded on its own, not one encoding cut into pieces.
        assertEquals("TX /registerappt\r\nCD 450\r\nFR " + b64.encodeToString(user.getBytes()) + " " + user
                + "\r\nSZ 130\r\nBF " + b64.encodeToString(ref.substring(0, 60).getBytes())
                + "\r\nBF " + b64.encodeToString(ref.substring(60, 120).getBytes())
                + "\r\nBF " + b64.encodeToString(ref.substring(120).getBytes()) + "\r\n.\r\n..\r\n", readBatch(sync));
        // A status-0 reply ends the exchange: the client closes the connection.
        send(sync, "TX ok\r\nCD 450\r\n.\r\n..\r\n");
        // read returning -1 means the service closed its end of the connection.
        assertEquals(-1, sync.getInputStream().read());
    }
}
