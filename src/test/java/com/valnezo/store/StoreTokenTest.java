/*
 * Checks how the store API keeps its access token, read back from the "accessToken" shared
 * preferences under the keys "token" and "expiretime". The helper sends one category request for
 * the code "default" and waits up to about twenty seconds for its callback. It returns the code, a
 * failure string, or null on timeout. One test expires the tokens on the stub server, backdates
 * the stored expiry and restarts the store, then expects the next request to store a different
 * token. The other test only expires them on the server and expects the refused request to succeed
 * with a new token.
 */
package com.valnezo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.os.Looper;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.remote.api.CategoryApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * The store API's access token: fetched with the first signed request and kept; once its time has
 * run out it is replaced by a new one before the next request, and a request that the server
 * refuses for an expired token is sent once more with a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTokenTest {
    /**
     * Holds the category code, or a "failure code message" string, from each request's callback.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("token-user", "Token", DTGender.MALE, null, null, null, null);
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private String defaultCategory() throws InterruptedException {
        new CategoryApi().getCategoryByCode("default", new ResponseCallback<Category>() {
            @Override
            protected void onSuccess(Category data, long expiresInSeconds) {
                answers.add(data.getCode());
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                answers.add("failure " + errorCode + " " + message);
            }
        });
        // Up to 200 rounds of idling and a 100 ms wait. On timeout it returns null instead of
        // failing, so the caller's comparison with "default" reports the mismatch.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(100, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    @Test
    public void expiredTokenIsReplacedBeforeTheNextRequest() throws Exception {
        SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("accessToken", 0);
        assertEquals("default", defaultCategory());
        // The first successful request must have stored a token.
        String first = tokens.getString("token", null);
        assertNotNull(first);

        StubServer.expireTokens();
        // Sets the expiry one second in the past. commit writes it synchronously, so the backdated
        // value is in place before the store restarts.
        tokens.edit().putLong("expiretime", System.currentTimeMillis() - 1000).commit();
        ValnezoStore.destroy();
        Thread.sleep(500);
        ValnezoStore.load();

        assertEquals("default", defaultCategory());
        // A different stored token shows that a new one was fetched instead of the old one being
        // reused.
        assertNotEquals(first, tokens.getString("token", null));
    }

    @Test
    public void tokenTheServerNoLongerTakesIsRenewedAndTheRequestSentAgain() throws Exception {
        SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("accessToken", 0);
        assertEquals("default", defaultCategory());
        String first = tokens.getString("token", null);

        // Only the server forgets the token here, and the stored expiry is left as fetched.
        StubServer.expireTokens();
        assertEquals("default", defaultCategory());
        // "default" shows the resent request succeeded, and a changed stored token shows the
        // renewal.
        assertNotEquals(first, tokens.getString("token", null));
    }
}
