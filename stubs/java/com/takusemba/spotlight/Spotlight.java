// A small replacement of Spotlight (com.takusemba.spotlight), which no registry here serves: dims the window around
// each target's circle in turn, with the target's view; a tap moves on to the next target.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class Spotlight {
    private final Activity activity;
    private long duration = 1000L;
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    private Target[] targets = new Target[0];
    private OnSpotlightStartedListener startedListener;
    private OnSpotlightEndedListener endedListener;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setOnSpotlightStartedListener(OnSpotlightStartedListener listener) {
        startedListener = listener;
        return this;
    }

    public Spotlight setOnSpotlightEndedListener(OnSpotlightEndedListener listener) {
        endedListener = listener;
        return this;
    }

    public void start() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        dim.setColor(Color.argb(0xcc, 0, 0, 0));
        final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setColor(Color.WHITE);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4);
        final FrameLayout overlay = new FrameLayout(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                // the window dimmed but for the current target's circle
                Target t = targets[Math.min(current, targets.length - 1)];
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                // The circle is drawn at its full radius as soon as a target shows. In the library
                // it opens out over the set duration with the set interpolator; here those two
                // only time the overlay's fade in at start and fade out after the last target.
                path.addCircle(t.point.x, t.point.y, t.radius, Path.Direction.CW);
                canvas.drawPath(path, dim);
                canvas.drawCircle(t.point.x, t.point.y, t.radius, ring);
            }
        };
        overlay.setWillNotDraw(false);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current >= targets.length) return;
                current++;
                if (current < targets.length) {
                    show(overlay);
                    return;
                }
                // after the last target: fade out, tell the listener, take the overlay away
                overlay.animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (endedListener != null) endedListener.onEnded();
                        decor.removeView(overlay);
                    }
                });
            }
        });
        decor.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        show(overlay);
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator);
        if (startedListener != null) startedListener.onStarted();
    }

    private void show(FrameLayout overlay) {
        overlay.removeAllViews();
        overlay.addView(targets[current].view, targets[current].params);
        overlay.invalidate();
    }
}
