// Stand-in for achartengine's chart view: draws its chart, pans on drags and reports the point nearest the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    private final LineChart chart;
    private float touchX = Float.NaN, touchY = Float.NaN;
    private float dragX, dragY;

    public GraphicalView(Context context, LineChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
    }

    public void repaint() {
        postInvalidate();
    }

    /** Recorded before any touch listener runs, so the listener can ask for the touched point. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only drags pan here; the library's view also zooms on pinch gestures when the renderer
     * allows zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && chart.pan(event.getX() - dragX, event.getY() - dragY, getWidth(), getHeight())) {
            invalidate();
        }
        dragX = event.getX();
        dragY = event.getY();
        super.onTouchEvent(event);
        return true;
    }

    public SeriesSelection getCurrentSeriesAndPoint() {
        if (Float.isNaN(touchX)) {
            return null;
        }
        return chart.getSeriesAndPointForScreenCoordinate(touchX, touchY, getWidth(), getHeight());
    }
}
