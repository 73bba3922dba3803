// Stand-in for achartengine's line chart: draws the series as lines and points inside the renderer's axis ranges.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class LineChart {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Plot area and axis ranges for the current view size.
    private float left, top, right, bottom;
    private double minX, maxX, minY, maxY;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    private void layout(int width, int height) {
        int[] m = renderer.getMargins();
        top = m[0];
        right = width - m[3];
        bottom = height - m[2];
        computeRanges();
        // The y labels end 4 pixels left of the axis: the plot starts where the widest of them fits whole.
        paint.setTextSize(renderer.getLabelsTextSize());
        float labels = 0;
        for (int i = 0; i < renderer.getYLabels(); i++) {
            labels = Math.max(labels, paint.measureText(format(yLabel(i))));
        }
        left = Math.max(m[1], labels + 4);
    }

    private double yLabel(int i) {
        return minY + i * (maxY - minY) / Math.max(1, renderer.getYLabels() - 1);
    }

    /**
     * No legend, chart title or axis titles are drawn, though the library draws them when the
     * renderer has them set.
     */
    public void draw(Canvas canvas, int width, int height) {
        layout(width, height);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, width, top, paint);
            canvas.drawRect(0, bottom, width, height, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, width, bottom, paint);
        }
        paint.setStrokeWidth(1);
        for (int i = 0; i < renderer.getYLabels(); i++) {
            drawYLabel(canvas, toScreenY(yLabel(i)), format(yLabel(i)));
        }
        int xCount = renderer.getXLabels();
        for (int i = 0; i < xCount; i++) {
            // Ticks split the range evenly; the library picks rounded tick values, so its labels
            // can fall at other positions.
            double v = minX + i * (maxX - minX) / Math.max(1, xCount - 1);
            drawXLabel(canvas, toScreenX(v), format(v));
        }
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            if (label.getKey() >= minX && label.getKey() <= maxX) {
                drawXLabel(canvas, toScreenX(label.getKey()), label.getValue());
            }
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        float pointSize = renderer.getPointSize();
        canvas.save();
        canvas.clipRect(left - pointSize, top - pointSize, right + pointSize, bottom + pointSize);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            // A series without a renderer gets a default one here, where the library's factory
            // would have thrown IllegalArgumentException.
            drawSeries(canvas, dataset.getSeriesAt(i), i < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer(), pointSize);
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r, float pointSize) {
        paint.setColor(r.getColor());
        paint.setStrokeWidth(r.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        Path line = new Path();
        for (int k = 0; k < series.getItemCount(); k++) {
            float x = toScreenX(series.getX(k)), y = toScreenY(series.getY(k));
            if (k == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        canvas.drawPath(line, paint);
        // POINT draws no markers here, while the library draws a small dot at each point.
        if (r.getPointStyle() == PointStyle.POINT) {
            return;
        }
        paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int k = 0; k < series.getItemCount(); k++) {
            float x = toScreenX(series.getX(k)), y = toScreenY(series.getY(k));
            // Every style besides CIRCLE and POINT becomes a triangle here; the library draws X,
            // square and diamond points in their own shapes.
            if (r.getPointStyle() == PointStyle.CIRCLE) {
                canvas.drawCircle(x, y, pointSize, paint);
            } else {
                Path triangle = new Path();
                triangle.moveTo(x, y - pointSize);
                triangle.lineTo(x - pointSize, y + pointSize);
                triangle.lineTo(x + pointSize, y + pointSize);
                triangle.close();
                canvas.drawPath(triangle, paint);
            }
        }
    }

    private void drawYLabel(Canvas canvas, float y, String text) {
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        canvas.drawText(text, left - 4, y + paint.getTextSize() / 3, paint);
    }

    private void drawXLabel(Canvas canvas, float x, String text) {
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        canvas.drawText(text, x, bottom + paint.getTextSize() + 4, paint);
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 10) / 10.0);
    }

    /** Axis ranges: those the renderer sets, else the span of the data. */
    private void computeRanges() {
        double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE, dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                dMinX = Math.min(dMinX, s.getX(k));
                dMaxX = Math.max(dMaxX, s.getX(k));
                dMinY = Math.min(dMinY, s.getY(k));
                dMaxY = Math.max(dMaxY, s.getY(k));
            }
        }
        minX = pick(renderer.getXAxisMin(), dMinX, 0);
        maxX = pick(renderer.getXAxisMax(), dMaxX, 1);
        minY = pick(renderer.getYAxisMin(), dMinY, 0);
        maxY = pick(renderer.getYAxisMax(), dMaxY, 1);
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
    }

    private static double pick(double set, double data, double none) {
        if (!Double.isNaN(set)) return set;
        return Math.abs(data) == Double.MAX_VALUE ? none : data;
    }

    private float toScreenX(double x) {
        return (float) (left + (x - minX) * (right - left) / (maxX - minX));
    }

    private float toScreenY(double y) {
        return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
    }

    /** The point nearest to the screen position within the selectable buffer, or null. */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float sx, float sy, int width, int height) {
        layout(width, height);
        if (right <= left || bottom <= top) {
            return null;
        }
        SeriesSelection best = null;
        double bestDistance = renderer.getSelectableBuffer();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                double d = Math.hypot(toScreenX(s.getX(k)) - sx, toScreenY(s.getY(k)) - sy);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = new SeriesSelection(i, k, s.getY(k));
                }
            }
        }
        return best;
    }

    /** Moves the axis ranges by a drag of dx, dy pixels where panning is on; a move past the pan limits is refused. */
    public boolean pan(float dx, float dy, int width, int height) {
        layout(width, height);
        if (right <= left || bottom <= top) {
            return false;
        }
        double[] limits = renderer.getPanLimits();
        boolean moved = false;
        if (renderer.isPanXEnabled() && dx != 0) {
            double shift = -dx * (maxX - minX) / (right - left);
            if (limits == null || (minX + shift >= limits[0] && maxX + shift <= limits[1])) {
                minX += shift;
                maxX += shift;
                renderer.setXAxisMin(minX);
                renderer.setXAxisMax(maxX);
                moved = true;
            }
        }
        if (renderer.isPanYEnabled() && dy != 0) {
            double shift = dy * (maxY - minY) / (bottom - top);
            if (limits == null || (minY + shift >= limits[2] && maxY + shift <= limits[3])) {
                minY += shift;
                maxY += shift;
                renderer.setYAxisMin(minY);
                renderer.setYAxisMax(maxY);
                moved = true;
            }
        }
        return moved;
    }
}
