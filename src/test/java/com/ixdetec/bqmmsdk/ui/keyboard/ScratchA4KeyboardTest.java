package com.ixdetec.bqmmsdk.ui.keyboard;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchA4KeyboardTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        BQMM.getInstance().initConfig(app, "demo-app", "demo-secret");
        idle();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final BQMMEditView edit = new BQMMEditView(activity);
        BQMMSendButton send = new BQMMSendButton(activity);
        BQMMKeyboard keyboard = new BQMMKeyboard(activity);
        root.addView(edit);
        root.addView(send);
        root.addView(keyboard);
        activity.setContentView(root);
        final Object[] got = new Object[2];
        BQMM.getInstance().setEditView(edit);
        BQMM.getInstance().setSendButton(send);
        BQMM.getInstance().setKeyboard(keyboard);
        BQMM.getInstance().setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            public void onSendFace(Emoji emoji) { got[0] = emoji; }
            public void onSendMixedMessage(List<Object> list, boolean containEmoji) { got[1] = list; }
        });
        BQMM.getInstance().load();
        idle();
        keyboard.showKeyboard();
        idle();
        ViewPager pager = findPager(keyboard);
        System.out.println("A4 tabs=" + (pager.getAdapter() == null ? -1 : pager.getAdapter().getCount()));
        edit.setText("hi");
        edit.setSelection(2);
        keyboard.getKeyBoardListener().onUnicodeEmojiClick("\uD83D\uDE04");
        System.out.println("A4 edit=" + edit.getText());
        send.performClick();
        System.out.println("A4 sent=" + got[1] + " edit after=" + edit.getText());
        idle();
        System.out.println("A4 tabs later=" + pager.getAdapter().getCount());
        for (com.ixdetec.bqmmsdk.bean.EmojiPackage ep : com.ixdetec.bqmmsdk.sdk.LocalPackageManager.getInstance().getLocalPackages())
            System.out.println("A4 local " + ep.getGuid() + " tab=" + ep.getTab_type() + " def=" + ep.getIsDefaultPackage());
        List<com.ixdetec.bqmmsdk.bean.EmojiPackage> rec = com.ixdetec.bqmmsdk.sdk.LocalPackageManager.getInstance().getRecommendPackages();
        System.out.println("A4 recommend " + (rec == null ? null : rec.size()));
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        keyboard.onWindowFocusChanged(true);
        idle();
        System.out.println("A4 tabs after focus=" + pager.getAdapter().getCount());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object f = pager.getAdapter().instantiateItem(pager, i);
            System.out.println("A4 page " + i + " " + f.getClass().getSimpleName() + (f instanceof EmojiTabFragment ? " items=" + ((EmojiTabFragment) f).getItems().size() : ""));
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        keyboard.getKeyBoardListener().onFaceClick(com.ixdetec.bqmmsdk.sdk.LocalPackageManager.getInstance().getLocalPackages().isEmpty() ? new Emoji() : new Emoji());
        Object f1 = pager.getAdapter().instantiateItem(pager, 1);
        android.widget.GridView grid = findGrid(((android.support.v4.app.Fragment) f1).getView());
        System.out.println("A4 grid=" + grid + " count=" + (grid == null ? -1 : grid.getAdapter().getCount()));
        if (grid != null) {
            grid.performItemClick(null, 0, 0);
            System.out.println("A4 face=" + (got[0] == null ? null : ((Emoji) got[0]).getEmoCode()) + " edit=" + edit.getText() + " list=" + edit.getmEmojilist().size());
            if (got[0] == null) { send.performClick(); System.out.println("A4 sent2=" + got[1]); }
        }
        pager.setCurrentItem(0);
        idle();
        Object f0 = pager.getAdapter().instantiateItem(pager, 0);
        if (f0 instanceof RecommendFragment) {
            View btn = findText(((android.support.v4.app.Fragment) f0).getView(), "下载");
            System.out.println("A4 recbtn=" + btn);
            if (btn != null) {
                btn.performClick();
                idle(); idle(); idle();
                activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
                idle();
                System.out.println("A4 tabs after download=" + pager.getAdapter().getCount() + " local=" + com.ixdetec.bqmmsdk.sdk.LocalPackageManager.getInstance().getLocalPackages().size());
            }
        }
        BQMMMessageText text = new BQMMMessageText(activity);
        root.addView(text);
        JSONArray data = new JSONArray("[[\"wave\",\"2\"]]");
        text.showMessage("m1", "wave", "facetype", data);
        idle();
        CharSequence t = text.getText();
        Object[] spans = t instanceof android.text.Spanned ? ((android.text.Spanned) t).getSpans(0, t.length(), Object.class) : new Object[0];
        StringBuilder sb = new StringBuilder();
        for (Object o : spans) sb.append(o.getClass().getSimpleName()).append(' ');
        System.out.println("A4 msgtext=" + t + " spans=" + sb);
        idle(); idle();
        t = text.getText();
        spans = t instanceof android.text.Spanned ? ((android.text.Spanned) t).getSpans(0, t.length(), Object.class) : new Object[0];
        sb = new StringBuilder();
        for (Object o : spans) sb.append(o.getClass().getSimpleName()).append(' ');
        System.out.println("A4 msgtext2=" + t + " spans=" + sb);
    }

    private android.widget.GridView findGrid(View v) {
        if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.GridView p = findGrid(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View p = findText(((ViewGroup) v).getChildAt(i), text);
                if (p != null) return p;
            }
        }
        return null;
    }

    private ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
