package com.fenvabex.dialog;

import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_FAILURE;
import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_START;
import static com.fenvabex.dialog.GiftCodeDialogFragment.STATUS_VERIFY_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenvabex.AppActivity;
import com.fenvabex.Await;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.view.GiftCodeInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GiftCodeDialogFragmentTest {

    /**
     * Status callbacks in the order they arrived; confirm clears the list after each check.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Created on the first open and reused, so reopening uses the same fragment manager.
     */
    private Activity activity;

    private View open() {
        if (activity == null) {
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        }
        // Shows the fragment under the tag gift_code, which the lookups below rely on.
        GiftCodeDialogFragment.show(activity.getFragmentManager(), statuses::add);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag("gift_code").getView();
    }

    /** Types into whichever box has the focus, as a keyboard does. */
    private static void type(View dialog, String digits) {
        GiftCodeInputView input = dialog.findViewById(R.id.cus_input);
        // Appends to whichever box holds the focus, one character at a time.
        for (char digit : digits.toCharArray()) {
            ((EditText) input.findFocus()).append(String.valueOf(digit));
        }
    }

    /** Confirms and waits for the server's answer; returns the result dialog. */
    private AlertDialog confirm(View dialog, Integer... expected) {
        dialog.findViewById(R.id.bt_confirm).performClick();
        // The answer arrives off the main thread, so Await waits until exactly as many statuses
        // have come as were expected.
        Await.until(() -> statuses.size() == expected.length);
        assertEquals(List.of(expected), statuses);
        statuses.clear();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertResult(AlertDialog result, int title, int message) {
        assertEquals(result.getContext().getString(title), shadowOf(result).getTitle().toString());
        assertEquals(result.getContext().getString(message), shadowOf(result).getMessage().toString());
        // Tapping OK and idling closes the result dialog before the next step.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aValidCodeIsRedeemedOnceAndSuccessClosesTheDialog() {
        View dialog = open();
        type(dialog, "260101");
        // 260101 succeeds the first time, and success removes the fragment.
        AlertDialog result = confirm(dialog, STATUS_VERIFY_START, STATUS_VERIFY_SUCCESS);
        assertResult(result, R.string.game_api_gift_code_verify_success, R.string.game_api_unlock_game_content);
        assertNull(activity.getFragmentManager().findFragmentByTag("gift_code"));

        dialog = open();
        type(dialog, "260101");
        // The same code a second time is reported as already used, and the dialog stays open.
        assertResult(confirm(dialog, STATUS_VERIFY_START, STATUS_VERIFY_FAILURE),
                R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_already_used);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("gift_code"));
    }

    @Test
    public void closingWhileTheRequestIsPendingStillReportsTheResult() {
        View dialog = open();
        type(dialog, "260102");
        dialog.findViewById(R.id.bt_confirm).performClick();
        // Closes the dialog before the answer arrives; the callback must still get both START and
        // SUCCESS.
        dialog.findViewById(R.id.bt_close).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Await.until(() -> statuses.size() == 2);
        assertEquals(List.of(STATUS_VERIFY_START, STATUS_VERIFY_SUCCESS), statuses);
    }

    @Test
    public void partialInvalidAndUnreachableCodesFailAndTheDialogStays() {
        View dialog = open();
        type(dialog, "2601");
        // Four digits are rejected locally with a toast, before any request, so no status is
        // reported.
        dialog.findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.game_api_redeem_code_illegal), ShadowToast.getTextOfLatestToast());
        assertTrue(statuses.isEmpty());

        // Appending 99 to 2601 gives 260199, a full code the server does not know.
        type(dialog, "99");
        assertResult(confirm(dialog, STATUS_VERIFY_START, STATUS_VERIFY_FAILURE),
                R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_invalid);

        // From here on, every request fails with an IOException, so the same 260199 confirmed
        // again gives the request-error result.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }));
        assertResult(confirm(dialog, STATUS_VERIFY_START, STATUS_VERIFY_FAILURE),
                R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_request_error);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("gift_code"));
    }
}
