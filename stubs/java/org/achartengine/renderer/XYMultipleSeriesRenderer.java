// Stand-in for achartengine's chart renderer: axis ranges, labels, grid, margins and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private double[] panLimits;
    private boolean panX = true, panY = true;
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private float labelsTextSize = 10;
    private int xLabels = 5, yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private boolean showGrid;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int axesColor = Color.LTGRAY;
    private float pointSize = 3;
    private int selectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public double getXAxisMin() { return xMin; }
    public void setXAxisMin(double min) { xMin = min; }
    public double getXAxisMax() { return xMax; }
    public void setXAxisMax(double max) { xMax = max; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMin(double min) { yMin = min; }
    public double getYAxisMax() { return yMax; }
    public void setYAxisMax(double max) { yMax = max; }

    /** {minX, maxX, minY, maxY}: how far panning may move the axis ranges. */
    public double[] getPanLimits() { return panLimits; }
    public void setPanLimits(double[] limits) { panLimits = limits; }
    public boolean isPanXEnabled() { return panX; }
    public boolean isPanYEnabled() { return panY; }
    public void setPanEnabled(boolean enabledX, boolean enabledY) { panX = enabledX; panY = enabledY; }

    /** {top, left, bottom, right} in pixels. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }

    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    /** Number of numeric x labels; 0 shows only the text labels. */
    public int getXLabels() { return xLabels; }
    public void setXLabels(int count) { xLabels = count; }
    public int getYLabels() { return yLabels; }
    public void setYLabels(int count) { yLabels = count; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getYLabelsColor() { return yLabelsColor; }
    /** The stand-in has a single y scale, so scale is not used. */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }

    public boolean isShowGrid() { return showGrid; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { axesColor = color; }
    public float getPointSize() { return pointSize; }
    public void setPointSize(float size) { pointSize = size; }
    /** Distance in pixels within which a touch selects a point. */
    public int getSelectableBuffer() { return selectableBuffer; }
    public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }

    // The stand-in draws no titles, legend or zoom buttons and does not zoom or track clicks, so
    // these settings are accepted and not used.
    public void setAxisTitleTextSize(float size) { }
    public void setChartTitleTextSize(float size) { }
    public void setLegendTextSize(float size) { }
    public void setFitLegend(boolean fit) { }
    public void setZoomButtonsVisible(boolean visible) { }
    public void setZoomEnabled(boolean enabledX, boolean enabledY) { }
    public void setClickEnabled(boolean enabled) { }
}
