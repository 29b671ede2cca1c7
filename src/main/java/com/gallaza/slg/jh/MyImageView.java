package com.gallaza.slg.jh;

import android.content.Context;
import android.widget.ImageView;

/**
 * The launch image that covers the engine's view until JS calls onShowLoginView.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }
}
