/*
 * Keeps one shared loader that hands each request straight to Glide, which scopes the load to the
 * given context and places the result in the view.
 */
package com.brarilin.glt.util.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture into an ImageView off the main thread with Glide. The source is an http URL or
 * an absolute local file path; an empty one leaves the view cleared.
 */
public class ExploreImageLoader {

    private static final ExploreImageLoader INSTANCE = new ExploreImageLoader();

    public static ExploreImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String urlOrPath, ImageView imageView) {
        // Glide cancels the earlier request of a recycled row's view before this one starts.
        Glide.with(context).load(urlOrPath).into(imageView);
    }
}
