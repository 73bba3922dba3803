// Stand-in for achartengine's selected point: which series, which point, and its value.
package org.achartengine.model;

public class SeriesSelection {
    private final int seriesIndex;
    private final int pointIndex;
    private final double value;

    public SeriesSelection(int seriesIndex, int pointIndex, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.value = value;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}
