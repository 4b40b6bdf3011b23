/*
 * Once the dialog is shown, replaces its OK button's click listener with one bound to the
 * fragment. This is why the builder gives OK a null listener.
 */
package app.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.ui.ViewClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;
  public final DictionaryDialogFragment fragment;

  public DialogShowListener(DictionaryDialogFragment fragment,
    AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    // getButton only returns the button after the dialog is shown. A listener set directly on the
    // button also stops AlertDialog from closing itself on OK.
    this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
      new ViewClickListener(5, fragment));
  }
}
