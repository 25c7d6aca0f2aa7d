/*
 * Tests the history screen against the test server's sample codes: the list, copying, the banner
 * image and its link, the empty state, reloading after a failed load, and the menu. Each test
 * signs in first and waits for the first load to end.
 */
package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.evvotix.crazycode.activity.HistoryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HistoryTest extends BackendTestBase {

    /**
     * A stopped refresh spinner marks the end of the first load, whichever way it ended.
     */
    private HistoryActivity loaded(String phone) throws Exception {
        login(phone);
        HistoryActivity history = launch(HistoryActivity.class, null);
        SwipeRefreshLayout refresh = history.findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        return history;
    }

    @Test
    public void historyListsCodesCopiesOneAndOpensTheBanner() throws Exception {
        HistoryActivity history = loaded(PHONE);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The sample data holds two codes for this phone.
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed size before its rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(1);
        assertEquals("银行转账确认", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2026-12-17 14:05", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // Copy should put the row's code on the clipboard and show the success toast.
        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("175038", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        ImageView banner = history.findViewById(R.id.source);
        // The banner image loads asynchronously, so the test waits until it has a drawable.
        waitFor(() -> banner.getDrawable() != null);
        Point screen = new Point();
        history.getWindowManager().getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x, banner.getLayoutParams().width);
        // The width follows the real screen width and the height keeps the image's ratio: a 750 by
        // 300 image on a 1080 pixel screen gives 300 * 1080 / 750 = 432, and multiplying before
        // dividing keeps integer precision.
        int height = banner.getDrawable().getIntrinsicHeight() * screen.x / banner.getDrawable().getIntrinsicWidth();
        assertEquals(height, banner.getLayoutParams().height);
        banner.performClick();
        Intent open = next(history);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://campaign.example/today.htm", open.getDataString());
        history.findViewById(R.id.back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void noCodesShowsEmptyAndTheFallbackLink() throws Exception {
        // A phone that has no codes in the sample data.
        HistoryActivity history = loaded("13900000000");
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
        // The adapter is never set when there are no codes.
        assertNull(((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter());
        history.findViewById(R.id.source).performClick();
        // Without codes, the banner click falls back to a fixed link.
        assertEquals("https://campaign.example/dreamdetail.htm?id=10000000", next(history).getDataString());
    }

    @Test
    public void failedLoadShowsNetErrorAndReloadRetries() throws Exception {
        HistoryActivity history = loaded(PHONE);
        View netError = history.findViewById(R.id.net_error);
        View reload = history.findViewById(R.id.reload);
        server.stop();
        SwipeRefreshLayout refresh = history.findViewById(R.id.refresh);
        // Calls the listener that SwipeRefreshLayout keeps in its mListener field, since no swipe
        // gesture is simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> netError.getVisibility() == View.VISIBLE);
        // A failed load must still stop the spinner.
        assertFalse(refresh.isRefreshing());

        reload.performClick();
        // Reload is disabled while the retry runs and enabled again when it ends, here with the
        // error view again since the server is down.
        assertFalse(reload.isEnabled());
        assertTrue(refresh.isRefreshing());
        waitFor(reload::isEnabled);
        assertEquals(View.VISIBLE, netError.getVisibility());
    }

    @Test
    public void menuCancelsOrLogsOut() throws Exception {
        HistoryActivity history = loaded(PHONE);
        history.findViewById(R.id.memu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(menu.isShowing());

        history.findViewById(R.id.memu).performClick();
        menu.getContentView().findViewById(R.id.exit).performClick();
        // Exit opens the splash screen, finishes history and clears the stored session id.
        assertEquals(SplashActivity.class.getName(), awaitNext(history).getComponent().getClassName());
        assertTrue(history.isFinishing());
        assertEquals("", RuntimeContext.getSharedPreferences().getString("string_session_id", ""));
    }
}
