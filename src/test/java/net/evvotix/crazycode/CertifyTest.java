/*
 * Runs certification end to end against the test server: sign in, open the form from home, submit,
 * and check the home screen after the reply.
 */
package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CertifyTest extends BackendTestBase {

    @Test
    public void certifyingShowsTheSuccessIconAtHome() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, login(PHONE)).setup();
        home.get().findViewById(R.id.zm_certify).performClick();
        // The zm_certify click starts the form, and launching it from that intent does what the
        // system would do.
        ZhimaCreditInputActivity certify = launch(ZhimaCreditInputActivity.class, next(home.get()));
        // Home is paused, as it would be behind the form, so that it can be resumed with the reply
        // later.
        home.pause();

        ((EditText) certify.findViewById(R.id.name)).setText("张三");
        certify.findViewById(R.id.submit).performClick();
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        // With the ID number blank, submit shows the toast and starts nothing.
        assertNull(next(certify));

        ((EditText) certify.findViewById(R.id.id_card)).setText("110101199001011234");
        certify.findViewById(R.id.submit).performClick();
        Intent back = awaitNext(certify);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("zm_success", false));
        assertTrue(certify.isFinishing());
        assertEquals(1, UserModel.getUserInfo().getIs_auth());

        // The reply is delivered to the same home instance, which should then show the success
        // icon, hide the certify entry and stay open.
        home.newIntent(back).resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.success).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.zm_container).getVisibility());
        assertFalse(home.get().isFinishing());
    }
}
