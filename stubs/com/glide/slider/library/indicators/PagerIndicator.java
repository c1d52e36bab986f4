/*
 * Stand-in for the image slider library (com.glide.slider.library): the row of dots under a
 * slider, one per page, the current page's dot highlighted.
 */
package com.glide.slider.library.indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.tricks.ViewPagerEx;

public class PagerIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(21, 101, 192);
    private static final int UNSELECTED_COLOR = Color.argb(136, 128, 128, 128);
    private static final int DOT_SIZE_DP = 8;

    private ViewPagerEx pager;

    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildDots();
        }
    };

    public PagerIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Unlike the library's indicator, which reads its look from layout attributes such as the dot
     * colours and shape, this stub reads no attributes of its own, so the colours and the 8 dp
     * round dot are fixed.
     */
    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Follows the pages of the pager: its page count and its current page. */
    public void setViewPager(ViewPagerEx pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(pagesObserver);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markCurrent(position);
            }
        });
        rebuildDots();
    }

    private void rebuildDots() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = Math.round(DOT_SIZE_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        markCurrent(pager.getCurrentItem());
    }

    private void markCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) getChildAt(i).getBackground();
            shape.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
