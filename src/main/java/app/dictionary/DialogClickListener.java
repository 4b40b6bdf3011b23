/*
 * Dialog button handler used by two dialogs. Action 0 clears focus from DictionaryDialogFragment's
 * name field. Any other action moves a RangePickerView to the clicked item and dismisses the
 * dialog.
 */
package app.dictionary;

import android.content.DialogInterface;

import com.priretec.view.RangePickerView;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int action;  // 0 = cancel, otherwise a range picker choice
  public final Object target;

  public DialogClickListener(int action, Object target) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Object target = this.target;
    int action = this.action;
    switch (action) {
      case 0:
        ((DictionaryDialogFragment) target).nameEdit.clearFocus();
        break;
      default:
        ((RangePickerView) target).setCurrentPosition(which);
        // Only the picker path dismisses here, because AlertDialog's own buttons already close the
        // dialog after a click.
        dialog.dismiss();
    }
  }
}
