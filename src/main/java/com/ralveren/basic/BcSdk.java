package com.ralveren.basic;

import java.util.List;

/**
 * Holds the listener that the app registers to hear how TActivity's permission request ended.
 */
public class BcSdk {
    private static OnPermissionListener sPermissionListener;

    public static void setPermissionListener(OnPermissionListener l) {
        sPermissionListener = l;
    }

    public static OnPermissionListener getPermissionListener() {
        return sPermissionListener;
    }

    public interface OnPermissionListener {
        public void onPermissionResult(List<String> grantList, List<String> nograntList);
    }
}
