// Stand-in for the background-drawable library com.noober.background (not served by any registry).
// Only the builder members the app calls: setCornersRadius, setSolidColor, build.
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public static class Builder {
        private float mCornersRadius = 0;
        private Integer mSolidColor = null;

        public Builder setCornersRadius(float radius) {
            mCornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        /**
         * A rectangle with the given corner radius, filled with the solid colour when one was set.
         */
        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(mCornersRadius);
            if (mSolidColor != null) {
                drawable.setColor(mSolidColor);
            }
            return drawable;
        }
    }
}
