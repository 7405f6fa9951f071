/*
 * Builds its whole view in code: one TextView holding the policy string resource, set as the
 * content view with no layout file.
 */
package com.alpha.newcontacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fds.touran.R;

/**
 * Shows the privacy policy.
 */
public class Policy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.policy);
        setContentView(text);
    }
}
