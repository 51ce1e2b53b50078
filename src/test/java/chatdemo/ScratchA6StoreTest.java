package chatdemo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchA6StoreTest {
    public static class KbActivity extends FragmentActivity {
        DTStoreKeyboard keyboard;
        DTStoreEditView editView;
        java.util.List<String> sent = new java.util.ArrayList<>();

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            ValnezoStore.initConfig(this, KeyboardChatActivity.APP_ID, KeyboardChatActivity.APP_SECRET);
            ValnezoStore.setUserInfo("demo-user", "Demo", DTGender.MALE, null, null, null, null);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            editView = new DTStoreEditView(this);
            root.addView(editView);
            keyboard = new DTStoreKeyboard(this, getSupportFragmentManager());
            root.addView(keyboard, new LinearLayout.LayoutParams(-1, 600));
            setContentView(root);
            ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
                public void onSendSticker(DTStoreSticker s) { sent.add(s.guid + "/" + s.emoji); }
                public void onSendDTImage(DTImage i) { sent.add("img"); }
            });
            ValnezoStore.setEditText(editView);
            ValnezoStore.setKeyboard(keyboard);
            ValnezoStore.load();
        }
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        KbActivity activity = ExampleHost.start(KbActivity.class).get();
        ExampleHost.settle(8000);
        System.out.println("SHOWING " + com.ixdetec.bqmmsdk.manager.EmojiPackageManager.getInstance().getShowingPackages().size());
        System.out.println("TOKEN " + activity.getSharedPreferences("accessToken", 0).getAll());
        android.support.v4.view.ViewPager pager = find(activity.keyboard, android.support.v4.view.ViewPager.class);
        System.out.println("PAGES " + pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ExampleHost.settle(3000);
        java.util.List<android.widget.AdapterView> grids = new java.util.ArrayList<>();
        collect(pager, grids);
        System.out.println("GRIDS " + grids.size());
        java.util.Collections.reverse(grids);
        for (android.widget.AdapterView g : grids) {
            if (g.getAdapter() != null && g.getAdapter().getCount() > 0 && g.isShown()) {
                android.view.View first = g.getChildAt(0);
                System.out.println("CLICK in " + g.getClass().getSimpleName() + " count " + g.getAdapter().getCount() + " id " + g.getAdapter().getItemId(0) + " child " + first + " listener " + com.ixdetec.bqmmsdk.manager.SdkManager.getInstance().getListener() + " kb " + com.ixdetec.bqmmsdk.manager.SdkManager.getInstance().getKeyboard() + " sender " + activity.keyboard.getListener());
                g.performItemClick(first, 0, g.getAdapter().getItemId(0));
                break;
            }
        }
        ExampleHost.settle(3000);
        com.ixdetec.bqmmsdk.bean.Emoji e = new com.ixdetec.bqmmsdk.bean.Emoji();
        e.setGuid("g1"); e.setEmoCode("code1"); e.setEmoText("t"); e.setPackageId("p1");
        activity.keyboard.getListener().sendEmoji(e);
        ExampleHost.settle(3000);
        System.out.println("SENT " + activity.sent);
        System.out.println("EDIT " + activity.editView.getText());
        System.out.println("CALLBACKS " + StubServer.callbacks());
    }

    static <V> V find(android.view.View v, Class<V> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { V r = find(g.getChildAt(i), c); if (r != null) return r; }
        }
        return null;
    }

    static void collect(android.view.View v, java.util.List<android.widget.AdapterView> out) {
        if (v instanceof android.widget.AdapterView) out.add((android.widget.AdapterView) v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    @After
    public void stop() {
        StubServer.stop();
    }
}
