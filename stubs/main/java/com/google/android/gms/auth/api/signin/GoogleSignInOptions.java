// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): what sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    String serverClientId;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.serverClientId = base.serverClientId;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            // Overwrites the id from requestIdToken and ignores the flag; the library rejects two
            // different server client ids.
            options.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
