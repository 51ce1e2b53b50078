/*
 * Checks the host right after its first start against the stub server, with KeyboardChatTest doing
 * setup, teardown and page lookup. The test reads the new-emoji badge through the id map in the
 * keyboard root's tag. It looks for "Waves" among the recommend page's texts. It then collects the
 * package guid each pager tab carries under face_folder_path, and expects pk01smiles among them
 * with an emoji image of the package on disk.
 */
package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * K1: the example host's first start against the server stand-in (init, access token,
 * load); the keyboard shows what the signed server calls brought, the default package downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStartTest {

    KeyboardChatTest host = new KeyboardChatTest();

    @Before
    public void startHost() throws Exception {
        host.startHost();
    }

    @After
    public void stopServer() throws Exception {
        host.stopServer();
    }

    @Test
    public void firstStartShowsTheServersPackagesAndNewEmojiBadge() {
        // The keyboard's first child is the SDK's code-built root, and its tag maps view names to
        // ids.
        View keyboardRoot = ((ViewGroup) host.activity.keyboard).getChildAt(0);
        @SuppressWarnings("unchecked")
        Map<String, Integer> ids = (Map<String, Integer>) keyboardRoot.getTag();
        assertEquals(View.VISIBLE, keyboardRoot.findViewById(ids.get("keyboardImageViewEmojiNew")).getVisibility());
        assertTrue(Views.texts(host.page(RecommendFragment.class).getView()).contains("Waves"));
        ViewPager pager = Views.find(host.activity.keyboard, ViewPager.class);
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The cast and the getSerializable call below expect every pager page to be a Fragment
            // that carries an EmojiPackage under face_folder_path.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            tabs.add(((EmojiPackage) page.getArguments().getSerializable("face_folder_path")).getGuid());
        }
        File defaultPackage = new File(SdkManager.getInstance().getContext().getFilesDir(), "mmemoji_cache/pk01smiles");
        // The collected guids serve as the failure message.
        assertTrue(tabs.toString(), tabs.contains("pk01smiles") && new File(defaultPackage, "IMAGE_em01.gif").exists());
    }
}
