/*
 * Application subclass whose constructors forward unchanged to Application's, adding no state.
 */
package com.mc.miband.model;

public class ApplicationCustom extends Application {

    public ApplicationCustom() {
        super();
    }

    public ApplicationCustom(String mPackageName) {
        super(mPackageName);
    }

    public ApplicationCustom(String mPackageName, String mAppName) {
        super(mPackageName, mAppName);
    }
}
