// Stand-in for the Facebook SDK (sign-in service), which is not rebuilt here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The stand-in needs no set-up. */
    public static void sdkInitialize(Context context) {
    }
}
