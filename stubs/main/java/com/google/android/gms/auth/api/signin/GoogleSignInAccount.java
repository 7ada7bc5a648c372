// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): a signed-in account.
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the id and ID token; the library's account also has the email, name and photo.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
