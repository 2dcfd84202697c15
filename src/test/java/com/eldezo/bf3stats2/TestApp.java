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
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
        ACRA.getConfig().setFormUri(System.getProperty("acra.formUri"));
    }
}
