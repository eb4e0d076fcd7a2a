// Stand-in for com.github.chrisbanes.photoview.PhotoView (the PhotoView library): an ImageView.
// The app only sets its image and listens for taps, which a plain ImageView does.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
