package chatdemo;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTStoreTest {
    @Test
    public void explore() throws Exception {
        StubServer.start();
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("SDKPREFS " + app.getSharedPreferences("valnezo_sdk", 0).getAll());
        System.out.println("TOKEN " + app.getSharedPreferences("accessToken", 0).getAll());
        System.out.println("EVENTS " + StubServer.events());
        System.out.println("CALLBACKS " + StubServer.callbacks());
        java.lang.reflect.Method m = com.valnezo.store.widget.DTStoreKeyboard.class.getDeclaredMethod("initWidget");
        m.setAccessible(true);
        m.invoke(activity.keyboard);
        ExampleHost.settle(5000);
        System.out.println("TOKEN2 " + app.getSharedPreferences("accessToken", 0).getAll());
        System.out.println("ACCOUNT " + app.getSharedPreferences("valnezo_account", 0).getAll());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.keyboard.findViewById(335544324);
        com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter adapter = (com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter) pager.getAdapter();
        System.out.println("COUNT " + adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            com.ixdetec.bqmmsdk.bean.EmojiPackage p = adapter.getPackages().get(i);
            System.out.println("PKG " + i + " " + p.getGuid() + " " + p.getName() + " tab=" + p.getTab_type() + " emoji=" + p.is_emoji());
            pager.setCurrentItem(i);
            ExampleHost.settle(1500);
            StringBuilder tree = new StringBuilder();
            ExampleHost.printTree(pager, "", tree);
            System.out.println(tree.length() > 1500 ? tree.substring(0, 1500) : tree);
        }
    }

    @After
    public void stop() {
        StubServer.stop();
    }
}
