/*
 * Holds one permission-name string constant in a nested class.
 */
package com.hs.android.landapp;

public final class Manifest {
    public static final class permission {
        public static final String integrate = "getui.permission.GetuiService.com.QuareTo.integrate";
    }
}
