/*
 * Stand-in for the image slider library (com.glide.slider.library): one page of a SliderLayout,
 * showing the image at a URL.
 */
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    private final Context context;
    private String url;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    /** The URL of the image this page shows. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** A new view for this page, as the slider's pager asks for one. */
    public abstract View getView();

    /** Loads this page's image into the target through Glide. */
    protected void bindImage(ImageView target) {
        if (url != null) {
            Glide.with(context).load(url).into(target);
        }
    }
}
