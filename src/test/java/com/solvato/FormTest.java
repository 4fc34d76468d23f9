/*
 * Runs a one-screen form against a local HTTP server: an image loaded from the server, a text
 * field, a switch, a slider and three buttons that save to the device, post to the server, or do
 * both. The server counts image requests, keeps the last posted body, and can be told to fail a
 * post or to hold its answer until the test releases a latch. Elements are found by tag, 1000 plus
 * their place in the elements array.
 */
package com.solvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images, saving to the device and posting the form. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private HttpServer server;
    /**
     * Counts requests for /red.png, so a test can tell a cache hit from a download.
     */
    private final AtomicInteger imageRequests = new AtomicInteger();
    /**
     * These four fields are shared between the server's thread and the test thread, hence
     * volatile.
     */
    private volatile String posted = null;
    private volatile int postStatus = 200;
    /**
     * When set, the post handler waits up to 5 seconds for the test to count it down before
     * answering.
     */
    private volatile CountDownLatch answerPost = null;
    /**
     * True only if the latch was released before that wait timed out.
     */
    private volatile boolean answeredAfterTap = false;
    private String base;

    @Before
    public void startServer() throws Exception {
        // A 40 by 30 red PNG, so a shown image is recognised by its 40-pixel intrinsic width.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Port 0 lets the OS pick a free port, which is read back into base once started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> {
            imageRequests.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.createContext("/post", exchange -> {
            // ISO-8859-1 maps each byte to one char, so the binary PNG part survives and can be
            // matched as text.
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if(answerPost != null) {
                try {
                    answeredAfterTap = answerPost.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.sendResponseHeaders(postStatus, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private BT_activity_host startForm() throws Exception {
        // Single quotes are accepted by org.json, and HOST becomes the server's address; tags run
        // 1000 to 1006 for photo, name, agree, level, Save, Send and Both.
        return AppHost.start(("{'screens':[{'itemId':'form','elements':["
                + "{'itemType':'image','elementImage':'HOST/red.png','elementName':'photo','elementWidth':'80','elementHeight':'60'},"
                + "{'itemType':'textField','elementName':'name','elementTop':'70','elementWidth':'150','elementHeight':'40'},"
                + "{'itemType':'switch','elementName':'agree','elementSwitchState':'1','elementTop':'120','elementWidth':'80','elementHeight':'30'},"
                + "{'itemType':'slider','elementName':'level','elementSliderMinimum':'10','elementSliderDefault':'30','elementTop':'160','elementWidth':'200','elementHeight':'30'},"
                + "{'itemType':'button','elementText':'Save','elementButtonAction':'saveDevice','elementButtonAlert':'Thanks','elementTop':'200','elementWidth':'90','elementHeight':'40'},"
                + "{'itemType':'button','elementText':'Send','elementButtonAction':'sendURL','elementButtonUrl':'HOST/post','elementButtonAlert':'Sent','elementTop':'250','elementWidth':'90','elementHeight':'40'},"
                + "{'itemType':'button','elementText':'Both','elementButtonAction':'sendAndSave','elementButtonUrl':'HOST/post','elementTop':'300','elementWidth':'90','elementHeight':'40'}"
                + "]}]}").replace("HOST", base));
    }

    private BT_activity_host startFormAndTap(int button) throws Exception {
        BT_activity_host activity = startForm();
        ((EditText) AppHost.elements(activity).findViewWithTag(1001)).setText("Ann");
        // button is the element's place: 4 Save, 5 Send, 6 Both.
        AppHost.elements(activity).findViewWithTag(1000 + button).performClick();
        AppHost.idle();
        return activity;
    }

    /**
     * Saved are the typed name, the switch state "1", the slider default "30", and for the image
     * the file name photo.png, whose file must be non-empty.
     */
    private void assertSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(solvato_appDelegate.getApplication());
        assertEquals("Ann", prefs.getString("name", null));
        assertEquals("1", prefs.getString("agree", null));
        assertEquals("30", prefs.getString("level", null));
        assertEquals("photo.png", prefs.getString("photo", null));
        assertTrue(new File(solvato_appDelegate.getApplication().getFilesDir(), "photo.png").length() > 0);
    }

    private void assertPosted() {
        // The multipart boundary the app writes; the body must open with it and end with it plus
        // "--".
        String boundary = "-----------------------------14737809831466499882746641449";
        assertTrue(posted.startsWith(boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo\"\r\n"));
        // A blank line then the PNG signature shows the image bytes follow the part headers.
        assertTrue(posted.contains("\r\n\r\n\u0089PNG"));
        assertTrue(posted.contains("name=\"name\"\r\nContent-Type: text/plain\r\n\r\nAnn\r\n"));
        assertTrue(posted.contains("name=\"agree\"\r\nContent-Type: text/plain\r\n\r\n1\r\n"));
        assertTrue(posted.contains("name=\"level\"\r\nContent-Type: text/plain\r\n\r\n30\r\n"));
        assertTrue(posted.endsWith(boundary + "--\r\n"));
    }

    @Test
    public void aUrlImageIsDownloadedOnceThenTakenFromTheCache() throws Exception {
        // The second start must take the image from the cache, so the server sees one request yet
        // both starts show the 40-pixel image.
        for(int run = 0; run < 2; run++) {
            Drawable image = ((ImageView) AppHost.elements(startForm()).findViewWithTag(1000)).getDrawable();
            assertEquals(40, image.getIntrinsicWidth());
        }
        assertEquals(1, imageRequests.get());
    }

    @Test
    public void aFailedDownloadShowsAndCachesNoImage() throws Exception {
        // The server has no context for missing.png, so the second download fails.
        ViewGroup elements = AppHost.elements(AppHost.start(("{'screens':[{'itemId':'i','elements':["
                + "{'itemType':'image','elementImage':'HOST/red.png'},{'itemType':'image','elementImage':'HOST/missing.png'}]}]}").replace("HOST", base)));

        assertNull(((ImageView) elements.findViewWithTag(1001)).getDrawable());
        // Cache names are the MD5 of the URL, so this checks nothing was written for the failed
        // image.
        assertFalse(BT_fileManager.doesCachedFileExist(BT_strings.getSaveAsFileNameFromURL(base + "/missing.png")));
    }

    @Test
    public void saveDeviceSavesEachNamedElementThenAlerts() throws Exception {
        startFormAndTap(4);

        assertSaved();
        // Save shows its fixed alert, then the button's elementButtonAlert with an empty title.
        assertEquals(Arrays.asList("Saved / Data saved to device", " / Thanks"), AppHost.alerts());
    }

    @Test
    public void sendUrlPostsEveryImageAndNamedField() throws Exception {
        startFormAndTap(5);

        assertPosted();
        assertEquals(Arrays.asList(" / Sent"), AppHost.alerts());
    }

    @Test
    public void aSendLeavesTheScreenFreeAndAlertsSuccessOnlyWhenTheServerTakesIt() throws Exception {
        BT_activity_host activity = startForm();
        answerPost = new CountDownLatch(1);
        // If the tap waited for the server, the countDown after it would come only once the
        // 5-second wait had timed out, leaving answeredAfterTap false.
        AppHost.elements(activity).findViewWithTag(1005).performClick();
        // the server answers only once the tap has returned
        answerPost.countDown();
        AppHost.idle();
        assertTrue(answeredAfterTap);

        // A 500 answer must give the error alert in place of the button's alert.
        postStatus = 500;
        AppHost.elements(activity).findViewWithTag(1005).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList(" / Sent", "Error / The data could not be sent."), AppHost.alerts());
    }

    @Test
    public void sendAndSaveSavesThenPosts() throws Exception {
        // Both must save and post, checked with the same assertions as the single actions.
        startFormAndTap(6);

        assertSaved();
        assertPosted();
    }
}
