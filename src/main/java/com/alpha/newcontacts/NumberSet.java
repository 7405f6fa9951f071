/*
 * Collects a phone number and gender, checks the number's length, and asks the user to confirm it
 * in a dialog. On confirmation it saves the number, dial code and gender to the default shared
 * preferences, then texts a code to that same number. Control runs from the Set button through
 * validateAndConfirm, showConfirmDialog and submitNumber, which calls savePreferences before
 * sendVerificationSms. The code is kept under "verificationCode" in the same preferences, so every
 * send after the first reuses it. The banner ad is loaded in onCreate and follows the activity's
 * pause, resume and destroy.
 */
package com.alpha.newcontacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fds.touran.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.SecureRandom;

import net.rimoto.intlphoneinput.Country;
import net.rimoto.intlphoneinput.IntlPhoneInput;

/**
 * Screen where the user enters a phone number and picks a gender. On confirmation it stores both
 * with the country code, texts a verification code to that number and, once it is sent, returns
 * RESULT_OK.
 */
public class NumberSet extends AppCompatActivity implements View.OnClickListener{

    /**
     * The number and country are read from this field on each confirm, never cached in the
     * activity.
     */
    IntlPhoneInput phoneInput;
    AdView adView;

    /**
     * Returns false when the SMS send throws, e.g. without the SEND_SMS permission, so
     * submitNumber keeps the screen open.
     */
    boolean sendVerificationSms(String number)
    {
        // Any exception from the SMS manager is caught here, so submitNumber only ever sees a
        // boolean.
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so true only means the call returned without
            // throwing, not that the message arrived.
            smsManager.sendTextMessage(number, null, getVerificationCode(), null, null);
            Log.i("Sms send", "verification code sent");
            return true;
        }catch (Exception e){e.printStackTrace(); return false;}
    }

    /**
     * Clears values tied to the previous number or code before writing the new ones. On the first
     * save nothing is stored yet, so neither reset runs. Example: stored "num" A and new number B
     * sets "ctreateCount" to 0; stored "code" "44" and cc "1" removes "min" and "max". commit
     * writes synchronously before returning.
     */
    void savePreferences(String number,String cc)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();

        if(!TextUtils.isEmpty(sp.getString("num",null)))
            if(!sp.getString("num","").equals(number))
                editor.putInt("ctreateCount",0);//number changed

        if(!TextUtils.isEmpty(sp.getString("code",null)))
            if(!sp.getString("code","").equals(cc))
            {
                editor.remove("min");
                editor.remove("max");
            }

        editor.putString("num",number);
        editor.putString("code",cc);
        editor.putString("gender",getGender());
        editor.commit();
    }

    void loadAd()
    {
        adView = findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(getString(R.string.test_device))
                .addTestDevice(getString(R.string.test_device1))
                .build();

        // Load ads into Banner Ads
        adView.loadAd(adRequest);
    }

    void showConfirmDialog()
    {
        // Read once to build the message; submitNumber reads the field again when OK is pressed.
        String number = phoneInput.getNumber();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        submitNumber();
                        break;

                    // EDIT only closes the dialog and leaves the entered number in the field for
                    // changes.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // Built as HTML so Html.fromHtml can show the number in bold between blank lines.
        String message = "We will be verifying the phone number:<br><br><b>"+number+
                "</b><br><br>Your network might charge you for sending SMS" +
                "<br>Is this Ok,or would you like to edit the number?" ;
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("OK", dialogClickListener)
                .setNegativeButton("EDIT", dialogClickListener)
                .show();
    }

    /**
     * Preferences are written before the SMS attempt, so a failed send still leaves the new values
     * saved while the screen stays open with a toast.
     */
    void submitNumber()
    {
        String number = phoneInput.getNumber();
        Country selectedCountry = phoneInput.getSelectedCountry();

        // The country is stored as the string form of its dial code, and savePreferences compares
        // it as text.
        savePreferences(number, "" + selectedCountry.getDialCode());

        Log.i("Num " + number, "cc " + selectedCountry.getDialCode());

        if (sendVerificationSms(number))
        {
            // The empty intent carries no data; the values are read back from the shared
            // preferences.
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else
            Toast.makeText(this,"Unable to send verification SMS",Toast.LENGTH_LONG).show();
    }

    void validateAndConfirm()
    {
        if(isValidNumber())
        showConfirmDialog();
        else
            Toast.makeText(this,"Invalid Phone Number",Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs more than four characters: "12345" passes, while "1234", empty and null fail. The
     * format is not checked.
     */
    boolean isValidNumber()
    {
        String number = phoneInput.getNumber();
        return !TextUtils.isEmpty(number)&&number.length()>4;
    }

    public String getVerificationCode()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NumberSet.this);
        String verificationCode;

        if(sp.contains("verificationCode"))
            verificationCode = sp.getString("verificationCode",null);
        else
        {
            // five-digit code, generated once and then reused
            verificationCode = new SecureRandom().nextInt(90000) + 10000 + "";
            // commit is synchronous, so the code is stored before it is returned and sent.
            sp.edit().putString("verificationCode",verificationCode).commit();
        }
        return verificationCode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
            case R.id.but_set:
                validateAndConfirm();
                break;

            case R.id.but_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberset);

        Toolbar toolbar = findViewById(R.id.toolbar_search);
       setSupportActionBar(toolbar);
       setTitle("Set Number");

        AppCompatButton set = findViewById(R.id.but_set);
        set.setOnClickListener(this);

        AppCompatButton cancel = findViewById(R.id.but_cancel);
        cancel.setOnClickListener(this);

        phoneInput = findViewById(R.id.my_phone_input);
        phoneInput.setDefault();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Prefills the last saved number; any exception from setNumber is ignored and the field
        // keeps its default.
        if (!TextUtils.isEmpty(sp.getString("num", null)))
            try{ phoneInput.setNumber(sp.getString("num","")); }catch (Exception ex){}

        loadAd();

        // Runs on every creation of this screen, not only after a number is set.
        startService(new Intent(this, ReadService.class));
    }

    @Override
    public void onDestroy()
    {
        // The ad view is released before the superclass tears the activity down.
        if (adView != null)adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (adView != null)adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (adView != null) adView.resume();
        super.onResume();
    }

    String getGender()
    {
        RadioButton rb = findViewById(R.id.radioMale);
        boolean selected = rb.isChecked();
        // Any state other than the male button being checked, including no selection, gives "F".
        return selected?"M":"F";
    }

}
