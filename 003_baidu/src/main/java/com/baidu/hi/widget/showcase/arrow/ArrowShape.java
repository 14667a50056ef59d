/*
 * One method per side of the bubble, each given the same six absolute coordinates: the base start,
 * the tip and the base end. Implementations append to the caller's path and don't start a new
 * contour.
 */
package com.baidu.hi.widget.showcase.arrow;

import android.graphics.Path;

/**
 * Adds a bubble's arrow to its outline, as the outline passes the side the arrow is on: from the
 * arrow's first base corner, to its tip, to its second base corner.
 */
public interface ArrowShape {

    void addTopArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY);

    void addRightArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY);

    void addBottomArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY);

    void addLeftArrow(Path path, float startX, float startY, float tipX, float tipY, float endX, float endY);
}
