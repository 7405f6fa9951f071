/*
 * Drives the change-number screen the way a user reaches it, from the launcher's Settings list:
 * pick a country, type a number, tap Set and answer the confirmation dialog. The helpers open,
 * enterAndSet and answer are also used by RemoveNumberTest, and each one idles the main looper so
 * queued clicks and dialogs have run before the asserts. Results are read from the default
 * preferences, Robolectric's recorded SMS and toasts, and the activity's result and finishing
 * state.
 */
package com.alpha.newcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fds.touran.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberSetTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the screen as Settings → Change number does. */
    static NumberSet open() throws Exception {
        // Going through Settings checks that its changeNum entry starts NumberSet; that intent is
        // then built into a resumed activity.
        SettingActivity settings = SettingsTest.launch();
        SettingsTest.tap(settings, "changeNum");
        return Robolectric.buildActivity(NumberSet.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Picks the country, types the national number and taps Set. */
    static void enterAndSet(NumberSet screen, String region, String national) {
        IntlPhoneInput input = screen.findViewById(R.id.my_phone_input);
        // Relies on the widget's layout: the country Spinner is child 0 and the number EditText is
        // child 1.
        Spinner countries = (Spinner) input.getChildAt(0);
        // Entries print as the region, a space and the dial code, e.g. 'GB +44', so the prefix 'GB
        // ' matches that entry only; with no match the selection stays as it was.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().startsWith(region + " "))
                countries.setSelection(i);
        ((EditText) input.getChildAt(1)).setText(national);
        screen.findViewById(R.id.but_set).performClick();
        // Idling runs the click's queued work, so the dialog or toast is there when the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        // Presses a button of the newest AlertDialog, BUTTON_POSITIVE or BUTTON_NEGATIVE, then
        // idles so its listener has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void setStoresNumberAndTextsCode() throws Exception {
        NumberSet screen = open();
        assertEquals("Set Number", ((Toolbar) screen.findViewById(R.id.toolbar_search)).getTitle());
        // The screen starts ReadService as soon as it opens, before any input.
        assertEquals(ReadService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());

        ((RadioButton) screen.findViewById(R.id.radioMale)).setChecked(true);
        // Under US, '201 555 0123' parses to '+12015550123', which the dialog message must show in
        // bold.
        enterAndSet(screen, "US", "201 555 0123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        StyleSpan bold = message.getSpans(0, message.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("+12015550123", message.subSequence(message.getSpanStart(bold), message.getSpanEnd(bold)).toString());

        // Confirming stores num, the dial code as a string without '+', and the gender, then texts
        // a code to that same number.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+12015550123", prefs.getString("num", null));
        assertEquals("1", prefs.getString("code", null));
        assertEquals("M", prefs.getString("gender", null));
        assertEquals("+12015550123", lastSms().getDestinationAddress());
        // Five digits with no leading zero, so 10000 to 99999, and the same string as the stored
        // verificationCode.
        assertTrue(lastSms().getText().matches("[1-9][0-9]{4}"));
        assertEquals(prefs.getString("verificationCode", null), lastSms().getText());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** A device that refuses the send, as one without the SEND_SMS permission does. */
    @Implements(SmsManager.class)
    public static class SmsRefused extends ShadowSmsManager {
        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            throw new SecurityException("SEND_SMS not granted");
        }
    }

    @Test
    @Config(shadows = SmsRefused.class)
    public void failedSmsKeepsTheScreenOpen() throws Exception {
        NumberSet screen = open();
        enterAndSet(screen, "US", "2015550123");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The exception is caught: a toast appears, no result is set so it stays RESULT_CANCELED,
        // and the screen stays open.
        assertEquals("Unable to send verification SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        NumberSet screen = open();
        // An empty field makes the widget's getNumber return null; the screen refuses it with a
        // toast, before any dialog or save.
        enterAndSet(screen, "US", "");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.contains("num"));
    }

    @Test
    public void editKeepsTheNumberAndCancelCloses() throws Exception {
        NumberSet screen = open();
        enterAndSet(screen, "US", "2015550123");
        // The negative answer only dismisses: the typed number stays in the widget and nothing is
        // saved.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("+12015550123", ((IntlPhoneInput) screen.findViewById(R.id.my_phone_input)).getNumber());
        assertFalse(prefs.contains("num"));
        assertFalse(screen.isFinishing());

        // Cancel finishes the screen, still saving nothing.
        screen.findViewById(R.id.but_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(prefs.contains("num"));
    }

    @Test
    public void savesKeepOrResetCountAndRange() throws Exception {
        // Seeds a count and a min/max range to see which later saves keep or clear them.
        prefs.edit().putInt("ctreateCount", 3).putInt("min", 1).putInt("max", 9).commit();
        // The first save keeps the seeded count and range; with no radio checked by the test,
        // gender is saved as F.
        enterAndSet(open(), "GB", "7400 123456");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("44", prefs.getString("code", null));
        assertEquals("F", prefs.getString("gender", null));
        assertEquals(3, prefs.getInt("ctreateCount", -1));
        assertTrue(prefs.contains("min") && prefs.contains("max"));
        String code = lastSms().getText();

        // Reopening shows the saved number: the widget selects GB, dial code 44, so getNumber
        // rebuilds '+447400123456'.
        NumberSet again = open();
        IntlPhoneInput input = again.findViewById(R.id.my_phone_input);
        assertEquals(44, input.getSelectedCountry().getDialCode());
        assertEquals("+447400123456", input.getNumber());

        // Another number in the same country resets the count to 0, keeps the range and texts the
        // same code as before.
        enterAndSet(again, "GB", "7400 123457");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs.getInt("ctreateCount", -1));
        assertTrue(prefs.contains("min") && prefs.contains("max"));
        assertEquals(code, lastSms().getText());

        // A save under another country, US with code 1, removes min and max.
        enterAndSet(open(), "US", "2015550123");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", prefs.getString("code", null));
        assertFalse(prefs.contains("min") || prefs.contains("max"));
    }
}
