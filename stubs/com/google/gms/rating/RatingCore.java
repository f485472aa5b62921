// Stand-in for the app maker's launch-rating helper RatingCore. It does nothing: it shows no
// dialog, stores nothing and makes no network call. The arguments' meanings are unknown and
// they are ignored.
package com.google.gms.rating;

import android.content.Context;

public class RatingCore {

    public static void onCreate(Context context, int number, boolean firstFlag,
            boolean secondFlag, boolean thirdFlag) {
    }
}
