/*
 * Stand-in for the image slider library (com.glide.slider.library): the pager that SliderLayout
 * holds, an androidx ViewPager, with the slider's own page-change listener type.
 */
package com.glide.slider.library.tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    /**
     * Told about the slider's pages: scrolling, the page index that became current, and the
     * scroll state (ViewPager.SCROLL_STATE_*).
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
