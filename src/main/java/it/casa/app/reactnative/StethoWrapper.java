/*
 * Offers a static attach hook whose empty body makes calls do nothing.
 */
package it.casa.app.reactnative;

import android.content.Context;

public final class StethoWrapper {

    public static void attach(Context context) {
    }
}
