package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for Firebase Dynamic Links' short link answer (see FirebaseDynamicLinks). */
public interface ShortDynamicLink {
    Uri getShortLink();
}
