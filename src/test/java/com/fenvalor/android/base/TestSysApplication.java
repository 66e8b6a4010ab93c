package com.fenvalor.android.base;

/**
 * The application under Robolectric (robolectric.properties): SysApplication as it is, except
 * that the host's teardown after each test, which calls onTerminate as no device does, does not
 * end the test JVM with System.exit.
 */
public class TestSysApplication extends SysApplication {

    @Override
    public void onTerminate() {
    }
}
