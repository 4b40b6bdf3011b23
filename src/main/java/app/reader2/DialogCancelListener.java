/*
 * Cancel listener for the cancelable search progress dialog. onCancel only touches its owning
 * SearchTask and changes no state.
 */
package app.reader2;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final SearchTask owner;

    public DialogCancelListener(SearchTask owner) {
        this.owner = owner;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        owner.getClass();
    }
}
