package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for a touch-tracking library that no registry serves: it records nothing.
 */
public class DetectTouchUtils {

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent motionEvent) {
    }
}
