// Stand-in for the Facebook SDK (com.facebook): the SDK's own activity, whose presence tells the app the SDK is there.
// Login opens it as one plain screen with a field for the account (the user id) and a "Sign in" button; the result
// carries the typed user id and an access token derived from it, and back leaves it cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText user = new EditText(this);
        user.setHint("Account");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String userId = user.getText().toString().trim();
            if (userId.isEmpty()) {
                return;
            }
            // The token is a name-based UUID of the typed id, so one account always gets the same
            // token, and no password or Facebook server is involved.
            String token = UUID.nameUUIDFromBytes(("facebook:" + userId).getBytes(StandardCharsets.UTF_8)).toString();
            setResult(RESULT_OK, new Intent().putExtra("userId", userId).putExtra("token", token));
            finish();
        });
        layout.addView(user);
        layout.addView(signIn);
        setContentView(layout);
    }
}
