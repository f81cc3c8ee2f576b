package com.vc.gui.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.gui.views.zoom_image.ZoomImageAttacher;
import com.vc.gui.views.zoom_image.ZoomImageSupport;
import com.vc.gui.views.zoom_image.ZoomImageView;

/**
 * Shows the image named by the intent's data Uri full screen on black; it can be zoomed by pinch
 * or double tap and panned. A tap closes the screen.
 */
public class ImageActivity extends TCBaseActivity {

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Uri uri = getIntent().getData();

        ZoomImageView imageView = new ZoomImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(imageView);

        float minScale = uri != null ? ZoomImageSupport.getMinScaleValue(null, uri) : 1.f;
        ZoomImageAttacher attacher = new ZoomImageAttacher(imageView);
        // Zoom levels are min, 2x and 4x, as in the chat media pager.
        attacher.setScaleLevels(minScale, minScale * 2, minScale * 4);
        attacher.setScale(minScale);
        attacher.setOnClickListener(v -> finish());

        Glide.with(this).load(uri).apply(new RequestOptions().centerInside()).into(imageView);
    }
}
