// A small replacement of Spotlight (com.takusemba.spotlight), which no registry here serves: a target shown with a
// view inflated from a layout, laid over the whole window.
package com.takusemba.spotlight;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CustomTarget extends Target {

    private CustomTarget(PointF point, float radius, View view) {
        super(point, radius, view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        private final Activity activity;
        private PointF point = new PointF();
        private float radius = 100f;
        private View view;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // The centre of the view, in window coordinates
        public Builder setPoint(View target) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            point = new PointF(location[0] + target.getWidth() / 2f, location[1] + target.getHeight() / 2f);
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setView(int layoutId) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(point, radius, view);
        }
    }
}
