// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): its account chooser, one plain screen with a
// field for the account and a "Sign in" button. The result carries the typed account and an ID token derived from
// it; back leaves it cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText account = new EditText(this);
        account.setHint("Account");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String id = account.getText().toString().trim();
            if (id.isEmpty()) {
                return;
            }
            // The same typed account always gives the same token, a name-based UUID, and not a
            // signed JWT like the library's ID tokens.
            String idToken = UUID.nameUUIDFromBytes(("google:" + id).getBytes(StandardCharsets.UTF_8)).toString();
            setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("idToken", idToken));
            finish();
        });
        layout.addView(account);
        layout.addView(signIn);
        setContentView(layout);
    }
}
