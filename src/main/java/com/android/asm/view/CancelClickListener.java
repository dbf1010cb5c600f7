/*
 * Click handler for the dialog's cancel button. It sends the click to the dialog's listener as a
 * rejection, if a listener is set.
 */
package com.android.asm.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final UpdateDialogView dialog;

    CancelClickListener(UpdateDialogView d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null)
            dialog.listener.onReject();
    }
}
