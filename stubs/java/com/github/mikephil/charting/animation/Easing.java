// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves for chart animations. */
public class Easing {

    /** The curve of an animation: maps the elapsed fraction (0 to 1) to the drawn fraction. */
    public enum EasingOption implements TimeInterpolator {
        /** Slow at the start and the end, fastest in the middle (quadratic). */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float input) {
                float t = input * 2f;
                if (t < 1f) {
                    return 0.5f * t * t;
                }
                t -= 1f;
                return -0.5f * (t * (t - 2f) - 1f);
            }
        }
    }
}
