/*
 * Returns the api_key string resource through the given context; RemoveNumberTest hands the same
 * key to its number server.
 */
package com.alpha.newcontacts;

import android.content.Context;

import com.fds.touran.R;

/**
 * The key that requests to the server send. It is the string resource api_key.
 */
public class ApiKey {

    static String get(Context context)
    {
        return context.getString(R.string.api_key);
    }
}
