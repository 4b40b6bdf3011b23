package app.dictionary;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;


/**
 * Starts dragging the holder's row through adapter.touchHelper on ACTION_DOWN; other actions are
 * ignored.
 */
public final class DragStartListener implements View.OnTouchListener {
  public final DictionaryListAdapter adapter;
  public final CheckedItemHolder holder;

  public DragStartListener(DictionaryListAdapter adapter,
    CheckedItemHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    DictionaryListAdapter adapter = this.adapter;
    if (event.getActionMasked() ==
      MotionEvent.ACTION_DOWN) {
      // Dragging starts only when the converted flags have a bit under 0xFF0000; otherwise the
      // error is logged and nothing starts.
        // The holder must belong to the RecyclerView this touch helper controls.
      adapter.touchHelper.startDrag(holder);
    }
    return false;
  }

}
