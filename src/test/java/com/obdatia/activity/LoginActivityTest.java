/*
 * Runs LoginActivity under Robolectric against one WebServiceStub server that holds a single
 * account and is started once for the whole class. Each test drives the screen through its views
 * or its launch intent. The outcome is then read from recorded activity and service starts,
 * toasts, dialogs and the DAO preferences. Sign-in answers come back through the main looper, so
 * tests that sign in poll with await instead of asserting at once.
 */
package com.obdatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.common.*;
import com.obdatia.R;
import com.obdatia.firebase.MyFirebaseInstanceIDService;
import com.obdatia.model.DAO;
import com.obdatia.stub.WebServiceStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {  // a device with Google Play services
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Static because it is shared by all tests; its sessions and device tokens carry over from one
     * test to the next.
     */
    private static WebServiceStub server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WebServiceStub();
        // The user fields follow Login's order, and 7, "Ada Rossi", "Reds" and "it" are the values
        // the sign-in test expects to find stored.
        server.addAccount("tester@mail.example", "c261fb28fdd75f34e7ba722b2a1752bfa8ece66053326ee72d88911538be7701e9ad574e09a586fcedda3979bc1678e40d6f80d905087b1d20cdbe916f760502", "7", "Ada", "Rossi", "Reds", "it");
        server.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 s, running queued main-looper tasks
        // on each round. On timeout it returns quietly and leaves the failure to the caller's
        // asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private static LoginActivity start(String link) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("link", link)).setup().get();
    }

    private LoginActivity signIn(String password) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Counted first, so only a toast shown by this sign-in ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.username)).setText(" tester@mail.example ");
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The server matches the e-mail exactly, so the padded address above can only succeed if
        // the activity trims it.
        activity.findViewById(R.id.login_button).performClick();
        // Finishing means success; a new toast means the sign-in was refused.
        await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return activity;
    }

    private String next() {
        Intent i = app.getNextStartedActivity();
        // Takes the next recorded start off the list, so each call sees a different intent; the
        // parts that are absent print as "null", and the tests match on that.
        return i.getComponent() + " " + i.getAction() + " " + i.getDataString() + " " + i.getStringExtra("link");
    }

    @Test
    public void tokenStoredOpensMainWithLink() {
        DAO.setToken(context, "t1");
        assertTrue(start("http://x.example/a").isFinishing());
        // A stored token sends the link on to MainActivity as an extra, with no action and no
        // data.
        assertTrue(next().endsWith("MainActivity} null null http://x.example/a"));
    }

    @Test
    public void linkOpensWhenSignedOut() {
        assertTrue(start("http://x.example/a").isFinishing());
        // Robolectric gives each test fresh preferences, so no token is stored here and the link
        // opens as a plain VIEW intent.
        assertEquals("null android.intent.action.VIEW http://x.example/a null", next());
    }

    @Test
    public void signInStoresUserAndOpensMain() throws Exception {
        assertTrue(signIn(" password ").isFinishing());
        // 36 is the length of the UUID string that the server issues as the session token.
        assertEquals(36, DAO.getToken(context).length());
        // Checks values only, not keys; name and surname end up as one value, "Ada Rossi".
        assertTrue(context.getSharedPreferences("DAO", Context.MODE_PRIVATE).getAll().values().containsAll(Arrays.asList("7", "Ada Rossi", "Reds", "it")));
        assertTrue(next().contains("MainActivity"));
    }

    @Test
    public void wrongOrEmptyPasswordShowsBadCredentials() throws Exception {
        // The empty password must come first, because getLatestDialog keeps the test's last
        // dialog: after "wrong" has shown one, the null check for "" would fail.
        for (String password : new String[] {"", "wrong"}) {
            assertFalse(signIn(password).isFinishing());
            assertEquals(context.getString(R.string.login_bad_credentials), ShadowToast.getTextOfLatestToast());
            assertNull(DAO.getToken(context));
            assertEquals(password.isEmpty(), ShadowDialog.getLatestDialog() == null);
        }
    }

    @Test
    public void registrationButtonOpensRegistration() {
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.registration_button).performClick();
        assertTrue(next().contains("RegistrationActivity"));
    }

    @Test
    public void elevenTapsOnEmailFillTestCredentials() {
        EditText username = (EditText) Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.username);
        // The ten taps before leave the field empty; the eleventh fills in the test address.
        for (int i = 0; i < 11; i++) {
            assertEquals("", username.getText().toString());
            username.performClick();
        }
        assertEquals("tester@mail.example", username.getText().toString());
    }

    @Test
    public void signInSendsDeviceTokenOnce() throws Exception {
        signIn("password");
        // Robolectric only records the service start, so the next line runs the service by hand.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The service posts from its own thread, so the test waits for the flag it sets.
        await(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
        // The server maps the session token sent with "device-1" back to the account's e-mail.
        assertEquals("device-1", server.deviceTokens.get("tester@mail.example"));
        signIn("password");
        // With the flag set, a second sign-in must not start the service again.
        assertNull(app.getNextStartedService());
    }
}
