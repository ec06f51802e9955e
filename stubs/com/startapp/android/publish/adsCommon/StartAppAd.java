// Stand-in for the StartApp ad SDK: an ad service is not rebuilt here. Back shows no ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppAd {

    public static void onBackPressed(Activity activity) {
    }
}
