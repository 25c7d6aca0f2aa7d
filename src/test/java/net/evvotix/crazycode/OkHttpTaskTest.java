package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.JsonCallback;
import net.evvotix.crazycode.network.LzyResponse;
import net.evvotix.crazycode.network.OkHttpTask;
import net.evvotix.crazycode.network.ServerInfo;
import net.evvotix.crazycode.network.TaskException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OkHttpTaskTest extends BackendTestBase {

    /** A caller's task: the reply's user. */
    private static class UserTask extends OkHttpTask<UserModel> {
        UserTask(String command, String phone, String code) {
            super(ServerInfo.buildReqUrl(command));
            addArgument("phone", phone);
            addArgument("smscode", code);
        }

        @Override
        protected UserModel generateResult() {
            return new Gson().fromJson(getResultJson(), UserModel.class);
        }
    }

    /**
     * Registers a failure listener, starts the task and returns once the listener has stored an
     * exception. The AtomicReference carries that exception from the callback to the test thread.
     */
    private static TaskException failure(UserTask task) throws InterruptedException {
        AtomicReference<TaskException> failed = new AtomicReference<>();
        task.addFailedListener((result, ex) -> failed.set(ex));
        task.doRequest(null);
        waitFor(() -> failed.get() != null);
        return failed.get();
    }

    @Test
    public void taskHandsOnTheParsedResultOrTheFailure() throws Exception {
        launch(SplashActivity.class, null);
        // Requests a code so that the logins below have one to match, then reads it back from the
        // server's smsCodes map.
        new UserTask("index.php?r=sys/getsmscode", PHONE, null).doRequest(null);
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        String code = server.smsCodes.get(PHONE);

        // A server refusal reaches the failure listener as error code 1, the iRet the server sent,
        // and its message is also shown as a toast.
        TaskException wrong = failure(new UserTask("index.php?r=user/login", PHONE, code.equals("0000") ? "1111" : "0000"));
        assertEquals(1, wrong.getErrorCode());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        AtomicReference<UserModel> user = new AtomicReference<>();
        new UserTask("index.php?r=user/login", PHONE, code).addFinishedListener(user::set).doRequest(null);
        waitFor(() -> user.get() != null);
        assertEquals(PHONE, user.get().getPhone());
        assertEquals("10000", user.get().getUserId());

        // With the server stopped the call cannot connect, so the task reports -1 and the generic
        // network toast instead of a server message.
        server.stop();
        TaskException network = failure(new UserTask("index.php?r=user/code", PHONE, null));
        assertEquals(-1, network.getErrorCode());
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A 200 OK response with a JSON body is all that convertResponse needs, so no server is
     * involved.
     */
    private static okhttp3.Response reply(String json) {
        return new okhttp3.Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }

    private static class UserCallback extends JsonCallback<LzyResponse<UserModel>> {
        @Override
        public void onSuccess(Response<LzyResponse<UserModel>> response) {
        }
    }

    /**
     * Gives the TaskException's code; if convertResponse returns normally instead, the test fails
     * with an AssertionError.
     */
    private static int failureCode(String json) throws Throwable {
        try {
            new UserCallback().convertResponse(reply(json));
        } catch (TaskException e) {
            return e.getErrorCode();
        }
        throw new AssertionError("no TaskException");
    }

    @Test
    public void jsonCallbackBranches() throws Throwable {
        LzyResponse<UserModel> ok = new UserCallback().convertResponse(reply("{\"iRet\":0,\"sMsg\":\"\",\"data\":{\"phone\":\"138\"}}"));
        assertEquals("138", ok.data.phone);
        assertEquals(3, failureCode("{\"iRet\":3,\"sMsg\":\"bad\"}"));
        // iRet -99999 neither throws nor yields data: convertResponse returns null.
        assertNull(new UserCallback().convertResponse(reply("{\"iRet\":-99999,\"sMsg\":\"\"}")));

        // Codes -105 and -124 throw with their own codes and each sends a broadcast, the -105 one
        // first; the -124 broadcast carries sMsg as its "smsg" extra.
        assertEquals(-105, failureCode("{\"iRet\":-105,\"sMsg\":\"\"}"));
        assertEquals(-124, failureCode("{\"iRet\":-124,\"sMsg\":\"update\"}"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.onething.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION", sent.get(0).getAction());
        assertEquals("com.onething.beautify.MESSAGE_RECEIVED_UPDATE_LINE_ACTION", sent.get(1).getAction());
        assertEquals("update", sent.get(1).getStringExtra("smsg"));

        try {
            new JsonCallback<List<String>>() {
                @Override
                public void onSuccess(Response<List<String>> response) {
                }
            }.convertResponse(reply("[]"));
            fail();
        } catch (TaskException e) {
            assertEquals(-1, e.getErrorCode());
        }
        // With String as the type argument, convertResponse throws IllegalStateException, whose
        // message contains 泛型, the word for generics.
        try {
            new JsonCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            }.convertResponse(reply("\"\""));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("泛型"));
        }
    }
}
