/*
 * Starts the server and billing replacements, grants the app's runtime permissions and sends the
 * sticky connectivity broadcast before EsBusiness.onCreate runs, so the app's own startup finds
 * all of them in place.
 */
package com.business.app;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.Shadows;

import stubserver.AppServer;
import stubserver.PayServer;

/**
 * The app as a device runs it under Robolectric: the replacements of its server and of the billing service
 * (stubs/stubserver) are up, the user has granted what the app asks for, and the network is there, before
 * EsBusiness starts.
 */
public class TestEsBusiness extends EsBusiness {

    @Override
    public void onCreate() {
        AppServer.start();
        PayServer.start();
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's connectivity broadcast is sticky: a receiver gets it as soon as it registers.
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // super.onCreate comes last so everything above is ready when the app starts.
        super.onCreate();
    }
}
