/*
 * Click listener that ignores every click, used to disarm the hidden close button.
 */
package app.dialog;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
