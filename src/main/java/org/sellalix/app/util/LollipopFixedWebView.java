/*
 * WebView that hands a different context to its superclass only on API levels 21 and 22. There it
 * uses a context created from an empty Configuration; on every other level the given context is
 * passed on unchanged.
 */
package org.sellalix.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(wrapContextForLollipop(context), attrs);
    }

    private static Context wrapContextForLollipop(Context context) {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
