/*
 * Shows two rows of three arrows whose opacities cycle to suggest motion, and hides arrows as a
 * dragged element passes over them. setOpacity gives each of the six container children an alpha
 * through two index arrays. start runs a background loop that every 400 ms posts swapIndexes and
 * then setOpacity to the main handler, which rotates the arrays so the brightest arrow steps along
 * each row, the two rows in opposite directions. stop only clears the flag, so the loop may post
 * one more step after it.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vc.app.App;
import com.vc.videochat.R;

public class CallArrowsView extends RelativeLayout {
    private ImageView arrowReject0;
    private ImageView arrowReject1;
    private ImageView arrowReject2;
    private ImageView arrowAccept0;
    private ImageView arrowAccept1;
    private ImageView arrowAccept2;
    private LinearLayout arrowsContainer;
    /**
     * These arrays hold positions into alphas: the right array serves children 0-2 and the left
     * array children 3-5. At the start, children 0-2 get 0.2, 0.5 and 1, and children 3-5 get 1,
     * 0.5 and 0.2.
     */
    private int[] indexesLeftArrows = {2,1,0};
    private int[] indexesRightArrows = {0,1,2};
    private float[] alphas = {0.2f, 0.5f, 1};
    private boolean isAnimationRunning;
    public CallArrowsView(Context context) {
        super(context);
        init();
    }

    public CallArrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallArrowsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Inflated without attaching so it can be added afterwards with the centering params.
        arrowsContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_call_arrows, this, false);
        arrowReject0 = arrowsContainer.findViewById(R.id.arrow1);
        arrowReject1 = arrowsContainer.findViewById(R.id.arrow2);
        arrowReject2 = arrowsContainer.findViewById(R.id.arrow3);
        arrowAccept0 = arrowsContainer.findViewById(R.id.arrow4);
        arrowAccept1 = arrowsContainer.findViewById(R.id.arrow5);
        arrowAccept2 = arrowsContainer.findViewById(R.id.arrow6);
        setOpacity();
        addView(arrowsContainer, params);
    }

    public void updateAcceptArrowsVisibility(int left){
        int[] arrow0Location = new int[2];
        int[] arrow1Location = new int[2];
        int[] arrow2Location = new int[2];
        arrowAccept0.getLocationOnScreen(arrow0Location);
        arrowAccept1.getLocationOnScreen(arrow1Location);
        arrowAccept2.getLocationOnScreen(arrow2Location);
        // Hides each accept arrow whose screen x is at or to the right of left; e.g. with left =
        // 250, an arrow at x 300 is hidden and one at x 200 stays visible.
        if(left <= arrow0Location[0]){
            arrowAccept0.setVisibility(INVISIBLE);
        } else {
            arrowAccept0.setVisibility(VISIBLE);
        }
        if(left <= arrow1Location[0]){
            arrowAccept1.setVisibility(INVISIBLE);
        } else {
            arrowAccept1.setVisibility(VISIBLE);
        }
        if(left <= arrow2Location[0]){
            arrowAccept2.setVisibility(INVISIBLE);
        } else {
            arrowAccept2.setVisibility(VISIBLE);
        }
    }

    public void updateRejectArrowsVisibility(int right){
        int[] arrow0Location = new int[2];
        int[] arrow1Location = new int[2];
        int[] arrow2Location = new int[2];
        arrowReject0.getLocationOnScreen(arrow0Location);
        arrowReject1.getLocationOnScreen(arrow1Location);
        arrowReject2.getLocationOnScreen(arrow2Location);
        // Mirrors the accept case: a reject arrow is hidden once right reaches or passes its
        // screen x.
        if(right >= arrow0Location[0]){
            arrowReject0.setVisibility(INVISIBLE);
        } else {
            arrowReject0.setVisibility(VISIBLE);
        }
        if(right >= arrow1Location[0]){
            arrowReject1.setVisibility(INVISIBLE);
        } else {
            arrowReject1.setVisibility(VISIBLE);
        }
        if(right >= arrow2Location[0]){
            arrowReject2.setVisibility(INVISIBLE);
        } else {
            arrowReject2.setVisibility(VISIBLE);
        }
    }

    public void setOpacity(){
        for(int i = 0; i < indexesRightArrows.length; i++){
            // Goes by child order in the container rather than by the arrow fields, so the
            // layout's child order decides which arrow gets which alpha.
            ImageView iv = (ImageView) arrowsContainer.getChildAt(i);
            iv.setAlpha(alphas[indexesRightArrows[i]]);
        }
        for(int i = 0; i < indexesLeftArrows.length; i++){
            ImageView iv = (ImageView) arrowsContainer.getChildAt(i + 3);
            iv.setAlpha(alphas[indexesLeftArrows[i]]);
        }
    }

    public void showRejectArrows(){
        arrowReject0.setVisibility(VISIBLE);
        arrowReject1.setVisibility(VISIBLE);
        arrowReject2.setVisibility(VISIBLE);
    }

    public void showAcceptArrows(){
        arrowAccept0.setVisibility(VISIBLE);
        arrowAccept1.setVisibility(VISIBLE);
        arrowAccept2.setVisibility(VISIBLE);
    }

    public void swapIndexes(){
        // Rotates the right array one step right and the left array one step left: {0,1,2} becomes
        // {2,0,1} and {2,1,0} becomes {1,0,2}. Three calls bring both back to where they started.
        int lastElement = indexesRightArrows[2];
        for(int i = indexesRightArrows.length - 1; i > 0; i--){
            indexesRightArrows[i] = indexesRightArrows[i-1];
        }
        indexesRightArrows[0] = lastElement;

        int firstElement = indexesLeftArrows[0];
        for(int i = 0; i < indexesLeftArrows.length - 1; i++){
            indexesLeftArrows[i] = indexesLeftArrows[i+1];
        }
        indexesLeftArrows[2] = firstElement;
    }

    public void start(){

        isAnimationRunning = true;
        // Each call starts a new thread. An interrupt is only printed, and the loop goes on.
        Thread animThread = new Thread(){
            @Override
            public void run() {
                while (isAnimationRunning){
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The view changes are posted to the main handler because this loop runs on a
                    // background thread.
                    App.getHandler().post(() -> {
                        swapIndexes();
                        setOpacity();
                    });
                }
            }
        };
        animThread.start();
    }

    public void stop(){
        isAnimationRunning = false;
    }
}
