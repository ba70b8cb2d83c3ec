package com.soldario.aiCharts.Enums;

/**
 * Coordinate system a chart type needs. An area takes it from its primary series.
 */
public enum CoordinateSystem {
    /** no axes: the series fill the series bounds by themselves */
    None,
    /** x and y axes at right angles */
    Cartesian,
    /** x is the angle, y the radius */
    Polar;
}
