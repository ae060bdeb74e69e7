/*
 * Builds its only view in code: a black, full-screen image scaled to fit. It hands the extra to
 * ExploreImageLoader to fill the image, and a tap on the image finishes the activity.
 */
package com.brarilin.glt.ui.media;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.brarilin.glt.util.glide.ExploreImageLoader;

/**
 * Shows one picture full screen: the extra "imgUrl" is a server URL or a local file path. A tap
 * or back closes it.
 */
public class BrowseImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);

        // With no extras at all, the loader receives null instead of the lookup failing here.
        String imgUrl = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("imgUrl");
        ExploreImageLoader.getInstance().loadImage(this, imgUrl, imageView);
    }
}
