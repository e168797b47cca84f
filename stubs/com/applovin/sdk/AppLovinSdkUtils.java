// Stand-in for AppLovin MAX (part of stubs/). Helpers for sizing ad views: dp to pixels with the
// context's display density.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    /**
     * Rounded to the nearest pixel: 50 dp at density 2.0 gives 100 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
