package chatdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.task.BQMMPopupViewTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches of a shown view tree, and the wait for shortcut lookups, shared by the tests.
 */
public final class Views {

    private Views() {
    }

    /** Every view of the type in the tree, depth first, added to found. */
    public static <T extends View> List<T> findAll(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            findAll(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts of the tree's text views, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : findAll(root, TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The texts of the tree's shown text views, each followed by "|". */
    public static String shownTexts(View root) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : findAll(root, TextView.class, new ArrayList<TextView>())) {
            texts.append(text.isShown() ? text.getText() + "|" : "");
        }
        return texts.toString();
    }

    /**
     * Waits for the shortcut lookups that typed text started: one that ends after its test would
     * show its popup while the next test starts.
     */
    public static void finishShortcutLookups() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(BQMMPopupViewTask.class.getName())) {
                    thread.join();
                    break;
                }
            }
        }
    }
}
