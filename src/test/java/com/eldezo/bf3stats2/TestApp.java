/*
 * Starts the stub server before the app's own startup, then points crash reports at the
 * acra.formUri property.
 */
package com.eldezo.bf3stats2;

import org.acra.ACRA;

import stubserver.StubServer;

/**
 * The app as Robolectric runs it in the tests and the start: the stub server answers for the
 * outside services, and crash reports go to the address that the acra.formUri setting names.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Once per JVM: each Robolectric sandbox loads its own copy of the stub's class.
        if (System.getProperty("stubserver.started") == null) {
            try {
                StubServer.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Set only after start succeeds, so after a failure the next onCreate tries again.
            System.setProperty("stubserver.started", "true");
        }
        super.onCreate();
        // System.getProperty returns null when the property is unset, and that null is what gets
        // passed.
        ACRA.getConfig().setFormUri(System.getProperty("acra.formUri"));
    }
}
