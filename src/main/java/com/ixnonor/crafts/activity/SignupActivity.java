/*
 * Runs a signup screen: onCreate binds the input views and wires the button to submitSignup, which
 * runs validateInput, disables the button and posts form fields through Ion. validateInput checks
 * only the email format and that the trimmed category is non-empty, and sets or clears each
 * field's error. Only the email, category, newsletter checkbox state and package name go into the
 * request body; the first and last names are joined into fullName and kept in a field.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import comics.toon.superheros.daily.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the signup fields, checks only the category and email, and posts a signup form. The
 * screen closes once the request completes, whether it succeeded or not.
 */
public class SignupActivity  extends AppCompatActivity {

    /**
     * Bound in onCreate, so submitSignup and validateInput rely on onCreate having run with a
     * layout that has all these ids.
     */
    EditText categoryWanted;
    EditText firstName;
    EditText lastName;
    EditText address;
    EditText email;
    EditText mobile;
    EditText password;
    EditText confirmPassword;
    Button signupButton;
    TextView loginLink;

    /**
     * Set by each submitSignup that passes validation, holding the values of the most recent
     * attempt.
     */
    String categoryRequest;
    String fullName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the screen is laid out in portrait
        // from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        categoryWanted = (EditText) findViewById(R.id.user_name);
        firstName = (EditText) findViewById(R.id.input_name);
        lastName = (EditText) findViewById(R.id.input_second_name);
        address = (EditText) findViewById(R.id.input_address);
        email = (EditText) findViewById(R.id.input_email);
        mobile = (EditText) findViewById(R.id.input_mobile);
        password = (EditText) findViewById(R.id.input_password);
        confirmPassword = (EditText) findViewById(R.id.input_reEnterPassword);
        signupButton = (Button) findViewById(R.id.btn_signup);
        loginLink = (TextView) findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });
    }


    /**
     * Shared by the validation failure path and the network error path; re-enabling the button
     * lets the user try again after either.
     */
    public void showLoginError() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void submitSignup() {
        if (!validateInput()) {
            showLoginError();
            return;
        }

        // Disabling here blocks a second tap while the request is in flight; only showLoginError
        // or the completion callback turns it back on.
        signupButton.setEnabled(false);

        String category = categoryWanted.getText().toString().trim();
        String first_name = firstName.getText().toString().trim();
        String last_name = lastName.getText().toString().trim();
        address.getText().toString().trim();
        String emailAddress = email.getText().toString().trim();
        mobile.getText().toString().trim();
        password.getText().toString().trim();
        confirmPassword.getText().toString().trim();

        categoryRequest = category;
        // For example "Ana" and "Lee" give "Ana Lee"; an empty last name gives "Ana " with a
        // trailing space.
        fullName = first_name + " " + last_name;

        // Ion takes each form field as a name mapped to a list of values; every key here carries
        // exactly one value.
        Map<String, List<String>> postBody = new HashMap<>();
        postBody.put("action", Arrays.asList(
                "signup"
        ));
        postBody.put("email", Arrays.asList(
                emailAddress
        ));
        postBody.put("categoryRequest", Arrays.asList(
               category
        ));
        // A checked box sends "1" and an unchecked one sends "0".
        postBody.put("newsletter", ((CheckBox)findViewById(R.id.checkbox_verify)).isChecked() == true ? Arrays.asList("1"):Arrays.asList("0"));

        postBody.put("appname", Arrays.asList(
                getPackageName()));
        // Ion delivers the callback on the main thread by default, which is why the callback can
        // touch views directly.
        Ion.with(getApplicationContext())
                .load("POST", "https://backend.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(postBody)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
            // Runs on success and on failure alike. A failed request keeps the form open with
            // its button enabled; otherwise the activity finishes.
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Any exception, whether from the network or from parsing the reply as a JSON
                // object, takes this path; the result's contents are never inspected, so any JSON
                // object counts as success.
                if (e != null) {
                    showLoginError();
                    return;
                }
                try {
                    signupButton.setEnabled(true);
                } catch (Exception error) {
                    error.printStackTrace();
                }
                try {
                    finish();

                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Both checks always run, so an invalid email and an empty category show their errors at the
     * same time; the result is false if either fails.
     */
    public boolean validateInput() {
        boolean valid = true;
        // The category is trimmed, so one of only spaces counts as empty.
        String category = categoryWanted.getText().toString().trim();
        firstName.getText().toString();
        lastName.getText().toString();
        address.getText().toString();
        String emailAddress = email.getText().toString();
        mobile.getText().toString();
        password.getText().toString();
        confirmPassword.getText().toString();

        if (emailAddress.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            email.setError("enter a valid email address");
            valid = false;
        } else {
            email.setError(null);
        }
        // Clearing the error in the else branch removes a message left over from an earlier failed
        // attempt.
        if(category.isEmpty()){
            valid = false;
            categoryWanted.setError("Cannot be empty");
        }
        else {
            categoryWanted.setError(null);
        }

        return valid;
    }

}
