/*
 * Dialog in the custom dialog style that keeps the BaseDialogFragment it was built for.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.priretec.constitution.R;

public final class FragmentDialog extends Dialog {
    public final BaseDialogFragment fragment;

    public FragmentDialog(final BaseDialogFragment aFragment, final Context aContext) {
        super(aContext, R.style.CustomStyle_Dialog);

        fragment = aFragment;
    }

    @Override
    public final void onBackPressed() {
        // Throws NullPointerException if the fragment is null, before the back press closes the
        // dialog.
        fragment.getClass();
        super.onBackPressed();
    }
}
