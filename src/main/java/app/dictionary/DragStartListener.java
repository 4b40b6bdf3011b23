package app.dictionary;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import app.list.DragCallback;
import app.list.DragHelper;
import app.list.ListViewHolder;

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
      DragHelper touchHelper = helper.touchHelper;
      View recyclerView = touchHelper.recyclerView;
      String error;
      // Dragging starts only when the converted flags have a bit under 0xFF0000; otherwise the
      // error is logged and nothing starts.
      boolean b = (DragCallback.convertToAbsoluteDirection(196611,
        recyclerView.getLayoutDirection()) & 0xFF0000) != 0;
      if (!b)
        error = "Start drag has been called but dragging is not enabled";
      else {
        ListViewHolder home = holder;
        // The holder must belong to the RecyclerView this touch helper controls.
        if (home.itemView.getParent() == touchHelper.recyclerView) {
          VelocityTracker tracker = touchHelper.velocityTracker;
          // The old tracker is recycled before a new one is obtained, and the offsets are zeroed
          // so the drag starts from rest.
          if (tracker != null)
            tracker.recycle();
          touchHelper.velocityTracker = VelocityTracker.obtain();
          touchHelper.dy = 0;
          touchHelper.dx = 0;
          touchHelper.select(home, 2);
          // Always false, so the touch is not consumed and the view still receives it.
          return false;
        } else
          error = "Start drag has been called with a view holder which is not a" +
        " " + "child of the RecyclerView which is controlled by this" +
        " " + "ItemTouchHelper.";
      }
      Log.e("ItemTouchHelper", error);
    }
    return false;
  }

}
