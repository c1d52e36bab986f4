/*
 * Grid layout manager that takes its span count from the space along its axis divided by a fixed
 * column width. The width is given in dp and converted to pixels once in the constructor; a
 * non-positive value falls back to 200 dp. Before each layout pass it checks whether the view
 * width or the column width changed, and if so recomputes the span count before GridLayoutManager
 * lays out the children.
 */
package org.sellalix.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutoFitLayoutManager extends GridLayoutManager {

    private int columnWidthPx;
    /**
     * Set when the column width changes, but it only triggers a recompute once the view has a
     * non-zero size.
     */
    private boolean layoutDirty = true;
    /**
     * Set when the measured width changes. It forces a recompute even at zero size, which then
     * yields one span.
     */
    private boolean spanCountDirty = true;
    /**
     * Width seen on the last layout pass, compared against to detect resizing.
     */
    private int previousWidthPx;

    public GridAutoFitLayoutManager(Context context,
                                    int columnWidthDp,
                                    int orientation,
                                    boolean reverseLayout) {

        // One span is a placeholder until the first layout pass.
        super(context, 1, orientation, reverseLayout);
        setColumnWidth(calculateColumnWidth(context, columnWidthDp));
    }

    private int calculateColumnWidth(Context context, int columnWidthDp) {
        int columnWidth = columnWidthDp;
        final Resources resources = context.getResources();
        if (columnWidth <= 0) {
            columnWidth = 200; //Default Value
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    columnWidth, resources.getDisplayMetrics());

        } else {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    columnWidth, resources.getDisplayMetrics());
        }
    }

    private void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so a recompute is requested only on a real
        // change.
        if (newColumnWidth > 0 && newColumnWidth != columnWidthPx) {
            columnWidthPx = newColumnWidth;
            layoutDirty = true;
        }
    }

    // Recomputes the span count from the available space before laying out children.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();

        if (width != previousWidthPx) {
            previousWidthPx = width;
            spanCountDirty = true;
        }

        boolean spanCountRefresh = layoutDirty && columnWidthPx > 0 && width > 0 && height > 0;

        if (spanCountRefresh || spanCountDirty) {
            final int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = width - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            // For example, 1080 px wide with 20 px padding on each side and 300 px columns gives
            // 1040 / 300 = 3 spans; the lower bound of 1 keeps narrow or zero-sized views valid.
            int spanCount = Math.max(1, totalSpace / columnWidthPx);
            setSpanCount(spanCount);
            layoutDirty = false;
            spanCountDirty = false;
        }

        super.onLayoutChildren(recycler, state);
    }
}
