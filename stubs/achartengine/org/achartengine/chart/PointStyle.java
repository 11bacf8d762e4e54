/*
 * Stand-in for org.achartengine (not served by any registry here): only the members the app
 * calls. Point shapes of a scatter series.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
