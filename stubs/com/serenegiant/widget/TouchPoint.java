// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
package com.serenegiant.widget;

/**
 * One analysis point, in 0..1 of the thermal view, numbered in the order the view draws them.
 */
public class TouchPoint {
    public float x, y;
    public int numOfPoint;
}
