package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.evvotix.crazycode.activity.CertificationActivity;
import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTestBase {

    @Test
    public void splashRequestsTheCodeForTheTypedPhone() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        splash.findViewById(R.id.get_code).performClick();
        // With no phone typed, the click only toasts, and the empty smsCodes map shows that no
        // request reached the server.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.smsCodes.isEmpty());

        ((EditText) splash.findViewById(R.id.phone)).setText(PHONE);
        splash.findViewById(R.id.get_code).performClick();
        Intent started = awaitNext(splash);
        // The activity started next must be certification, carrying the phone in the "phone"
        // extra, the same extra the next test hands it directly.
        assertEquals(CertificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PHONE, started.getStringExtra("phone"));
        assertTrue(server.smsCodes.containsKey(PHONE));
    }

    @Test
    public void certificationCountsDownAndResends() throws Exception {
        Intent intent = new Intent().putExtra("phone", PHONE);
        CertificationActivity certification = launch(CertificationActivity.class, intent);
        TextView getCode = certification.findViewById(R.id.get_code);
        assertEquals("验证码已发送至: " + PHONE, ((TextView) certification.findViewById(R.id.phone_num)).getText().toString());
        assertTrue(getCode.getText().toString().matches("\\d+秒后重新发送"));
        assertFalse(getCode.isEnabled());
        // Idling the main looper for 61 seconds runs out the countdown that the assertions above
        // found running with the button disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", getCode.getText().toString());

        getCode.performClick();
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        certification.findViewById(R.id.back).performClick();
        assertTrue(certification.isFinishing());
    }

    @Test
    public void wrongCodeCanBeRetypedThenTheRightOneLogsIn() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed device id on the telephony shadow lets the test find it in the server's devices
        // map after login.
        shadowOf(telephony).setDeviceId("860000000000001");
        SplashActivity splash = launch(SplashActivity.class, null);
        ((EditText) splash.findViewById(R.id.phone)).setText(PHONE);
        splash.findViewById(R.id.get_code).performClick();
        CertificationActivity certification = launch(CertificationActivity.class, awaitNext(splash));
        EditText code = certification.findViewById(R.id.code);
        String right = server.smsCodes.get(PHONE);

        // Picks a code that cannot match the one sent: 1111 when the sent code is 0000, else 0000.
        code.setText(right.equals("0000") ? "1111" : "0000");
        // Setting the text alone disables the field, with no click. The toast is read only after
        // the field is enabled again.
        assertFalse(code.isEnabled());
        waitFor(code::isEnabled);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(next(certification));

        code.setText(right);
        assertEquals(MainActivity.class.getName(), awaitNext(certification).getComponent().getClassName());
        assertEquals(PHONE, UserModel.getUserInfo().getPhone());
        assertEquals("10000", UserModel.getUserInfo().getUserId());
        assertEquals("860000000000001", server.devices.get(PHONE));
        assertFalse(RuntimeContext.getSharedPreferences().getString("string_session_id", "").isEmpty());
        assertEquals(PHONE, RuntimeContext.getSharedPreferences().getString("string_phone", ""));
    }
}
