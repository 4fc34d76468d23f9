/*
 * Checks map, web and video elements on one-screen configs, reading their state through
 * Robolectric shadows, and checks canLoadDocumentInWebView on the shipped config's first screen.
 */
package com.solvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Map, web and video elements. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void aMapIsCentredOnItsPlaceAtItsZoom() throws Exception {
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'m','elements':[{'itemType':'map',"
                + "'elementMapLatitude':'51.5','elementMapLongitude':'-0.12','elementMapZoomLevel':'12','elementWidth':'100','elementHeight':'100'}]}]}");

        // The map is the only element, so it is the container's first child.
        MapView mapView = (MapView) AppHost.elements(activity).getChildAt(0);
        // a map is drawn only once the screen hands it onResume
        assertNotNull(mapView.getBackground());
        GoogleMap map = mapView.getMap();
        // The camera must sit exactly at the config's latitude, longitude and zoom, parsed from
        // their strings.
        assertEquals(51.5, map.getCameraTarget().latitude, 0);
        assertEquals(-0.12, map.getCameraTarget().longitude, 0);
        assertEquals(12, map.getCameraZoom(), 0);
        // My-location is on while its button stays off.
        assertTrue(map.isMyLocationEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void aWebElementLoadsItsUrlAndSendsOtherLinksToAChooser() throws Exception {
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'w','elements':[{'itemType':'web',"
                + "'elementWebUrl':'http://localhost/','elementWidth':'300','elementHeight':'300'}]}]}");
        WebView web = (WebView) AppHost.elements(activity).getChildAt(0);
        assertEquals("http://localhost/", shadowOf(web).getLastLoadedUrl());

        // An http link returns false, so the web view follows it itself and no activity starts.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other link returns true and starts a chooser titled "Open with what app?" wrapping
        // an intent for that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.org"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with what app?", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mailto:a@example.org", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A load error must give one alert with the error title and message.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "http://localhost/");
        assertEquals(Arrays.asList("Error / There was a problem loading this screen."), AppHost.alerts());
    }

    @Test
    public void onlyHttpPagesLoadInTheWebView() throws Exception {
        // null keeps the shipped config; the method needs only some BT_fragment, whichever screen
        // is first.
        BT_fragment screen = (BT_fragment) AppHost.start(null).getFragmentManager().findFragmentById(android.R.id.content);

        // A query after the path doesn't matter, since only the path's ending is checked.
        assertTrue(screen.canLoadDocumentInWebView("http://example.org/page.html?x=1"));
        assertFalse(screen.canLoadDocumentInWebView("tel:123"));
        // The document check ignores case.
        assertFalse(screen.canLoadDocumentInWebView("http://localhost/file.PDF"));
    }

    @Test
    public void aVideoPlaysItsUrlAndOneWithoutLocationAlerts() throws Exception {
        // The second video has no URL, and the label after it shows the screen still adds elements
        // after that alert.
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'v','elements':["
                + "{'itemType':'video','elementVideoUrl':'http://127.0.0.1/clip.mp4','elementVideoAutoplay':'1','elementWidth':'200','elementHeight':'100'},"
                + "{'itemType':'video','elementWidth':'200','elementHeight':'100'},"
                + "{'itemType':'label','elementText':'after'}]}]}");
        ViewGroup container = AppHost.elements(activity);

        ShadowVideoView video = shadowOf((Cr_videoView) container.getChildAt(0));
        assertEquals("http://127.0.0.1/clip.mp4", video.getVideoURIString());
        // elementVideoAutoplay set to 1 must start playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(Arrays.asList("Cannot Play Video / No video URL or File Name provided"), AppHost.alerts());
        // Three children means the video without a URL is still added as a view.
        assertEquals(3, container.getChildCount());
    }
}
