/*
 * Stand-in for the image loader library (lib.image.loader): one image request, a Glide request
 * underneath.
 */
package lib.image.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public final class ImageRequest {

    private RequestBuilder<Drawable> request;

    ImageRequest(RequestBuilder<Drawable> request) {
        this.request = request;
    }

    /** The loader's usual options: the image is cropped to fill the view (centre crop). */
    public ImageRequest applyOptions() {
        request = request.centerCrop();
        return this;
    }

    /** Loads the image into the view. */
    public void into(ImageView view) {
        request.into(view);
    }
}
