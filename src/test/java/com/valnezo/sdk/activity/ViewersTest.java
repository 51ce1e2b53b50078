package com.valnezo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import chatdemo.ExampleHost;
import chatdemo.HostInit;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

/**
 * S8: the video players (the GIF SDK's ImageDetail and the store's promotion page) play the
 * video, and their detail button opens the landing page in DTWebViewActivity, whose load is
 * recorded as an event and uploaded with the next due upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        HostInit.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            findAll(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void videoPlaysAndItsDetailButtonOpensTheLandingPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetail.class)
                .putExtra("video_url", base + "/files/clip.mp4")
                .putExtra("video_width", 320)
                .putExtra("video_height", 480)
                .putExtra("video_title", "Clip")
                .putExtra("video_detail_url", base + "/files/promo.html")
                .putExtra("gif_id", "gf01");
        ImageDetail viewer = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
        View root = viewer.getWindow().getDecorView();
        VideoView video = findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0);
        assertEquals(base + "/files/clip.mp4", Shadows.shadowOf(video).getVideoURIString());

        clickDetail(root);
        Intent page = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(DTWebViewActivity.class.getName(), page.getComponent().getClassName());
        DTWebViewActivity web = Robolectric.buildActivity(DTWebViewActivity.class, page).setup().get();
        WebView webView = findAll(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        assertEquals(base + "/files/promo.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    private static void clickDetail(View root) {
        for (TextView text : findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (text.getText().toString().startsWith("查看详情")) {
                ((View) text.getParent()).performClick();
            }
        }
    }

    @Test
    public void storeVideoDetailPageReportsItsLoad() throws Exception {
        StoreChatActivity host = ExampleHost.start(StoreChatActivity.class).get();
        Intent intent = new Intent(host, DTStoreEmojiDetailActivity.class)
                .putExtra("video_url", base + "/files/clip.mp4")
                .putExtra("video_detail_url", base + "/files/promo.html")
                .putExtra("emoji_code", "wave");
        DTStoreEmojiDetailActivity detail = Robolectric.buildActivity(DTStoreEmojiDetailActivity.class, intent).setup().get();
        VideoView video = findAll(detail.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        assertEquals(base + "/files/clip.mp4", Shadows.shadowOf(video).getVideoURIString());

        clickDetail(detail.getWindow().getDecorView());
        Intent page = Shadows.shadowOf(detail).getNextStartedActivity();
        DTWebViewActivity web = Robolectric.buildActivity(DTWebViewActivity.class, page).setup().get();
        WebView webView = findAll(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        assertEquals(base + "/files/promo.html", Shadows.shadowOf(webView).getLastLoadedUrl());
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "/files/promo.html");
        ExampleHost.settle(1000);

        // One upload interval later, the keyboard SDK's next start uploads the recorded events.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        long interval = preferences.getInt("event_update_interval", 86400000);
        preferences.edit().putLong("event_update_last_time", System.currentTimeMillis() - interval - 1).commit();
        BQMM.getInstance().initConfig(RuntimeEnvironment.getApplication(), HostInit.APP_ID, HostInit.APP_SECRET);
        ExampleHost.settle(3000);
        List<String> titles = new ArrayList<String>();
        for (JSONObject event : StubServer.events()) {
            titles.add(event.getString("event_title"));
        }
        assertTrue(titles.toString(), titles.contains("videoAdPageLoadSuccess"));
    }
}
