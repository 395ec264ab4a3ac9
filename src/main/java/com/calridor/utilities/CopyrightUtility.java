/*
 * Compares the context's package name with one fixed name and returns whether they match. A
 * mismatch is logged through Logger, and nothing else follows from it.
 */
package com.calridor.utilities;

import android.content.Context;

/**
 * Checks that the running app is this app, by its package name. A mismatch is logged; the app goes
 * on either way.
 */
public final class CopyrightUtility {
    private static final String PACKAGE = "io.binstream.github.demo.tw";

    private CopyrightUtility() {
    }

    public static boolean verify(Context context) {
        boolean genuine = PACKAGE.equals(context.getPackageName());
        if (!genuine) {
            Logger.error("CopyrightUtility", "Unexpected package " + context.getPackageName());
        }
        return genuine;
    }
}
