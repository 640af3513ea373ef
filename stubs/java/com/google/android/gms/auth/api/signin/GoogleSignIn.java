// Stand-in for Google Sign-In (play-services-auth, a sign-in service): the called members only.
// The account signed in is this machine's user, as a device would have one account signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** The account signed in on this machine: its user, at localhost. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount(System.getProperty("user.name", "user") + "@localhost");
    }
}
