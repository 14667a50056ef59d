/*
 * Implements ArrowShape by drawing the arrow for every side with the same three lineTo calls. The
 * side only affects which points the caller passes in.
 */
package com.baidu.hi.widget.showcase.arrow;

import android.graphics.Path;

/**
 * A sharp triangular arrow: straight lines to the base corner, the tip and the other corner,
 * the same on every side.
 */
public class ArrowPainter implements ArrowShape {

    /**
     * Adds three straight segments from the path's current point, so the outline must already have
     * reached the arrow. On an empty Android Path the first segment would start at (0,0).
     */
    private static void triangle(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY) {
        path.lineTo(startX, startY);
        path.lineTo(tipX, tipY);
        // Leaves the path at the second base corner, where the caller carries on with the outline.
        path.lineTo(endX, endY);
    }

    @Override
    public void addTopArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY) {
        triangle(path, startX, startY, tipX, tipY, endX, endY);
    }

    @Override
    public void addRightArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY) {
        triangle(path, startX, startY, tipX, tipY, endX, endY);
    }

    @Override
    public void addBottomArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY) {
        triangle(path, startX, startY, tipX, tipY, endX, endY);
    }

    @Override
    public void addLeftArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY) {
        triangle(path, startX, startY, tipX, tipY, endX, endY);
    }
}
