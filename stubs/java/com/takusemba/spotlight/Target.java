// A small replacement of Spotlight (com.takusemba.spotlight), which no registry here serves: a circle to light up
// (window coordinates) and the view shown with it.
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

public abstract class Target {
    final PointF point;
    final float radius;
    final View view;
    final FrameLayout.LayoutParams params;

    Target(PointF point, float radius, View view, FrameLayout.LayoutParams params) {
        this.point = point;
        this.radius = radius;
        this.view = view;
        this.params = params;
    }
}
