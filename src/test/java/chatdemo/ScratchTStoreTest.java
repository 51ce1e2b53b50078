package chatdemo;

import android.graphics.drawable.Drawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTStoreTest {
    @Test
    public void explore() throws Exception {
        String base = StubServer.start();
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        final String url = base + "/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703328_01.png";
        com.ixdetec.bqmmsdk.download.ImageManager.request(url, "CACHE", 10, new com.ixdetec.bqmmsdk.download.ImageManager.ImageCallback() {
            public void onLoaded(String path) { System.out.println("IM loaded " + path); }
            public void onFailed() { System.out.println("IM failed"); }
        });
        com.ixdetec.bqmmsdk.cache.ImageLoader.loadImage(url, "CACHE", 10, new com.ixdetec.bqmmsdk.cache.ImageLoader.ImageCallback() {
            public void onLoaded(Drawable d) { System.out.println("IL loaded " + d); }
            public void onFailed() { System.out.println("IL failed"); }
        });
        for (int i = 0; i < 8; i++) {
            ExampleHost.settle(500);
            java.lang.reflect.Field f = com.ixdetec.bqmmsdk.download.ImageManager.class.getDeclaredField("pendingCallbacks");
            f.setAccessible(true);
            System.out.println("PENDING " + f.get(null));
        }
        com.ixdetec.bqmmsdk.bean.ImageRecord rec = new com.ixdetec.bqmmsdk.bean.ImageRecord();
        rec.setUrl(url + "?x=1");
        rec.setUrlHash(new java.net.URL(url + "?x=1").hashCode());
        rec.setType(1);
        rec.setStance("CACHE");
        Class<?> c = Class.forName("com.ixdetec.bqmmsdk.download.ImageManager$ImageLoadTask");
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(com.ixdetec.bqmmsdk.bean.ImageRecord.class, int.class);
        k.setAccessible(true);
        Object task = k.newInstance(rec, 10);
        java.lang.reflect.Method call = c.getDeclaredMethod("call");
        call.setAccessible(true);
        try { call.invoke(task); System.out.println("CALL ok"); } catch (java.lang.reflect.InvocationTargetException e) { System.out.println("CALL threw"); e.getCause().printStackTrace(System.out); }
        System.out.println("RECORDS " + com.ixdetec.bqmmsdk.manager.EmojiDao.getInstance().getImageRecords(new java.net.URL(url).hashCode()));
        System.out.println("CTX " + com.ixdetec.bqmmsdk.manager.SdkManager.getInstance().getContext());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String n = e.getKey().getName();
            if (n.contains("bqmm") || n.contains("ImageManager") || n.contains("BQMM")) {
                System.out.println("THREAD " + n + " " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) System.out.println("    " + el);
            }
        }
    }

    @After
    public void stop() {
        StubServer.stop();
    }
}
