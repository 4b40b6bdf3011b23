/*
 * Pinch-zoom handler that scales a DocumentView's WebView. Each gesture restarts from the view's
 * scale field, and long clicks stay off until the gesture ends.
 */
package app.listener;

import android.view.ScaleGestureDetector;

import com.priretec.view.DocumentView;

public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final DocumentView view;
    public float currentScale;

    public ZoomListener(DocumentView view) {
        this.view = view;
        this.currentScale = view.scale;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        currentScale *= detector.getScaleFactor();
        // Only a lower bound of 0.5 applies. For example, 1.0 times a factor of 1.2 gives 1.2,
        // which is sent as an initial scale of 120 percent.
        if (currentScale < 0.5f) currentScale = 0.5f;

        view.webView.setInitialScale((int) (currentScale * 100));

        view.webView.setSelected(false);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        currentScale = view.scale;
        view.webView.setLongClickable(false);
        // LongClickConsumer swallows long presses made while pinching; onScaleEnd removes it
        // again.
        view.webView.setOnLongClickListener(new LongClickConsumer());
        return super.onScaleBegin(detector);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        view.webView.setLongClickable(true);
        view.webView.setOnLongClickListener(null);
        super.onScaleEnd(detector);
    }
}
