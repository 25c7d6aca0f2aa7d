/*
 * Checks what HttpUtil's error callback receives for three failures: a refusal by the server, a
 * 200 reply with no body, and a refused connection. It also checks that an activity opened without
 * a session shows a dialog whose confirm button finishes it and starts the splash screen.
 */
package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import net.evvotix.crazycode.activity.HistoryActivity;
import net.evvotix.crazycode.network.HttpUtil;
import net.evvotix.crazycode.network.ServerInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerErrorsTest extends BackendTestBase {

    /** Sends the command and waits for its Error callback: "message|code". */
    private static String error(String command) throws InterruptedException {
        AtomicReference<String> error = new AtomicReference<>();
        new HttpUtil().url(command)
                .success(result -> error.set("success"))
                .error((result, code) -> error.set(result + "|" + code))
                .doRequest(null);
        waitFor(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void serverMessageEmptyBodyAndNetworkFailureReachTheErrorCallback() throws Exception {
        // getsmscode without a phone is refused. The callback gets the server's message and iRet 1
        // joined by "|", and the same message is toasted.
        assertEquals("请输入手机号|1", error("index.php?r=sys/getsmscode"));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // A second server on a free port answers every request with 200 and an empty body.
        // Pointing ServerInfo at it yields code 500, a code that the reply itself never carried.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        ServerInfo.setOnlineDomain("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        assertEquals("网络错误，请稍后重试|500", error("index.php?r=user/code"));

        empty.stop(0);
        // Resetting the toasts first means the assertion below can only see a toast raised by this
        // failed connection.
        ShadowToast.reset();
        assertEquals("null|-1", error("index.php?r=user/code"));
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        HistoryActivity history = launch(HistoryActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isFinishing());
        Intent splash = next(history);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent must carry FLAG_ACTIVITY_NEW_TASK, tested by masking the flags.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
