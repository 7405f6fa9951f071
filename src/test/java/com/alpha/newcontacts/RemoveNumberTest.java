/*
 * Tests Settings → Remove number against NumberServer, a real HTTP server on the loopback address
 * that holds one number and the app's own key. Each test points the app at it through the server
 * preference, so the request leaves on a network thread, and awaitHidden polls until the answer
 * has reached the main looper.
 */
package com.alpha.newcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NumberServer;

@RunWith(RobolectricTestRunner.class)
public class RemoveNumberTest {

    /**
     * The server's handler thread removes from this set while the test reads it, hence a
     * concurrent set.
     */
    final Set<String> numbers = ConcurrentHashMap.newKeySet();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Held without the '+' that the num preference has, so the removal test passes only if the
        // app sends the number without it.
        numbers.add("447400123456");
        // Port 0 takes a free port; the one chosen is read back for the server preference.
        server = NumberServer.start(0, ApiKey.get(RuntimeEnvironment.getApplication()), numbers);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("num", "+447400123456")
                .putString("server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Settings → Remove number, then the given answer to the question. */
    static Dialog removeAndAnswer(int button) throws Exception {
        SettingsTest.tap(SettingsTest.launch(), "remove");
        assertEquals("This option will remove your number from our server,remove number now ? ",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        NumberSetTest.answer(button);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the progress dialog hides, as the app's answer arrives. */
    static void awaitHidden(Dialog progress) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds: the sleep lets the network thread
        // answer, and the idle runs its callback.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void yesRemovesTheNumberFromTheServer() throws Exception {
        Dialog progress = removeAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Removing Number ...", shadowOf((ProgressDialog) progress).getMessage().toString());
        awaitHidden(progress);
        assertTrue(numbers.isEmpty());
        assertEquals("Number Removed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalOrConnectionErrorHidesDialogWithoutToast() throws Exception {
        // An empty set makes the server answer error true; later, stopping the server makes the
        // connection fail. In both cases the app only hides the progress dialog.
        numbers.clear();
        awaitHidden(removeAndAnswer(DialogInterface.BUTTON_POSITIVE));
        assertNull(ShadowToast.getLatestToast());
        server.stop(0);
        awaitHidden(removeAndAnswer(DialogInterface.BUTTON_POSITIVE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        Dialog shown = removeAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shown.isShowing());
        // Only the question dialog was ever shown; no progress dialog appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Gives any request time to reach the server before the set is checked.
        Thread.sleep(200);
        assertTrue(numbers.contains("447400123456"));
    }
}
