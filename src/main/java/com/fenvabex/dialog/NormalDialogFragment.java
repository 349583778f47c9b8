/*
 * Displays a simple non-cancelable alert built from strings passed through the fragment's
 * arguments Bundle. showDialog packs the title, content and optional button labels under fixed
 * keys, and onCreateDialog reads them back into an AlertDialog. The buttons get null listeners, so
 * tapping either one just closes the dialog.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class NormalDialogFragment extends BaseDialogFragment {

    /**
     * show a normal dialog to view.
     */
    public static void showDialog(Activity activity, String title, String content) {
        // Passing null for both labels produces a dialog with no buttons.
        showDialog(activity, title, content, null, null);
    }


    /**
     * show a normal dialog to view.
     */
    public static void showDialog(Activity activity, String title, String content, String pButtonTxt, String nButtonTxt) {
        NormalDialogFragment normalDialogFragment = new NormalDialogFragment();

        // The values travel in the arguments Bundle, which the framework restores when the
        // fragment is re-created, rather than in fields.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("pButtonTxt", pButtonTxt);
        bundle.putString("nButtonTxt", nButtonTxt);

        normalDialogFragment.setArguments(bundle);
        normalDialogFragment.show(activity.getFragmentManager(), "normal-dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(arguments.getString("title"));
            builder.setMessage(arguments.getString("content"));

            String pButtonTxt = arguments.getString("pButtonTxt");
            // Each button is added only when its label is non-null.
            if (pButtonTxt != null) {
                builder.setPositiveButton(pButtonTxt, null);
            }

            String nButtonTxt = arguments.getString("nButtonTxt");
            if (nButtonTxt != null) {
                builder.setNegativeButton(nButtonTxt, null);
            }

            return builder.create();
        }
        // Without arguments, the base class's default dialog is returned.
        return super.onCreateDialog(savedInstanceState);
    }

}
