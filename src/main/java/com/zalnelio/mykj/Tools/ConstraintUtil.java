/*
 * Keeps one working ConstraintSet per layout. begin() reloads it from the layout's current state.
 * The single ConstraintBegin instance returned by begin() writes every change into that shared
 * set. Edits not committed before the next begin() are discarded by the reload.
 */
package com.zalnelio.mykj.Tools;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Rewrites constraints of a ConstraintLayout's children in code:
 * begin() copies the layout's current constraints, the ConstraintBegin calls change them, commit()
 * applies them to the layout.
 */
public class ConstraintUtil {

    private ConstraintLayout constraintLayout;
    /**
     * This copy is only meaningful between begin() and commit(), because each clone replaces its
     * whole content.
     */
    private ConstraintSet applyConstraintSet = new ConstraintSet();
    /**
     * Created on first use and handed out by every begin(); as an inner class it edits this
     * instance's set.
     */
    private ConstraintBegin begin = null;

    public ConstraintUtil(ConstraintLayout constraintLayout) {
        this.constraintLayout = constraintLayout;
    }

    public ConstraintBegin begin() {
        // ConstraintSet.clone requires every child of the layout to have an id and throws
        // otherwise.
        applyConstraintSet.clone(constraintLayout);
        if (begin == null) {
            begin = new ConstraintBegin();
        }
        return begin;
    }

    public class ConstraintBegin {

        /**
         * Drops every constraint, margin and size of the view; width and height become
         * match-constraint (0) until set again.
         */
        public ConstraintBegin clear(int viewId) {
            applyConstraintSet.clear(viewId);
            return this;
        }

        /**
         * In all connect helpers startId is the view being moved and endId the anchor, which may
         * be ConstraintSet.PARENT_ID; e.g. Start_toStartOf(v, PARENT_ID) pins v's start to the
         * parent's start.
         */
        public ConstraintBegin Start_toStartOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.START, endId, ConstraintSet.START);
            return this;
        }

        public ConstraintBegin End_toEndOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.END, endId, ConstraintSet.END);
            return this;
        }

        public ConstraintBegin End_toStartOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.END, endId, ConstraintSet.START);
            return this;
        }

        public ConstraintBegin Top_toTopOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.TOP, endId, ConstraintSet.TOP);
            return this;
        }

        /**
         * Top_toBottomOf(b, a) places b directly below a.
         */
        public ConstraintBegin Top_toBottomOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.TOP, endId, ConstraintSet.BOTTOM);
            return this;
        }

        public ConstraintBegin Bottom_toBottomOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.BOTTOM, endId, ConstraintSet.BOTTOM);
            return this;
        }

        public ConstraintBegin Bottom_toTopOf(int startId, int endId) {
            applyConstraintSet.connect(startId, ConstraintSet.BOTTOM, endId, ConstraintSet.TOP);
            return this;
        }

        /** ratio as in layout XML, e.g. "h,16:9" (height follows the width). */
        public ConstraintBegin setDimensionRatio(int viewId, String ratio) {
            applyConstraintSet.setDimensionRatio(viewId, ratio);
            return this;
        }

        /**
         * Size is in pixels, or ConstraintSet.WRAP_CONTENT, or 0 (MATCH_CONSTRAINT) to stretch
         * between the view's constraints.
         */
        public ConstraintBegin setWidth(int viewId, int width) {
            applyConstraintSet.constrainWidth(viewId, width);
            return this;
        }

        public ConstraintBegin setHeight(int viewId, int height) {
            applyConstraintSet.constrainHeight(viewId, height);
            return this;
        }

        /**
         * A margin only takes effect on a side that also has a constraint.
         */
        public ConstraintBegin setMarginTop(int viewId, int margin) {
            applyConstraintSet.setMargin(viewId, ConstraintSet.TOP, margin);
            return this;
        }

        public ConstraintBegin setMarginBottom(int viewId, int margin) {
            applyConstraintSet.setMargin(viewId, ConstraintSet.BOTTOM, margin);
            return this;
        }

        public ConstraintBegin setMarginStart(int viewId, int margin) {
            applyConstraintSet.setMargin(viewId, ConstraintSet.START, margin);
            return this;
        }

        public ConstraintBegin setMarginEnd(int viewId, int margin) {
            applyConstraintSet.setMargin(viewId, ConstraintSet.END, margin);
            return this;
        }

        /** Margins in start, top, end, bottom order. */
        public ConstraintBegin setMargin(int viewId, int start, int top, int end, int bottom) {
            setMarginStart(viewId, start);
            setMarginTop(viewId, top);
            setMarginEnd(viewId, end);
            setMarginBottom(viewId, bottom);
            return this;
        }

        /**
         * Nothing on screen changes until this runs. A later commit without begin() applies the
         * same set again.
         */
        public void commit() {
            applyConstraintSet.applyTo(constraintLayout);
        }
    }
}
