/*
 * Checks where the launcher entry leads. The package's launch intent must name SplashActivity.
 * With no stored user it stays on the phone form; with a stored user it starts MainActivity and
 * finishes itself.
 */
package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends BackendTestBase {

    private SplashActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.evvotix.crazycode");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return launch(SplashActivity.class, launch);
    }

    @Test
    public void newUserSeesThePhoneEntry() {
        SplashActivity splash = startApp();
        assertNotNull(splash.findViewById(R.id.phone));
        assertNotNull(splash.findViewById(R.id.get_code));
        assertEquals(null, next(splash));
    }

    @Test
    public void storedUserGoesToTheHomeScreen() {
        UserModel.getUserInfo().setUserId("10000");
        // Clearing the in-memory data right after setUserId means the splash screen can find the
        // id only if setUserId also stored it.
        UserModel.getUserInfo().clearStaticData();
        SplashActivity splash = startApp();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
