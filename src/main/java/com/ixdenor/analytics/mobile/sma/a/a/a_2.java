/*
 * Provides a static method a that accepts any object and does nothing.
 */
package com.ixdenor.analytics.mobile.sma.a.a;

public final class a_2 {
    public static void a(Object o) {
    }
}
