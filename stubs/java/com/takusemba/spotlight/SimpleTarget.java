// A small replacement of Spotlight (com.takusemba.spotlight), which no registry here serves: a target with a title
// and a description.
package com.takusemba.spotlight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the target's text as a vertical layout of a white title at text size 24 and a description
 * at 16, padded 48 by 24 pixels. Build reads the decor view's height and sets a top or bottom
 * margin that keeps the text one radius clear of the point.
 */
public class SimpleTarget extends Target {

    private SimpleTarget(PointF point, float radius, LinearLayout view, FrameLayout.LayoutParams params) {
        super(point, radius, view, params);
    }

    public static class Builder {
        private final Activity activity;
        private PointF point = new PointF();
        private float radius = 100f;
        private CharSequence title, description;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPoint(float x, float y) {
            return setPoint(new PointF(x, y));
        }

        public Builder setPoint(PointF point) {
            this.point = point;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            LinearLayout text = new LinearLayout(activity);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(48, 24, 48, 24);
            TextView t = new TextView(activity);
            t.setText(title);
            t.setTextColor(Color.WHITE);
            t.setTextSize(24);
            text.addView(t);
            TextView d = new TextView(activity);
            d.setText(description);
            d.setTextColor(Color.WHITE);
            d.setTextSize(16);
            text.addView(d);
            // The text goes below the circle in the upper half of the window, above it in the lower half
            int height = activity.getWindow().getDecorView().getHeight();
            boolean below = point.y < height / 2f;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, below ? Gravity.TOP : Gravity.BOTTOM);
            if (below) params.topMargin = (int) (point.y + radius);
            else params.bottomMargin = height - (int) (point.y - radius);
            return new SimpleTarget(point, radius, text, params);
        }
    }
}
