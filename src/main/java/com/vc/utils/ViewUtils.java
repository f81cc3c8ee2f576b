package com.vc.utils;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * View animations and small view helpers.
 */
public class ViewUtils {

    /** The FAB turns its "+" by this much to show an "x" while its menu is open. */
    private static final float FAB_OPEN_ROTATION = 45f;
    private static final int FAB_ROTATION_DURATION = 200;
    private static final int HEIGHT_ANIMATION_DURATION = 300;
    private static final int REACTION_DURATION = 10000;

    /** Slide animations still running, so that cancelSlideAnimations can stop them. */
    private static final List<Animation> sSlideAnimations = new ArrayList<>();

    /**
     * Animation.AnimationListener whose users need only the end.
     */
    public static abstract class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * hide moves the view up by its own height; otherwise it comes back from there. The view stays
     * where the animation ends.
     */
    public static void slideUpAnimation(View view, boolean hide, long duration) {
        int height = view.getHeight();
        startSlide(view, null, hide ? 0 : -height, hide ? -height : 0, duration);
    }

    public static void slideDownAnimation(View view, int distance, boolean hide, long duration) {
        slideDownAnimation(view, null, hide, distance, duration);
    }

    /**
     * hide moves the view down by distance; otherwise it comes back from there. The view stays
     * where the animation ends.
     */
    public static void slideDownAnimation(View view, AnimationListener listener, boolean hide, int distance,
            long duration) {
        startSlide(view, listener, hide ? 0 : distance, hide ? distance : 0, duration);
    }

    private static void startSlide(View view, AnimationListener listener, float fromY, float toY, long duration) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                synchronized (sSlideAnimations) {
                    sSlideAnimations.remove(a);
                }
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        synchronized (sSlideAnimations) {
            sSlideAnimations.add(animation);
        }
        view.startAnimation(animation);
    }

    public static void cancelSlideAnimations() {
        List<Animation> animations;
        synchronized (sSlideAnimations) {
            animations = new ArrayList<>(sSlideAnimations);
            sSlideAnimations.clear();
        }
        for (Animation animation : animations) {
            animation.cancel();
        }
    }

    /**
     * Plays the animation resource and then hides the view.
     */
    public static void moveDownHideAnimation(View view, int animRes) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows the view and plays the animation resource on it.
     */
    public static void moveUpShowAnimation(View view, int animRes) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
    }

    public static void rotateAnimationOpen(View view) {
        view.animate().rotation(FAB_OPEN_ROTATION).setDuration(FAB_ROTATION_DURATION).start();
    }

    public static void rotateAnimationClose(View view) {
        view.animate().rotation(0f).setDuration(FAB_ROTATION_DURATION).start();
    }

    /**
     * Animates the height of the view from its current height to height.
     */
    public static void heightAnimationUpDown(View view, int height) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.setDuration(HEIGHT_ANIMATION_DURATION);
        animator.addUpdateListener(a -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) a.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * A reaction floats up through its parent and fades out.
     */
    public static void reactionAnim(View view) {
        View parent = (View) view.getParent();
        float distance = parent != null ? parent.getHeight() : view.getHeight();
        view.animate().translationYBy(-distance).alpha(0f).setDuration(REACTION_DURATION).start();
    }

    public static int countDistance(float x1, float y1, float x2, float y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The top view of the window that holds the view (for a popup, the one with its window
     * params).
     */
    public static View getDecorView(View view) {
        return view.getRootView();
    }
}
