/*
 * AlertDialog made only through its Builder: the builder collects the title, message,
 * cancelability and button listeners, then build creates the dialog on the given activity and
 * applies them all at once. The private constructor makes every instance go through build.
 */
package com.zeus.core.impl.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * SDK的默认提示框：标题、内容、确认按钮，可选的关闭按钮
 */
public class ZeusDefaultDialog extends AlertDialog {

    private ZeusDefaultDialog(Activity activity) {
        super(activity);
        // The activity also becomes the owner, so getOwnerActivity returns it.
        setOwnerActivity(activity);
    }

    public static class Builder {
        private final Activity mActivity;
        private boolean mShowClose;
        /**
         * Cancelable unless told otherwise, so a back press dismisses it by default.
         */
        private boolean mCancelable = true;
        private String mTitle;
        private String mMessage;
        private String mConfirmText;
        private DialogInterface.OnClickListener mConfirmListener;
        private DialogInterface.OnClickListener mCloseListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder isShowClose(boolean showClose) {
            mShowClose = showClose;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            mConfirmText = text;
            mConfirmListener = listener;
            return this;
        }

        public Builder setCloseButtonListener(DialogInterface.OnClickListener listener) {
            mCloseListener = listener;
            return this;
        }

        public ZeusDefaultDialog build() {
            ZeusDefaultDialog dialog = new ZeusDefaultDialog(mActivity);
            dialog.setCancelable(mCancelable);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            // The confirm button is set on every build; the close button is set only when
            // isShowClose(true) was called.
            dialog.setButton(BUTTON_POSITIVE, mConfirmText, mConfirmListener);
            if (mShowClose) {
                // The close button's label is fixed, and setCloseButtonListener alone does not add
                // the button.
                dialog.setButton(BUTTON_NEGATIVE, "关闭", mCloseListener);
            }
            return dialog;
        }
    }
}
