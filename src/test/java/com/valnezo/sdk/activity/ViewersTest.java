package com.valnezo.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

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

import chatdemo.HostInit;
import stubs.server.StubServer;

/**
 * S8: the GIF SDK's video viewer plays a promotion video and its detail button opens the landing
 * page in DTWebViewActivity.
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

        for (TextView text : findAll(root, TextView.class, new ArrayList<TextView>())) {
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
