/*
 * Loads the locally cached display name into an edit field. On save it checks the name and writes
 * it both to the realtime database and back to the same preference before closing, so both copies
 * change together.
 */
package com.pridetra.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pridetra.R;

/**
 * Edits the signed-in user's name: the field starts from the cached name; Save writes
 * user/<uid>/name and the cached name, then closes. A blank name is refused with a toast.
 */
public class ProfileEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // The same preference file and key supply the starting text and receive the saved name.
        final SharedPreferences userPref = getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
        final EditText nameField = findViewById(R.id.profile_edit_name);
        // The field is empty when no name was cached yet.
        nameField.setText(userPref.getString(getString(R.string.pref_user_name), ""));

        findViewById(R.id.profile_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so input made only of spaces counts as empty and is
                // refused.
                String name = nameField.getText().toString().trim();
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The blank check runs before the sign-in check, so a signed-out user with an
                // empty field sees the name message.
                if (name.isEmpty()) {
                    Toast.makeText(ProfileEditActivity.this, "Name can not be empty", Toast.LENGTH_SHORT).show();
                } else if (user == null) {
                    Toast.makeText(ProfileEditActivity.this, "Please log in first", Toast.LENGTH_SHORT).show();
                } else {
                    // The write is not awaited: the cache is updated and the screen closes
                    // whatever the write's later outcome.
                    FirebaseDatabase.getInstance().getReference().child("user").child(user.getUid())
                            .child("name").setValue(name);
                    userPref.edit().putString(getString(R.string.pref_user_name), name).apply();
                    finish();
                }
            }
        });
    }
}
