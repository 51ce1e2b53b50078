/*
 * Follows a video promotion end to end in the example host's store chat screen. A GIF event is
 * sent for a picked sticker, and the test waits for the first DTImageView on screen to show the
 * promotion text, then taps it. Robolectric only records started activities, so the captured
 * intent is launched by hand as an ImageDetail activity. In the player the test checks the video
 * URI, simulates the clip ending, taps to replay, checks the controller layout and the uploaded
 * replay event, then clicks the detail button and launches the resulting DTWebViewActivity to
 * check the page URL.
 */
package com.valnezo.sdk.activity;

import static chatdemo.Views.find;
import static chatdemo.Views.findAll;
import static chatdemo.Views.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnezo.account.holder.Prefs;
import com.valnezo.sdk.LocationReportTest;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.search.VideoController;
import com.valnezo.sticker.model.StickerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import chatdemo.ExampleHost;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

/**
 * S8: a GIF shown on the store screen whose promotion is a video opens the video player on a tap,
 * a tap after the end replays it, and the player's detail button opens the video's landing page in
 * DTWebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void videoPromotionOfAShownGifPlaysAndItsDetailButtonOpensThePage() throws Exception {
        StoreChatActivity host = ExampleHost.start(StoreChatActivity.class).get();
        StickerInfo picked = new StickerInfo();
        picked.setGuid("gf03");
        picked.setMain(base + "/files/hello.gif");
        picked.setWidth(100);
        picked.setHeight(100);
        picked.setAnimated(true);
        // The stub's promotion for guid gf03 is expected later under the id "pr-gf03".
        ValnezoCore.sendGifEvent(false, "hi", 1, 8, picked);
        DTImageView shown = null;
        // Up to 30 rounds of settling 200 ms. Each round finds the first DTImageView again,
        // because it may not exist yet or may not yet show the promotion text.
        for (int i = 0; i < 30 && (shown == null || !shownTexts(shown).contains("Watch the clip")); i++) {
            ExampleHost.settle(200);
            List<DTImageView> views = findAll(host.getWindow().getDecorView(), DTImageView.class, new ArrayList<DTImageView>());
            shown = views.isEmpty() ? null : views.get(0);
        }
        // shownTexts is also the failure message, so a failure shows what the view did display.
        assertTrue(shownTexts(shown), shownTexts(shown).contains("Watch the clip"));

        shown.performClick();
        // getNextStartedActivity returns the intent that the tap started without running it.
        Intent player = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), player.getComponent().getClassName());
        assertEquals("pr-gf03", player.getStringExtra("promotion_guid"));
        ImageDetail viewer = Robolectric.buildActivity(ImageDetail.class, player).setup().get();
        View root = viewer.getWindow().getDecorView();
        VideoView video = findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0);
        assertEquals(base + "/files/clip.mp4", Shadows.shadowOf(video).getVideoURIString());

        // Once the clip has ended and the controller has faded, a tap plays it again: the replay
        // is reported and the controller it brings back is laid out again.
        ExampleHost.settle(1000);
        // Pausing and then calling the shadow's completion listener with a null player simulates
        // the end of the clip without real playback.
        video.pause();
        Shadows.shadowOf(video).getOnCompletionListener().onCompletion(null);
        ExampleHost.settle(500);
        // Backdates the last upload by one day plus one millisecond (86,400,000 + 1 ms), so the
        // replay event is uploaded and LocationReportTest.event can find it.
        Prefs.getInstance().put(Prefs.Key.EVENT_UPLOAD_TIME, System.currentTimeMillis() - 86400001L);
        // The replay tap is a single touch down at (10, 10), with down time and event time both 0.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ExampleHost.settle(500);
        // After settling, no layout may still be pending on the controller, which shows it was
        // laid out again after the replay brought it back.
        assertFalse(find(root, VideoController.class).isLayoutRequested());
        // Fails after about ten seconds if the server never receives a videoReplay event.
        LocationReportTest.event("videoReplay");

        for (TextView text : findAll(root, TextView.class, new ArrayList<TextView>())) {
            // The label text sits inside the clickable button, so the click is sent to its parent
            // view. Every TextView whose text starts with the label triggers a click.
            if (text.getText().toString().startsWith("查看详情")) {
                ((View) text.getParent()).performClick();
            }
        }
        Intent page = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(DTWebViewActivity.class.getName(), page.getComponent().getClassName());
        DTWebViewActivity web = Robolectric.buildActivity(DTWebViewActivity.class, page).setup().get();
        WebView webView = findAll(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        assertEquals(base + "/files/promo.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
