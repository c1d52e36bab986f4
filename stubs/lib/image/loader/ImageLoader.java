/*
 * Stand-in for the image loader library (lib.image.loader): starts image requests for a context
 * or a fragment, handing them on to Glide.
 */
package lib.image.loader;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class ImageLoader {

    private final RequestManager requests;

    private ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader forContext(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    /** Requests tied to the fragment's lifecycle. */
    public static ImageLoader forFragment(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(requests.load(url));
    }
}
