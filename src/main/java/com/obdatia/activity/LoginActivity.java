/*
 * Decides at startup whether to show a login form. If a session token is already stored, it goes
 * straight to MainActivity. Otherwise a button press checks that both fields are filled and runs
 * LoginTask, whose background step calls executeLogin to post the email and a hashed password and
 * parse the JSON reply. On the UI thread a reply carrying a token is saved through DAO, may start
 * the Firebase token service, and opens MainActivity. The errorMessage field is shared across
 * these steps: reset before each attempt, possibly replaced in the background, and shown when the
 * attempt fails.
 */
package com.obdatia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.obdatia.R;
import com.obdatia.data.Login;
import com.obdatia.data.LoginResponse;
import com.obdatia.firebase.MyFirebaseInstanceIDService;
import com.obdatia.model.DAO;
import com.obdatia.network.NetworkUtility;
import com.obdatia.utility.AnalyticsHelper;
import com.obdatia.utility.Utility;
import com.obdatia.view.DialogFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * The login part
 */
public class LoginActivity extends AppCompatActivity{


    /**
     * Text shown in the failure toast; it starts as the bad-credentials string and executeLogin
     * may overwrite it with an exception message.
     */
    private String errorMessage;
    /**
     * Lets the anonymous listeners and LoginTask pass the activity as a Context without writing
     * LoginActivity.this.
     */
    private Activity activity = this;

    private Login userLogin;
    private ProgressDialog progressDialog;

    /**
     * Counts taps on the username field in debug builds; the buttons and onResume reset it, so
     * only consecutive taps count.
     */
    private int count = 0;

    /**
     * Override for start a new activity, login or home, depending on the user token presence
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_id));

        // A non-null, non-empty token counts as logged in; an empty string is treated the same as
        // no token.
        final String token = DAO.getToken(activity);

        if(token != null && token.length() > 0){
            final Intent intent = new Intent(activity, MainActivity.class);

            // Passes a deep link extra on so MainActivity receives it too.
            if (getIntent().hasExtra("link")) {
                intent.putExtra("link", getIntent().getStringExtra("link"));
            }

            startActivity(intent);
            this.finish();
        }else{
            // Default text for the empty-field toast below.
            this.errorMessage = this.getString(R.string.login_bad_credentials);

            final EditText usernameEditText = (EditText) findViewById(R.id.username);
            final EditText passwordEditText = (EditText) findViewById(R.id.password);
            // A password input type can switch the field to a monospace font, so this keeps it
            // matching the username field.
            passwordEditText.setTypeface(Typeface.DEFAULT);

            final Button loginButton = (Button) this.findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    count = 0;

                    final String username = usernameEditText.getText().toString();
                    final String password = passwordEditText.getText().toString();

                    // A single space passes this check, but executeLogin trims it, so the request
                    // then sends an empty email or password.
                    if(username == null || username.length() == 0 || password == null || password.length() == 0) {
                        DialogFactory.showLongToast(activity, errorMessage);
                    }else {
                        final LoginTask loginTask = new LoginTask();
                        loginTask.execute(username, password);
                    }

                }
            });

            final Button registrationButton = (Button) this.findViewById(R.id.registration_button);
            registrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    count = 0;

                    startActivity(new Intent(activity, RegistrationActivity.class));
                }
            });

            // Debug builds: tapping the username field more than 10 times fills in test credentials
            if(Utility.isDebug()){
                usernameEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        count++;

                        // True from the eleventh tap onward, and every later tap fills the fields
                        // again.
                        if(count > 10){
                            usernameEditText.setText("tester@mail.example");
                            passwordEditText.setText("password");
                        }
                    }
                });
            }


            Utility.printLog("on create login");

            // With no token but a link extra, the link is opened with ACTION_VIEW and this screen
            // closes, so the login form is never used.
            if (getIntent().hasExtra("link")) {
                Utility.printLog("link login " + getIntent().getStringExtra("link"));

                final String url = getIntent().getStringExtra("link");

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                this.finish();
            }
        }
    }



    /**
     * Override of superclass method
     */
    @Override
    protected void onResume() {

        Utility.printLog("on resume login");

        super.onResume();

        // Clears taps made before the activity was left, so the debug counter restarts on return.
        count = 0;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Checks the credential on the server
     *
     * @param username
     * @param password
     */
    private Login executeLogin(String username, String password) {
        // Stays null on an exception, a null response or a literal "null" body; onPostExecute
        // treats null as a failed login.
        Login loginData = null;

        try {
            final Map<String, String> inputParams = new HashMap<String, String>();
            inputParams.put("email", username.trim());

            inputParams.put("password", getPasswordHash(password.trim()));

            // Called only from LoginTask.doInBackground, so it runs off the UI thread; the error
            // listener just records an analytics event.
            String postResultString = NetworkUtility.doSyncRequest(this,
                    Request.Method.POST,
                    "https://api.example/Webservices/Login.php",
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Labels the event Online or Offline from current connectivity, so
                            // server errors can be told apart from a missing network.
                            if(Utility.isOnline(LoginActivity.this)){
                                AnalyticsHelper.trackEvent("Error", "ConnectionError", "Online - " + error, null);
                            }else{
                                AnalyticsHelper.trackEvent("Error", "ConnectionError", "Offline - " + error, null);
                            }

                        }
                    },
                    inputParams);

            // The response body is compared with the text "null" as well as with Java null before
            // parsing.
            if (postResultString != null && !postResultString.equals("null")) {
                Gson gson = new Gson();
                LoginResponse loginResponse = gson.fromJson(postResultString, LoginResponse.class);
                loginData = loginResponse.getData();

            }
        } catch (Exception e) {
            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns.
            this.errorMessage = e.getMessage();
        }

        return loginData;
    }

    /**
     * Private subclass for handling the login synchronization in a background thread
     */
    private class LoginTask extends AsyncTask<Object, Object, Login> {

        /**
         * Standard constructor
         */
        public LoginTask() {
            super();
        }

        /**
         * Override of superclass method.
         * Resets the error message and shows the progress dialog
         */
        @Override
        protected void onPreExecute() {

            // Reset on every attempt so an exception message from an earlier try is not shown
            // again.
            errorMessage = getString(R.string.login_bad_credentials);
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.dialog_accessing), true, false);
        }

        /**
         * Override of superclass method.
         * Performs the login request on the server
         *
         * @param params
         * @return the login data, or null if the login failed
         */
        @Override
        protected Login doInBackground(Object... params) {
            // Relies on execute being called with the username first and the password second.
            String username = (String) params[0];
            String password = (String) params[1];

            return executeLogin(username, password);
        }

        /**
         * Override of superclass method.
         * Displays a message if the result is not successful, starts the MainActivity otherwise
         *
         * @param result the result of the login attempt. this is directly the output of the doInBackground method
         */
        @Override
        protected void onPostExecute(Login result) {
            // Skips the dialog when the activity is already destroyed and its window is gone.
            if (!isDestroyed()) progressDialog.dismiss();

            // Uses the same emptiness rule as the token check in onCreate, so a reply without a
            // token is a failure.
            if (result == null || result.getToken() == null || result.getToken().length() == 0) {
                DialogFactory.showLongToast(activity, errorMessage);
            } else {

                userLogin = result;

                // Defaults to false, so the service starts whenever the key was never written.
                final boolean sentToken = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("sentTokenToServer", false);

                // Get updated InstanceID token.
                if (!sentToken && checkPlayServices()) {
                    Intent intent = new Intent(activity, MyFirebaseInstanceIDService.class);
                    startService(intent);
                }

                // Store the data into the dao
                DAO.setToken(activity, result.getToken());
                // The token saved just above is what onCreate checks next time to skip this
                // screen.
                DAO.setUserId(activity, result.getUserID());
                // Joins with one space: name "A" and surname "B" give "A B"; a null part appears
                // as the text "null".
                DAO.setUserName(activity, result.getName() + " " + result.getSurname());
                DAO.setFantaTeamName(activity, result.getFantaTeamName());
                DAO.setLanguageCode(activity, result.getCountryCode());

                AnalyticsHelper.trackUserSignIn(result.getUserID());

                startActivity(new Intent(activity, MainActivity.class));
                LoginActivity.this.finish();
            }


        }
    }


    /**
     * Uppercases the password, takes its MD5 as a hex string, then takes the SHA-512 of that
     * string's bytes and hex-encodes it, giving 128 lowercase hex characters. Any exception makes
     * it return null.
     */
    private String getPasswordHash(String password) {
        String encodedString = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            // Uppercasing first means passwords differing only in letter case produce the same
            // hash; getBytes uses the platform default charset.
            byte[] input = digest.digest(md5(password.toUpperCase()).getBytes());

            encodedString = new String(Hex.encodeHex(input));


        } catch (Exception e) {
        }

        return encodedString;
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if the MD5 algorithm is unavailable.
     */
    private String md5(String s) {
        final String MD5 = "MD5";
        String md5Hash = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            md5Hash = new String(Hex.encodeHex(messageDigest));

        } catch (NoSuchAlgorithmException e) {
        }
        return md5Hash;
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Checks whether the device has the Google Play Services available.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS counts as unavailable, so the Firebase token service is
        // not started.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

}
