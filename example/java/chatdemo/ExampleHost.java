/*
 * Runs one chosen Activity under Robolectric with StubServer running, then prints its visible view
 * tree and, in native graphics mode, saves a PNG of its window. start fakes the device's storage
 * figures from the real disk, builds and focuses the Activity, then calls settle. settle advances
 * the main looper's clock in step with real elapsed time, so posted work and downloads can finish.
 * printTree walks the decor view depth first. The server is started at the top of the test, and
 * the @After method stops it after each run, pass or fail.
 */
package chatdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServer;

/**
 * Starts the example host under Robolectric against the server stand-in:
 * mvn -q test -Dtest=ExampleHost -Dhost.activity=chatdemo.KeyboardChatActivity
 * Prints the screen's view tree with its texts, and saves target/host.png where the machine draws.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Starts the Activity against the running stand-in, with the machine's free space and window focus
     * reported as a device does, and lets the main looper and the downloads settle.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        File data = Environment.getDataDirectory();
        File disk = RuntimeEnvironment.getApplication().getFilesDir();
        // StatFs figures are counts of blocks, so each byte total from the files directory's disk
        // is divided by the shadow's block size and capped at Integer.MAX_VALUE, since
        // registerStats takes ints; a disk with more blocks than that reports the cap.
        int blocks = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(data, (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / blocks),
                (int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / blocks),
                (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / blocks));
        // setup takes the Activity from create through resume and makes it visible; focus is
        // reported afterwards so code that waits on window focus runs too.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup().windowFocusChanged(true);
        settle(4000);
        return controller;
    }

    /** Runs the main looper for the given time, its clock following the time that passes. */
    public static void settle(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        // Each pass sleeps about 50 ms and then idles the looper by the real time measured since
        // the last pass, so settle(4000) makes roughly 80 passes and moves the looper's clock
        // about 4 seconds; an interrupt ends the wait early.
        while (last < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    public static void printTree(View view, String indent, StringBuilder out) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        // host.activity picks the screen by class name; without it the keyboard chat screen runs,
        // and a class that is not an Activity fails asSubclass with a ClassCastException.
        String name = System.getProperty("host.activity", KeyboardChatActivity.class.getName());
        Activity activity = start(Class.forName(name).asSubclass(Activity.class)).get();
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        printTree(root, "", tree);
        System.out.println(tree);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target", "host.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }
}
