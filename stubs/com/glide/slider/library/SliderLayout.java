/*
 * Stand-in for the image slider library (com.glide.slider.library): a pager of image pages that
 * loads each page's URL through Glide, tells its listeners which page became current, and moves
 * to the next page every setDuration milliseconds.
 */
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    /** How the pages move from one to the next. Default is the plain slide of the pager. */
    public enum Transformer {
        Default
    }

    private static final long DEFAULT_DURATION = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPagerEx pager;
    private final SliderAdapter adapter = new SliderAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = this::moveToNextPage;
    private long duration = DEFAULT_DURATION;
    private boolean cycling;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        // Each page that becomes current stays for the full duration before the next one.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scheduleNextPage();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        scheduleNextPage();
    }

    public void setPresetTransformer(Transformer transformer) {
        // Default keeps the pager's own slide, so no page transformer is set.
        pager.setPageTransformer(false, null);
    }

    /** Shows the pages' dots in the given indicator. */
    public void setCustomIndicator(PagerIndicator indicator) {
        indicator.setViewPager(pager);
    }

    /** How long each page shows before the slider moves to the next, in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
        scheduleNextPage();
    }

    public void addOnPageChangeListener(final ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cycling = true;
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        cycling = false;
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private void scheduleNextPage() {
        handler.removeCallbacks(nextPage);
        if (cycling && sliders.size() > 1) {
            handler.postDelayed(nextPage, duration);
        }
    }

    /** After the last page the slider starts again at the first. */
    private void moveToNextPage() {
        int next = (pager.getCurrentItem() + 1) % sliders.size();
        pager.setCurrentItem(next, next != 0);
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = sliders.get(position).getView();
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
