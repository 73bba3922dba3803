// Stand-in for achartengine's point markers.
package org.achartengine.chart;

public enum PointStyle {
    POINT, CIRCLE, TRIANGLE
}
