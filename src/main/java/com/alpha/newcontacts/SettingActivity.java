/*
 * Shows the settings list, whose entries call back into the hosting activity to share or rate the
 * app, open store or policy pages, send email, change the number, or delete it from the server. A
 * PreferenceFragment in the content frame attaches one click listener per preference key; each
 * listener casts its activity to SettingActivity and calls one method. Removing the number asks
 * for confirmation, then posts the stored number and a key through the app's Volley queue. A
 * progress dialog stays up until the response or error callback hides it. A banner ad is loaded at
 * creation and follows pause, resume and destroy.
 */
package com.alpha.newcontacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fds.touran.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    AdView adView;
    /**
     * Created in onCreate; showDialog and hideDialog rely on it being set, which holds because
     * only user actions after creation reach them.
     */
    private ProgressDialog pDialog;

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Exceptions from dismiss are ignored, so onDestroy and the network callbacks can call
        // this whichever runs first.
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }catch (Exception ex){}
    }

    void loadAd()
    {
        adView = findViewById(R.id.adView);
        // Besides the two configured test devices, the emulator also gets test ads.
        AdRequest adRequest = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(getString(R.string.test_device))
                .addTestDevice(getString(R.string.test_device1))
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Started with startActivity, not for a result, so the RESULT_OK that NumberSet sets is not
     * received here; NumberSet writes its values to the shared preferences itself.
     */
    void openNumberSettings()
    {
        startActivity(new Intent(this,NumberSet.class));
    }

    void contactDeveloper()
    {
       sendEmail();
    }

    void sendEmail()
    {

        String[] TO = {"support@mail.example"};
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));


        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email Developer");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(emailIntent, "Send email Via ..."));


        Log.i("sendmail","sendmail");
    }

    void confirmRemoveNumber()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the removal; Cancel just closes the dialog.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        removeNumber();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage("This option will remove your number from our server,remove number now ? ")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();

    }


    /**
     * Does nothing, not even showing the progress dialog, when no number is saved under "num". The
     * request goes to the saved "server" base with "/NC/v1/delete" appended, or to the default
     * base when none is saved.
     */
    void removeNumber()
    {
        final String key = ApiKey.get(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if(!TextUtils.isEmpty(sp.getString("num", "")))
        {
            pDialog.setMessage("Removing Number ...");
            showDialog();
            // Drops the first character of the saved number: "+4412345" is sent as "4412345". It
            // is final so getParams can read it when Volley builds the body.
            final String number = sp.getString("num", "").substring(1);
                String requestUrl = sp.getString("server", "https://api.example") + "/NC/v1/delete";
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        requestUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Hidden first so the dialog closes whether or not the body parses.
                        hideDialog();
                        Log.d("Settings", "Login Response: " + response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            // Only an answer with error false shows the toast.
                            if (!error) {
                                Log.e("Settings", "Number deleted");
                                showNumberRemovedToast();
                            }
                            else Log.e("Settings", "Number delete error");
                        } catch (Exception e) {
                            // A body that is not JSON or lacks a boolean "error" ends here and is
                            // only printed, with no message to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts close the dialog and are only logged; no
                        // toast is shown.
                        hideDialog();
                        Log.e("Settings", "Connection Error: " + error.getMessage());
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley sends these entries as form fields in the POST body.
                        Map<String, String> params = new HashMap<>();
                        params.put("num", number);
                        params.put("key", key);
                        return params;
                    }

                };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
            // The retry policy above allows a 10 s first timeout and three retries, so up to four
            // attempts. Volley grows the timeout by itself times the 1.0 multiplier on each retry,
            // giving 10, 20, 40 and 80 seconds.
            App.getInstance().addToRequestQueue(strReq, "req_delete_num");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);

            Toolbar toolbar = findViewById(R.id.my_toolbar);
             setSupportActionBar(toolbar);
             // The fragment's listeners reach this activity through getActivity once it is
             // attached to the content frame.
             getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment()).commit();
             setTitle("Settings");
        loadAd();
        // Built after the ad request; it is only shown later, from removeNumber.
        pDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)adView.destroy();
        // Closes a still-visible progress dialog before the activity is destroyed.
        hideDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home arrow closes settings; other items get the default handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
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
        if (adView != null)adView.resume();
        super.onResume();

    }

    @Override
    protected void onStop()
    {
        Log.i("SettingActivity","SETTINGS stoped");
        super.onStop();

        loadPreferences();
    }

    void showNumberRemovedToast()
    {
        Toast.makeText(this,"Number Removed !",Toast.LENGTH_LONG).show();
    }



    /**
     * Each listener returns true to mark the click handled and swallows any exception, including a
     * failed cast, so a failing action just does nothing. Every key looked up must exist in
     * R.xml.settings, because a missing key gives null and onCreate then throws on
     * setOnPreferenceClickListener.
     */
    public static class SettingFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings);

            Preference menu_more = findPreference("more");
            menu_more.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference) {
                    try {((SettingActivity)getActivity()).openPublisherPage();}catch (Exception ex){}
                    return true;
                }
            });


            Preference menu_rate = findPreference("rate");
            menu_rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {

                    try {((SettingActivity)getActivity()).rateApp();}catch (Exception ex){}
                    return true;
                }
            });

            Preference menu_share = findPreference("share");
            menu_share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    try {((SettingActivity)getActivity()).shareApp();}catch (Exception ex){}
                    return true;
                }
            });

            Preference menu_contact = findPreference("contact");
            menu_contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    try {((SettingActivity)getActivity()).contactDeveloper();}catch (Exception ex){}
                    return true;
                }
            });

            Preference menu_remove = findPreference("remove");
            menu_remove.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    try {((SettingActivity)getActivity()).confirmRemoveNumber();}catch (Exception ex){}
                    return true;
                }
            });

            Preference menu_changeNumber = findPreference("changeNum");
            menu_changeNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    try {((SettingActivity)getActivity()).openNumberSettings();}catch (Exception ex){}
                    return true;
                }
            });

            Preference menu_policy = findPreference("privacy");
            menu_policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    try {((SettingActivity)getActivity()).openPrivacyPolicy();}catch (Exception ex){}
                    return true;
                }
            });
        }
    }

    void shareApp()
    {
            // Built from this app's package name, so the shared link points to this app's store
            // page.
            final String storeLink = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Download App From Google Play");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, storeLink);
            startActivity(Intent.createChooser(sendIntent, "Share This App"));

    }

    void openPublisherPage()
    {
      Uri thisPublisher = Uri.parse("market://search?q=pub:ExampleStudio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,thisPublisher);
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // market scheme, and the toast is shown instead.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        "Unable to find market app",Toast.LENGTH_LONG ).show();
            }
    }

    void rateApp() {

        // Uses the same market scheme as openPublisherPage, aimed at this package's details page.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "Unable to find market app", Toast.LENGTH_LONG).show();
        }

    }

    void openPrivacyPolicy()
    {
        startActivity(new Intent(this,Policy.class));
    }

    public void loadPreferences()
    {
        PreferenceManager.getDefaultSharedPreferences(this);
    }
}
