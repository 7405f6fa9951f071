/*
 * Tests the Settings screen, opened the way a launcher opens it, through the launch intent the
 * manifest declares. The helpers launch, entries and tap are also used by the other test classes:
 * entries reads the preference keys from the list adapter, and tap clicks the row at its key's
 * position. Each test then checks what a row starts, or the toast shown when nothing can take it.
 */
package com.alpha.newcontacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fds.touran.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the activity that the manifest declares as the launcher, as a launcher does. */
    static SettingActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves this package's launcher activity from the manifest, and the
        // class is loaded by that name, so the test names no class itself; the cast below fails if
        // the launcher is not SettingActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (SettingActivity) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The keys of the entries that the Settings list shows, in order. */
    static List<String> entries(SettingActivity settings) {
        // Keys come from the adapter, not from views, so every entry counts, even rows not laid
        // out on screen.
        ListAdapter adapter = ((ListView) settings.findViewById(android.R.id.list)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            keys.add(((Preference) adapter.getItem(i)).getKey());
        return keys;
    }

    /** Taps the entry with this key in the Settings list. */
    static void tap(SettingActivity settings, String key) {
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, entries(settings).indexOf(key), 0);
        // The row is clicked by position with no view, and indexOf gives -1 for a key that is not
        // listed; idling lets the started activity, dialog or toast be recorded before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensSettingsWithAllEntries() throws Exception {
        SettingActivity settings = launch();
        assertEquals("Settings", ((Toolbar) settings.findViewById(R.id.my_toolbar)).getTitle());
        List<String> keys = entries(settings);
        // Exactly seven entries; their order is not checked.
        assertEquals(7, keys.size());
        assertTrue(keys.containsAll(Arrays.asList("more", "rate", "share", "contact", "remove", "changeNum", "privacy")));
    }

    @Test
    public void storeEntriesOpenTheStoreApp() throws Exception {
        SettingActivity settings = launch();
        // Teaches the package manager an activity that takes VIEW intents with market: URIs, so
        // the store links resolve.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Store");
        ShadowPackageManager packages = shadowOf(settings.getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        packages.addIntentFilterForActivity(store, market);
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // matches, as a device does; the filter above is what lets these taps succeed.
        shadowOf(settings.getApplication()).checkActivities(true);

        tap(settings, "more");
        // 'more' opens the publisher search and 'rate' this app's details page, both as market:
        // URIs.
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "rate");
        assertEquals("market://details?id=com.fds.touran", shadowOf(settings).getNextStartedActivity().getDataString());
        // No toast, so neither start failed.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeEntriesWithoutStoreAppShowToast() throws Exception {
        SettingActivity settings = launch();
        // No activity takes market: URIs here, so each start throws; the app catches it, shows a
        // toast and records no started activity.
        shadowOf(settings.getApplication()).checkActivities(true);
        for (String key : new String[] {"more", "rate"}) {
            // Cleared for each key, so the second check can't pass on the first key's toast.
            ShadowToast.reset();
            tap(settings, key);
            assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }

    @Test
    public void shareOffersThePlayStoreLink() throws Exception {
        SettingActivity settings = launch();
        tap(settings, "share");
        // Share goes through a chooser whose EXTRA_INTENT is a plain-text SEND carrying the Play
        // Store link.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share This App", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Download App From Google Play", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.fds.touran", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactWritesToSupport() throws Exception {
        SettingActivity settings = launch();
        tap(settings, "contact");
        // A chooser again, wrapping a SENDTO mailto intent; the address appears both in the URI
        // and in EXTRA_EMAIL.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals("Send email Via ...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[] {"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Email Developer", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void entriesOpenTheirScreensAndHomeCloses() throws Exception {
        SettingActivity settings = launch();
        tap(settings, "changeNum");
        assertEquals(NumberSet.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        tap(settings, "privacy");
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Policy.class.getName(), policy.getComponent().getClassName());
        // Policy's content view is its TextView itself, so it is child 0 of android.R.id.content.
        Policy screen = Robolectric.buildActivity(Policy.class, policy).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("verification code"));

        // The toolbar's home button arrives as the android.R.id.home menu item and finishes
        // Settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
