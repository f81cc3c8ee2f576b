/*
 * Displays one slide image with its name and position text and reports presses of its stop, next
 * and previous buttons. The view does no navigation itself: each button only posts an
 * EventSlideShowButtonPressed carrying STOP, NEXT or PREV. The displayed slide changes only when
 * setCurrentSlide is called with a new URL and position text.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.intent.EventSlideShowButtonPressed;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ConferenceSlideShowView extends FrameLayout {
    ImageView currentSlide;
    View nextButton;
    View prevButton;
    View stopButton;
    TextView slideshowNameTxt;
    TextView slideshowCountTxt;

    /**
     * Codes carried by EventSlideShowButtonPressed; a receiver can tell the three buttons apart
     * only by these values.
     */
    public final static int STOP = 0;
    public final static int NEXT = 1;
    public final static int PREV = 2;

    public ConferenceSlideShowView(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceSlideShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_slideshow_view, this);
        currentSlide = (ImageView)root.findViewById(R.id.current_slide);
        nextButton = root.findViewById(R.id.btn_next_slide);
        prevButton = root.findViewById(R.id.btn_prev_slide);
        stopButton = root.findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventSlideShowButtonPressed(STOP));
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventSlideShowButtonPressed(NEXT));
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventSlideShowButtonPressed(PREV));
            }
        });
        slideshowNameTxt = (TextView)root.findViewById(R.id.slideshow_name_txt);
        slideshowCountTxt = (TextView)root.findViewById(R.id.slideshow_slide_position);
    }

    public void setCurrentSlide (String slideUrl, String count){
        // Glide loads the URL asynchronously, cropped from the center to fill the ImageView, while
        // the position text is set right away, so the count can change before the new image
        // appears.
        Glide.with(getContext())
                .load(slideUrl)
                .apply(new RequestOptions().centerCrop())
                .into(currentSlide);
        // The count is shown exactly as given; any formatting such as 3/10 is up to the caller.
        slideshowCountTxt.setText(count);
    }

    public void setSlideshowName(String name){
        slideshowNameTxt.setText(name);
    }

    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }


}
