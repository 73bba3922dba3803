// Stand-in for achartengine's XY series: a list of points kept in x order (the title is not kept).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        int index = points.size();
        while (index > 0 && points.get(index - 1)[0] > x) {
            index--;
        }
        points.add(index, new double[] {x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
