/*
 * Starts the example host under Robolectric with fine location granted and the GPS provider
 * enabled. It then feeds one simulated GPS fix and waits for the stub server to receive the
 * matching event. The public event helper polls the server's uploaded events by title while idling
 * the main looper, and other tests reuse it. Before the fix, the test waits for a first upload
 * time to be stored and then backdates it.
 */
package com.valnezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valnezo.account.holder.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import chatdemo.HostInit;
import stubs.server.StubServer;

/**
 * S11: once the host has set the user, the GIF SDK asks for location updates; the first fix is
 * recorded as an event and reaches the server with the next event upload.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The uploaded event of the given title, once the server has it. */
    public static JSONObject event(String title) throws Exception {
        // Scans the whole event list each round, so an event uploaded earlier still counts. Up to
        // 100 rounds of 100 ms give about ten seconds before the error, which lists everything the
        // server has.
        for (int i = 0; i < 100; i++) {
            for (JSONObject event : StubServer.events()) {
                if (title.equals(event.optString("event_title"))) {
                    return event;
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError(title + " not uploaded: " + StubServer.events());
    }

    @Test
    public void firstLocationFixIsUploadedAsAnEvent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application shadow before the host starts, so it is in
        // place when the SDK asks for updates.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocation = Shadows.shadowOf(locationManager);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        HostInit.start(app);
        // Waiting for this event ensures the host has set the user, which the class comment gives
        // as the point where location updates are requested.
        event("developerSetUser");
        // Waits up to five seconds (50 × 100 ms) for the first upload to store its time. A stored
        // 0 means no upload has happened yet.
        for (int i = 0; i < 50 && Prefs.getInstance().get(Prefs.Key.EVENT_UPLOAD_TIME, 0L) == 0L; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // A day after the last upload, the next event uploads what is pending.
        Prefs.getInstance().put(Prefs.Key.EVENT_UPLOAD_TIME, System.currentTimeMillis() - 86400001L);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(5);
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowLocation.simulateLocation(fix);

        JSONObject params = event("userLocationUpdateSuccess").getJSONObject("event_params");
        // Coordinates are compared with a 0.0001 tolerance because they come back as doubles
        // parsed from JSON.
        assertEquals(116.4, params.getDouble("lon"), 0.0001);
        assertEquals(39.9, params.getDouble("lat"), 0.0001);
        assertTrue(params.getLong("timestamp") > 0);
    }
}
