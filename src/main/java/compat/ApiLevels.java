/*
 * Static setup: baseLevel is 0, and on SDK level 30 or above Logger.query runs with 30, 31, 33 and
 * 1000000.
 */
package compat;

import android.os.Build;

import platform.Logger;

public abstract class ApiLevels {

    public static final int baseLevel;

    static {
        baseLevel = 0;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) Logger.query(30);
        if (sdk >= 30) Logger.query(31);
        if (sdk >= 30) Logger.query(33);
        if (sdk >= 30) Logger.query(1000000);
    }
}
