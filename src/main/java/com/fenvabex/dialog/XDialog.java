/*
 * A DialogFragment configured through its nested Builder, which fills an
 * XDialogController.DialogParams and hands it over on create() or show(). When customViewResId is
 * positive, the fragment inflates that layout and fills whichever of the ids dialog_title,
 * dialog_message, dialog_positive and dialog_negative the layout contains, then calls the bind
 * listener. Otherwise it builds a platform AlertDialog from the same params. Cancel and dismiss
 * events are forwarded to the listeners stored in the params. onCreate and the view callbacks read
 * dialogParams, so instances come from the Builder rather than the bare constructor.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

@SuppressWarnings("unused")
public class XDialog extends DialogFragment implements XDialogInterface {

    /**
     * The same object the Builder filled, assigned by reference. Setter calls made on that Builder
     * after create() therefore also change this dialog.
     */
    private XDialogController.DialogParams dialogParams;

    public static Builder newBuilder(Activity context) {
        return new Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel flag is applied in onCreate, before either dialog path is built.
        setCancelable(dialogParams.mCancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A positive layout id selects the custom-view path: the base dialog plus the view from
        // onCreateView. Zero or a negative id means no layout was set, and the AlertDialog path is
        // used.
        if (dialogParams.customViewResId > 0){
            return super.onCreateDialog(savedInstanceState);
        } else {
            return createNativeDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (dialogParams.customViewResId > 0) {
            // Inflated without attaching to the container; the DialogFragment places it in the
            // dialog itself.
            return inflater.inflate(dialogParams.customViewResId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            bindDefaultView(view);
            // The bind listener runs after the default views are filled, so it can override texts
            // or click handlers set by bindDefaultView.
            if (dialogParams.mOnBindViewListener != null) {
                dialogParams.mOnBindViewListener.onBindView(view);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window is unfocusable from here until onStart. There, the flag is cleared only
            // after hideWindowNavigationBar has run, so the window cannot take focus before the
            // bar is hidden.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            GameUtils.hideWindowNavigationBar(window);
            // Clearing the flag lets the dialog take focus and key input again. It must stay after
            // the navigation-bar call above.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogParams.mOnCancelListener != null) {
            // The listener receives this fragment, not the framework DialogInterface passed in.
            dialogParams.mOnCancelListener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogParams.mOnDismissListener != null) {
            // As with cancel, the fragment itself is handed on, and only after the base class has
            // handled the dismissal.
            dialogParams.mOnDismissListener.onDismiss(this);
        }
    }

    private void bindDefaultView(View view) {
        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView messageView = view.findViewById(R.id.dialog_message);

        TextView positiveButton = view.findViewById(R.id.dialog_positive);
        TextView negativeButton = view.findViewById(R.id.dialog_negative);

        // Each view is written only when it exists in the custom layout and its text is non-empty.
        // A layout may omit any of the four ids, and unset texts leave the layout's own text in
        // place.
        if (titleView != null && !TextUtils.isEmpty(dialogParams.mTitle)) {
            titleView.setText(dialogParams.mTitle);
        }

        if (messageView != null && !TextUtils.isEmpty(dialogParams.mMessage)) {
            messageView.setText(dialogParams.mMessage);
        }

        if (positiveButton != null && !TextUtils.isEmpty(dialogParams.mPositiveButtonText)) {
            positiveButton.setText(dialogParams.mPositiveButtonText);
            // The click only forwards to the listener. Nothing here dismisses the dialog, unlike
            // the AlertDialog path.
            positiveButton.setOnClickListener(v -> {
                if (dialogParams.mPositiveButtonListener != null) {
                    dialogParams.mPositiveButtonListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }

        if (negativeButton != null && !TextUtils.isEmpty(dialogParams.mNegativeButtonText)) {
            negativeButton.setText(dialogParams.mNegativeButtonText);
            negativeButton.setOnClickListener(v -> {
                if (dialogParams.mNegativeButtonListener != null) {
                    dialogParams.mNegativeButtonListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
    }

    private Dialog createNativeDialog() {
        // The activity stored in the params is used as the context. Null button texts are still
        // passed to the builder; AlertDialog shows no button for null or empty text, so an unset
        // button simply doesn't appear.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogParams.mContext);
        builder.setTitle(dialogParams.mTitle);
        builder.setMessage(dialogParams.mMessage);
        // AlertDialog dismisses itself after this handler runs. which is the platform constant,
        // here DialogInterface.BUTTON_POSITIVE.
        builder.setPositiveButton(dialogParams.mPositiveButtonText, (dialog, which) -> {
            if (dialogParams.mPositiveButtonListener != null) {
                dialogParams.mPositiveButtonListener.onClick(this, which);
            }
        });

        builder.setNegativeButton(dialogParams.mNegativeButtonText, (dialog, which) -> {
            if (dialogParams.mNegativeButtonListener != null) {
                dialogParams.mNegativeButtonListener.onClick(this, which);
            }
        });

        builder.setNeutralButton(dialogParams.mNeutralButtonText, (dialog, which) -> {
            if (dialogParams.mNeutralButtonListener != null) {
                dialogParams.mNeutralButtonListener.onClick(this, which);
            }
        });

        return builder.create();
    }

    private void setDialogParams(XDialogController.DialogParams dialogParams) {
        this.dialogParams = dialogParams;
    }

    public static class Builder {

        private XDialogController.DialogParams dialogParams;

        public Builder(Activity context) {
            dialogParams = new XDialogController.DialogParams(context);
            // This default tag is used by show() when setDialogTag is never called.
            dialogParams.tag = "dialogTag";
        }

        public Builder setDialogTag(String tag) {
            dialogParams.tag = tag;
            return this;
        }

        public Builder setDialogView(int viewId) {
            dialogParams.customViewResId = viewId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialogParams.mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            dialogParams.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            dialogParams.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mPositiveButtonText = txt;
            dialogParams.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, XDialogInterface.OnClickListener listener) {
            // The resource is resolved right away through the params' activity, so the text is
            // fixed when the Builder call is made.
            dialogParams.mPositiveButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mNegativeButtonText = txt;
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final XDialogInterface.OnClickListener listener) {
            dialogParams.mNegativeButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence txt, XDialogInterface.OnClickListener listener) {
            dialogParams.mNeutralButtonText = txt;
            dialogParams.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, XDialogInterface.OnClickListener listener) {
            dialogParams.mNeutralButtonText = dialogParams.mContext.getText(textId);
            dialogParams.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setOnBindViewListener(XDialogInterface.OnBindViewListener listener) {
            dialogParams.mOnBindViewListener = listener;
            return this;
        }

        public Builder setOnCancelListener(XDialogInterface.OnCancelListener listener) {
            dialogParams.mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(XDialogInterface.OnDismissListener listener) {
            dialogParams.mOnDismissListener = listener;
            return this;
        }

        public XDialog create() {
            // create() only attaches the params and shows nothing. The caller must show the result
            // with a fragment manager, or call show() instead.
            XDialog dialog = new XDialog();
            dialog.setDialogParams(dialogParams);
            return dialog;
        }

        public XDialog show() {
            XDialog dialog = create();
            // Uses the fragment manager and tag held in the params. The instance that was added is
            // returned, so the caller can dismiss it later.
            dialog.show(dialogParams.fragmentManager, dialogParams.tag);
            return dialog;
        }
    }

}
