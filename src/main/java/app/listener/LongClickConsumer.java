/*
 * Claims every long press as handled, so no default long-press action follows.
 */
package app.listener;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
