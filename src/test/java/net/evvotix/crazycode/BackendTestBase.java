package net.evvotix.crazycode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import net.evvotix.crazycode.activity.CertificationActivity;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in with the sample data and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected static final String PHONE = "13812345678";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer("stubs/server/codes.json");
        ServerInfo.setOnlineDomain(server.url());
        UserModel.getUserInfo().clearStaticData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where replies from OkHttp's threads arrive, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Takes the next activity start still unseen, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity start and takes it. */
    protected static Intent awaitNext(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    /** Signs in as a user does, through Splash and CertificationActivity; returns the home screen's intent. */
    protected Intent login(String phone) throws InterruptedException {
        SplashActivity splash = launch(SplashActivity.class, null);
        ((EditText) splash.findViewById(R.id.phone)).setText(phone);
        splash.findViewById(R.id.get_code).performClick();
        CertificationActivity certification = launch(CertificationActivity.class, awaitNext(splash));
        ((EditText) certification.findViewById(R.id.code)).setText(server.smsCodes.get(phone));
        return awaitNext(certification);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
