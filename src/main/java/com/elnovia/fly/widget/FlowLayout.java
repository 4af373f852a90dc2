/*
 * Positions children along lines that wrap when the next child would run past the available length
 * or when a child's params ask for a new line. Lines are rows filled left to right when the
 * orientation attribute equals LinearLayout.HORIZONTAL (the default 0), and columns filled top to
 * bottom otherwise. onMeasure does all the placement work: it measures each visible child,
 * resolves its spacing from the child's own LayoutParams or the container defaults, and stores the
 * child's top-left corner in those params. onLayout only copies the stored positions, so it
 * depends on a measure pass having run first. When the debug flag is set, drawChild overlays
 * spacing and new-line markers after each child is drawn.
 */
package com.elnovia.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnovia.fly.R;

/**
 * A {@link ViewGroup} that places its children one after another in rows (or columns,
 * depending on the orientation attribute) and wraps to the next row or column when the
 * current one is full or a child asks to start a new line.
 */
public class FlowLayout extends ViewGroup
{

    /**
     * The attributes for a FlowLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The horizontal spacing after this child. This overrides the horizontalSpacing
         * specified on the enclosing FlowLayout when set.
         */
        private int horizontalSpacing = NO_SPACING;

        /**
         * The vertical spacing below this child. This overrides the verticalSpacing
         * specified on the enclosing FlowLayout when set.
         */
        private int verticalSpacing = NO_SPACING;

        /**
         * <code>true</code> if this view should be placed on a new row or column.
         * <code>false</code> otherwise.
         */
        private boolean newLine = false;

        /**
         * Sentinel meaning no per-child spacing was given, so the container's value applies.
         * Because of this, a real spacing of -1 cannot be expressed.
         */
        private static int NO_SPACING = -1;

        /**
         * Top-left corner in this FlowLayout's coordinates. onMeasure writes it and onLayout reads
         * it.
         */
        private int x;
        private int y;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);
        }

        /**
         * Copies only the width and height. Spacing stays unset and newLine stays false, so a
         * converted child follows the container defaults.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }


        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                // Missing attributes fall back to NO_SPACING and no line break. recycle runs in
                // finally even if a read throws.
                horizontalSpacing = typedArray.getDimensionPixelSize(1, NO_SPACING);
                verticalSpacing = typedArray.getDimensionPixelSize(2, NO_SPACING);
                newLine = typedArray.getBoolean(0, false);
            } finally {
                typedArray.recycle();
            }
        }

        public void setPosition(int x, int y){
            this.x = x;
            this.y = y;
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != NO_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != NO_SPACING;
        }
    }

    /**
     * The horizontal spacing used if none is specified: 0.
     */
    private int horizontalSpacing;

    /**
     * The vertical spacing used if none is specified: 0.
     */
    private int verticalSpacing;

    /**
     * The orientation used if none is specified: horizontal.
     */
    private int orientation;

    /**
     * Whether spacing markers are drawn around the children.
     */
    private boolean showDebugLines;

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Returns the horizontal spacing of the child's layout params (if set),
     * or the default if not.
     *
     * @param params the child's layout params
     * @return the horizontal spacing
     */
    private int resolveHorizontalSpacing(LayoutParams params) {
        // A child's explicit spacing, even 0, wins over the container's value; only the NO_SPACING
        // sentinel falls back to the default.
        return params.hasHorizontalSpacing() ? params.horizontalSpacing : horizontalSpacing;
    }

    private int resolveVerticalSpacing(LayoutParams params) {
        return params.hasVerticalSpacing() ? params.verticalSpacing : verticalSpacing;
    }

    /**
     * A new Paint is built on every call, and drawSpacingMarkers calls this three times per child
     * on each draw while debug lines are on.
     */
    private Paint createPaint(int color) {
        Paint result = new Paint();
        result.setAntiAlias(true);
        result.setColor(color);
        result.setStrokeWidth(2.0f);
        return result;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            // Unset attributes give zero spacing, orientation 0 and no debug lines. The
            // one-argument constructor passes null attrs, which yields all of these defaults.
            horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
            verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
            orientation = typedArray.getInteger(2, 0);
            showDebugLines = typedArray.getBoolean(3, false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params types makes ViewGroup convert them through
        // generateLayoutParams when a child is added. This keeps the casts in onMeasure, onLayout
        // and drawSpacingMarkers valid.
        return p instanceof LayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first, so the markers land on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawSpacingMarkers(canvas, child);
        return more;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    /**
     * Returns a set of default layout parameters, wrapping the content in both dimensions.
     *
     * @return a set of default layout parameters
     */
    protected LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a new set of layout parameters based on the supplied attributes set.
     *
     * @param attrs the attributes to build the layout parameters from
     * @return a set of layout parameters
     */
    public LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    /**
     * Returns a set of layout parameters with the width and height of the supplied
     * layout params.
     *
     * @param params the source layout params
     * @return layout params suitable for this container
     */
    protected LayoutParams newLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return newLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // l, t, r and b are ignored. Each child is placed at the x and y stored by the last
        // onMeasure and sized to its measured width and height.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int x = layoutParams.x;
            int y = layoutParams.y;
            child.layout(x, y, x + child.getMeasuredWidth(), y
                    + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available space inside the padding; children are measured against it, and lines wrap at
        // it.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int modeDimension;
        int sizeDimension;

        // Maps width and height onto a main axis along each line and a cross axis across lines, so
        // the loop below handles both orientations with one set of variables.
        if (orientation == LinearLayout.HORIZONTAL) {
            modeDimension = modeWidth;
            sizeDimension = parentWidth;
        } else {
            modeDimension = modeHeight;
            sizeDimension = parentHeight;
        }

        // Running state for the current line: lineLengthWithSpacing is where the next child would
        // start, and lineThickness and lineThicknessWithSpacing are the largest cross size without
        // and with trailing spacing. prevLinePosition is where the current line begins on the
        // cross axis, while maxDimension and otherDimension track the overall content extent.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;
        int maxDimension = 0;
        int otherDimension = 0;

        // Measure the children

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            // Gone children take no room and get no new position.
            if (visibility == View.GONE) {
                continue;
            }
            // Measure the child
            child.measure(MeasureSpec.makeMeasureSpec(
                    parentWidth, modeWidth == MeasureSpec.EXACTLY ?
                            MeasureSpec.AT_MOST : modeWidth
                    ),
                    MeasureSpec.makeMeasureSpec(
                            parentHeight, modeHeight == MeasureSpec.EXACTLY ?
                                    MeasureSpec.AT_MOST : modeHeight
                    )
            );
            // The child was just measured against the full inner size, with an EXACTLY spec
            // relaxed to AT_MOST so that a child may stay smaller than the container instead of
            // being forced to fill it.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int horizontalSpacing = resolveHorizontalSpacing(layoutParams);
            int verticalSpacing = resolveVerticalSpacing(layoutParams);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childSizeDimension;
            int childOtherDimension;
            int childSpacingDimension;
            int childSpacingOtherDimension;
            if (orientation == LinearLayout.HORIZONTAL) {
                childSizeDimension = childWidth;
                childOtherDimension = childHeight;
                childSpacingDimension = horizontalSpacing;
                childSpacingOtherDimension = verticalSpacing;
            } else {
                childSizeDimension = childHeight;
                childOtherDimension = childWidth;
                childSpacingDimension = verticalSpacing;
                childSpacingOtherDimension = horizontalSpacing;
            }
            // end of this child along the current line
            int dimension = lineLengthWithSpacing + childSizeDimension;
            // The child's trailing spacing is added only after dimension is taken, so spacing
            // after the last child on a line never causes a wrap.
            lineLengthWithSpacing = dimension + childSpacingDimension;
            // In UNSPECIFIED mode, lines wrap only on newLine. Example: horizontal orientation,
            // inner width 100, horizontal spacing 10, and three children 40 wide and 20 tall with
            // vertical spacing 5. The first child ends at 40 (x 0) and the second at 50 + 40 = 90
            // (x 50). The third would end at 100 + 40 = 140 > 100, so it moves to a new line at y
            // 25 with x 0, and the line length restarts at 50.
            if (layoutParams.newLine || modeDimension != MeasureSpec.UNSPECIFIED &&
                    dimension > sizeDimension) {
                // start a new line with this child
                prevLinePosition += lineThicknessWithSpacing;
                lineThickness = childOtherDimension;
                lineThicknessWithSpacing = childOtherDimension + childSpacingOtherDimension;
                lineLengthWithSpacing = childSpacingDimension + childSizeDimension;
                dimension = childSizeDimension;
            }
            // Thickness grows to match the largest cross size on the line; the spaced value
            // decides where the following line starts after the next wrap.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing,
                    childSpacingOtherDimension + childOtherDimension);
            lineThickness = Math.max(lineThickness, childOtherDimension);
            int x, y;
            if (orientation == LinearLayout.HORIZONTAL) {
                // dimension is the child's end on the line, so subtracting its size gives its
                // start.
                x = getPaddingLeft() + dimension - childSizeDimension;
                y = getPaddingTop() + prevLinePosition;
            } else {
                x = getPaddingLeft() + prevLinePosition;
                y = getPaddingTop() + dimension - childHeight;
            }
            layoutParams.setPosition(x, y);
            // maxDimension leaves out trailing spacing, and otherDimension ends at the last line's
            // thickness without its spacing, so no spacing is counted past the final child or
            // line.
            maxDimension = Math.max(maxDimension, dimension);
            otherDimension = prevLinePosition + lineThickness;
        }
        int childOtherDimension;
        int childDimension;

        // Calculate our own size
        if (orientation == LinearLayout.HORIZONTAL) {
            childDimension = maxDimension + getPaddingLeft() + getPaddingRight();
            childOtherDimension = otherDimension + getPaddingTop() + getPaddingBottom();
        } else {
            childDimension = maxDimension + getPaddingTop() + getPaddingBottom();
            childOtherDimension = otherDimension + getPaddingLeft() + getPaddingRight();
        }
        // Set the size of this FlowLayout
        if (orientation == LinearLayout.HORIZONTAL) {
            // resolveSize keeps the content size under UNSPECIFIED, caps it at the given size
            // under AT_MOST and uses the given size under EXACTLY.
            setMeasuredDimension(resolveSize(childDimension, widthMeasureSpec),
                    resolveSize(childOtherDimension, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(childOtherDimension, widthMeasureSpec),
                    resolveSize(childDimension, heightMeasureSpec));
        }
    }

    private void drawSpacingMarkers(Canvas canvas, View child) {
        // Markers are drawn only when the debug attribute is set.
        if (!showDebugLines) {
            return;
        }
        Paint childPaint = createPaint(0xFFFFFF00);
        Paint paddingPaint = createPaint(0xFF00FF00);
        Paint newLinePaint = createPaint(0xFFFF0000);
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        // A child's own positive spacing gets an arrow in childPaint; otherwise a positive
        // container default gets one in paddingPaint. Each arrow is a line across the gap plus two
        // 4-pixel strokes forming its head, starting at the child's right edge at mid-height.
        if (layoutParams.horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop();
            float middleY = y + child.getHeight() / 2.0f;
            canvas.drawLine(x, middleY, x + layoutParams.horizontalSpacing,
                    middleY, childPaint);
            canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, middleY - 4.0f,
                    x + layoutParams.horizontalSpacing, middleY,
                    childPaint);
            canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, middleY + 4.0f,
                    x + layoutParams.horizontalSpacing, middleY,
                    childPaint);
        } else if (horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + (child.getHeight() / 2.0f);
            canvas.drawLine(x, y, x + horizontalSpacing, y,
                    paddingPaint);
            canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f,
                    x + horizontalSpacing, y,
                    paddingPaint);
            canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f,
                    x + horizontalSpacing, y,
                    paddingPaint);
        }
        // Same scheme below the child, running down from its bottom edge at its horizontal middle.
        if (layoutParams.verticalSpacing > 0) {
            float x = child.getLeft();
            float middleX = x + child.getWidth() / 2.0f;
            float y = child.getBottom();
            canvas.drawLine(middleX, y, middleX, y + layoutParams.verticalSpacing, childPaint);
            canvas.drawLine(middleX - 4.0f, y + layoutParams.verticalSpacing - 4.0f,
                    middleX, y + layoutParams.verticalSpacing, childPaint);
            canvas.drawLine(middleX + 4.0f, y + layoutParams.verticalSpacing - 4.0f,
                    middleX, y + layoutParams.verticalSpacing, childPaint);
        } else if (verticalSpacing > 0) { // Vertical padding
            float x = child.getLeft() + (child.getWidth() / 2.0f);
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, paddingPaint);
            canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f,
                    x, y + verticalSpacing, paddingPaint);
            canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f,
                    x, y + verticalSpacing, paddingPaint);
        }
        // A child that forced a line break gets a 12-pixel tick across its leading edge: vertical
        // at its left side in horizontal mode, horizontal along its top otherwise.
        if (layoutParams.newLine) {
            if (orientation == LinearLayout.HORIZONTAL) {
                float x = child.getLeft();
                float middleY = child.getTop() + child.getHeight() / 2.0f;
                canvas.drawLine(x, middleY - 6.0f, x, middleY + 6.0f, newLinePaint);
            } else {
                float middleX = child.getLeft() + child.getWidth() / 2.0f;
                float y = child.getTop();
                canvas.drawLine(middleX - 6.0f, y, middleX + 6.0f, y, newLinePaint);
            }
        }
    }
}
