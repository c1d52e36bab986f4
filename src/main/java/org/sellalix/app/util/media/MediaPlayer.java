package org.sellalix.app.util.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * The app's video view: JiaoZi's standard player (setUp(url, title, screen) is JzvdStd's), with
 * its poster image (posterImageView) as thumbnailView.
 */
public class MediaPlayer extends JzvdStd {

    /** The image shown before the video plays. */
    public ImageView thumbnailView;

    public MediaPlayer(Context context) {
        super(context);
        thumbnailView = posterImageView;
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbnailView = posterImageView;
    }
}
