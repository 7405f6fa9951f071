/*
 * Each start is stopped by its own startId; START_NOT_STICKY keeps Android from recreating the
 * service after its process is killed, and onBind returns null so nothing binds.
 */
package com.alpha.newcontacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by NumberSet. It has no work of its own: it stops itself as soon as it starts.
 */
public class ReadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
