package app.dictionary;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;


/**
 * Starts dragging the holder's row through helper.touchHelper on ACTION_DOWN; other actions are
 * ignored.
 */
public final class DragStartListener implements View.OnTouchListener {
  public final DictionaryAdapter2 helper;
  public final CheckedItemHolder holder;

  public DragStartListener(DictionaryAdapter2 helper,
    CheckedItemHolder holder) {
    this.helper = helper;
    this.holder = holder;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    DictionaryAdapter2 helper = this.helper;
    if (event.getActionMasked() ==
      MotionEvent.ACTION_DOWN) {
      // Dragging starts only when the converted flags have a bit under 0xFF0000; otherwise the
      // error is logged and nothing starts.
        // The holder must belong to the RecyclerView this touch helper controls.
      helper.touchHelper.startDrag(holder);
    }
    return false;
  }

}
