/*
 * Tests XDialog in both its forms and NormalDialogFragment. Each test gets its own AppActivity
 * from the field initializer and records listener arguments in events in call order. Shown dialogs
 * are reached through ShadowAlertDialog or XDialog's own view, and the looper is idled after each
 * action so that showing and dismissing have taken effect.
 */
package com.fenvabex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class XDialogTest {

    private final Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    private final List<Object> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeDialogHandsTheListenerTheDialogAndTheButton() {
        // The built-in dialog with no custom view; the positive button has no listener.
        XDialog dialog = XDialog.newBuilder(activity).setTitle("提示").setMessage("是否退出游戏？")
                .setPositiveButton(R.string.ok_button_text, null)
                .setNegativeButton("取消", (d, which) -> events.addAll(List.of(d, which)))
                .show();
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The listener gets the XDialog itself, not the AlertDialog, along with BUTTON_NEGATIVE,
        // and the tap closes the dialog.
        assertEquals(List.of(dialog, DialogInterface.BUTTON_NEGATIVE), events);
        assertTrue(!shown.isShowing());
    }

    @Test
    public void customLayoutIsBoundAndCancelAndDismissAreReported() {
        // A custom layout whose dialog_message and dialog_positive views stand in for the built-in
        // message and button.
        XDialog dialog = XDialog.newBuilder(activity).setDialogView(R.layout.game_api_dialog_common)
                .setMessage("是否退出游戏？").setPositiveButton("退出", (d, which) -> events.add(which))
                .setOnBindViewListener(view -> events.add("bind"))
                .setOnCancelListener(d -> events.add("cancel"))
                .setOnDismissListener(d -> events.add(d))
                .show();
        idle();
        View view = dialog.getView();
        assertEquals("是否退出游戏？", ((TextView) view.findViewById(R.id.dialog_message)).getText().toString());
        view.findViewById(R.id.dialog_positive).performClick();
        dialog.getDialog().cancel();
        idle();
        // Order matters: binding first, then the button with BUTTON_POSITIVE, then cancel, then
        // dismiss carrying the XDialog.
        assertEquals(List.of("bind", DialogInterface.BUTTON_POSITIVE, "cancel", dialog), events);
    }

    @Test
    public void normalDialogShowsTheButtonsItIsGiven() {
        NormalDialogFragment.showDialog(activity, "权限被拒绝", "请在设置中打开录音权限");
        idle();
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在设置中打开录音权限", shadowOf(plain).getMessage().toString());
        // Given no button text, the positive button is hidden.
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        NormalDialogFragment.showDialog(activity, "权限被拒绝", "请在设置中打开录音权限", "确定", null);
        idle();
        AlertDialog withButton = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, withButton.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, withButton.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        withButton.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the tapped dialog closes; the first one is still showing.
        assertTrue(!withButton.isShowing() && plain.isShowing());
    }
}
