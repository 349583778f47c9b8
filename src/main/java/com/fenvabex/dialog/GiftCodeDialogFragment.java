/*
 * Shows a non-cancelable, frameless dialog where the player enters a gift code and sends it for
 * verification. The input view's completion callback stores the text in content, and the confirm
 * button reads it in verifyGiftCode. verifyGiftCode posts the code and a version parameter through
 * HttpUtils. The optional listener hears STATUS_VERIFY_START, then SUCCESS or FAILURE. Result
 * dialogs come from showResultDialog; of these, only the success dialog closes this fragment when
 * OK is tapped, so after a failed attempt the input stays open for another try.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvabex.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.view.GiftCodeInputView;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeDialogFragment extends BaseDialogFragment {

    // verify status.
    public static final int STATUS_VERIFY_START = 1;
    /**
     * Exactly one of SUCCESS or FAILURE follows each START. onSuccess returns early on success and
     * otherwise falls through to FAILURE, and onFailure always sends FAILURE.
     */
    public static final int STATUS_VERIFY_SUCCESS = 2;
    public static final int STATUS_VERIFY_FAILURE = 3;
    private static final String TAG = "GiftCodeDialogFragment";
    private OnStatusChangeListener onStatusChangeListener;
    /**
     * Stays null until the input view first reports completion. Until then, confirm shows the
     * illegal-code toast instead of sending a request.
     */
    private String content;

    /**
     * show gift code input dialog.
     */
    public static void show(FragmentManager manager, OnStatusChangeListener onStatusChangeListener) {
        GiftCodeDialogFragment dialog = new GiftCodeDialogFragment();
        // The listener is held in a field of this instance rather than in the arguments Bundle.
        dialog.setOnStatusChangeListener(onStatusChangeListener);
        dialog.show(manager, "gift_code");
    }

    /**
     * set status change listener.
     */
    private void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.onStatusChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close it. Only bt_close or OK on the success result
        // dialog dismisses it.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.game_api_dialog_gift_code, container, false);
        contentView.findViewById(R.id.bt_close).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.bt_confirm).setOnClickListener(v -> verifyGiftCode());
        ((GiftCodeInputView) contentView.findViewById(R.id.cus_input)).setOnCompleteListener(content -> GiftCodeDialogFragment.this.content = content);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is fixed at 306 by 200 dp, handed to ConvertUtils.dip2px before being set
            // on the layout params.
            lp.width = ConvertUtils.dip2px(getActivity(), 306);
            lp.height = ConvertUtils.dip2px(getActivity(), 200);
            window.setAttributes(lp);
        }
    }

    private void verifyGiftCode() {
        // TextUtils.isEmpty covers both null and "", so no request is made until a code has been
        // reported.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.game_api_redeem_code_illegal), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "gift code is " + content);
        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addUrlParams("version", "1.0")
                .addUrlParams("code", content)
                .build();
        if (onStatusChangeListener != null)
            onStatusChangeListener.onStatusChange(STATUS_VERIFY_START);
        HttpUtils.getInstance().post("", "https://redeem.gamestudio.example/api/codes", httpRequest, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body must be JSON with an integer status field. 1 means accepted, 2
                    // already used, and any other number invalid. A non-JSON body or a missing
                    // field throws JSONException.
                    int status = new JSONObject(result).getInt("status");

                    if (status == 1) {
                        showResultDialog(R.string.game_api_gift_code_verify_success, R.string.game_api_unlock_game_content);
                        if (onStatusChangeListener != null)
                            onStatusChangeListener.onStatusChange(STATUS_VERIFY_SUCCESS);
                        // This return skips the FAILURE notification below. Every other path
                        // through onSuccess reaches it, including the JSONException path, which
                        // shows no result dialog.
                        return;
                    } else if (status == 2) {
                        showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_already_used);
                    } else {
                        showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_invalid);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "gift code verify failure. result error (" + result + ")");
                }
                if (onStatusChangeListener != null)
                    onStatusChangeListener.onStatusChange(STATUS_VERIFY_FAILURE);
            }
            @Override
            public void onFailure(Throwable error) {
                // Transport or network errors arrive here instead of in onSuccess. The listener
                // hears FAILURE before the request-error dialog is built.
                Log.e(TAG, "gift code verify failure.");
                if (onStatusChangeListener != null)
                    onStatusChangeListener.onStatusChange(STATUS_VERIFY_FAILURE);
                showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_request_error);
            }
        });
    }

    private void showResultDialog(int title, int msg) {
        // Success is detected by comparing the title resource id. Only a call passing
        // game_api_gift_code_verify_success as the title makes OK dismiss the fragment.
        boolean isSuccess = title == R.string.game_api_gift_code_verify_success;
        // A response that arrives after the dialog was closed has no activity to show it on.
        if (getActivity() == null) return;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.game_api_ok, (dialog1, which) -> {
                    if (isSuccess)
                        GiftCodeDialogFragment.this.dismiss();
                }).show();
        // Runs after show(), so the result dialog's window exists and its navigation bar can be
        // hidden too.
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

}
