/*
 * Slides the conference toolbar and footer out of view after an idle delay and back in on demand,
 * moving an optional role view and extra bottom views with them and reporting each stage to an
 * observer. hidePanels schedules the hide five seconds ahead on a Handler. showPanels and
 * cancelHidePanelsTask drop every pending callback on that Handler before doing anything else.
 * Both directions go through runAnimation, which sets the hide flag read by the footer's animation
 * listener, posts an END_STATE report after the animation length, and picks slide distances by
 * conference subtype. While isBlocked is set, neither showing nor hiding runs.
 */
package com.vc.gui.logic;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.vc.data.enums.GroupConferenceSubType;
import com.vc.intent.EventDotsChangeVisibility;
import com.vc.intent.EventPositionIconReaction;
import com.vc.interfaces.IConferenceFooterView;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HideShowPanelController {

    private IConferenceFooterView mFooter;
    private View mToolbar;

    /**
     * Set by runAnimation: true when the last animation was a hide. mSlideDownListener reads it
     * when the footer slide ends.
     */
    private AtomicBoolean mHidePanels          = new AtomicBoolean();
    private AtomicBoolean mPanelsVisible       = new AtomicBoolean(true);
    private AtomicBoolean mPromptIsVisible     = new AtomicBoolean();

    /**
     * Idle time in milliseconds before the scheduled hide runs.
     */
    private static final int HIDE_PANELS_DELAY        = 5000;
    /**
     * Animation length in milliseconds. It is also the cap on each HideShowObject duration and the
     * delay before the END and VISIBLE reports.
     */
    public static final int DURATION                  = 300;
    /**
     * States passed to the observer: GONE when a hide starts, START when a show starts, END
     * DURATION ms after any animation starts, and VISIBLE DURATION ms after a show.
     */
    public static final int GONE_STATE                = 0;
    public static final int VISIBLE_STATE             = 1;
    public static final int END_STATE                 = 2;
    public static final int START_STATE               = 3;


    /**
     * Set false by the END callback of every animation. A show sets it back to true through its
     * VISIBLE callback, which is queued after END with the same delay, so it ends true after a
     * show and false after a hide.
     */
    public boolean isAlreadyShow = true;
    private boolean isBlocked    = false;

    private ArrayList<HideShowObject> bottomViews = new ArrayList<>();
    private HideShowObject roleview;

    private OnPanelsVisibilityObserver mOnPanelsVisibilityObserver;

    public HideShowPanelController(
            IConferenceFooterView footer,
            View toolbarContainer,
            OnPanelsVisibilityObserver panelsVisibilityObserver) {
        mFooter = footer;
        mToolbar = toolbarContainer;
        mOnPanelsVisibilityObserver = panelsVisibilityObserver;

        // When the footer gains focus, pending work is dropped and the hide is rescheduled, giving
        // a fresh five-second delay.
        mFooter.getView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isBlocked)
                    return;

                if (hasFocus) {
                    cancelHidePanelsTask();
                    hidePanels();
                }
            }
        });
    }

    public void hidePanels() {
        // Posts without removing an earlier post, so two calls queue two hide runs.
        mHidePanelsHandler.postDelayed(mHidePanelRunnable, HIDE_PANELS_DELAY);
    }

    public void showPanels() {
        if (isBlocked || null == mFooter || null == mToolbar)
            return;

        // Clears a pending hide and any queued END, VISIBLE or bottom-view callbacks from an
        // earlier animation before the show starts.
        cancelHidePanelsTask();
        runAnimation(false);
        mPanelsVisible.set(true);
        mOnPanelsVisibilityObserver.onPanelsVisibilityHasChanged(START_STATE);

        mHidePanelsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOnPanelsVisibilityObserver.onPanelsVisibilityHasChanged(VISIBLE_STATE);
                isAlreadyShow = true;
            }
        }, DURATION);
    }

    public boolean panelsAreVisible() {
        return mPanelsVisible.get();
    }

    public void cancelHidePanelsTask() {
        ViewUtils.cancelSlideAnimations();
        // A null token removes every callback and message on this Handler, not only the hide
        // runnable.
        mHidePanelsHandler.removeCallbacksAndMessages(null);
    }

    private ViewUtils.AnimationListener mSlideDownListener = new ViewUtils.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // On a hide the footer is made invisible once it has slid away. On a show it is made
            // visible only when mPromptIsVisible is set.
            if (mHidePanels.get()) {
                mFooter.setVisibility(View.INVISIBLE);
            } else if (!mHidePanels.get() && mPromptIsVisible.get()) {
                mFooter.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this controller.
     */
    private Handler mHidePanelsHandler = new Handler();
    private Runnable mHidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isBlocked || null == mFooter || null == mToolbar)
                return;


            runAnimation(true);
            mPanelsVisible.set(false);
            mOnPanelsVisibilityObserver.onPanelsVisibilityHasChanged(GONE_STATE);
        }
    };

    private void runAnimation(boolean hide) {
        // Must be set before the slides start, because mSlideDownListener reads it when the footer
        // animation ends.
        mHidePanels.set(hide);

        mHidePanelsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOnPanelsVisibilityObserver.onPanelsVisibilityHasChanged(END_STATE);
                isAlreadyShow = false;
            }
        }, DURATION);

        EventBus.getDefault().post(new EventDotsChangeVisibility(!hide));
        ViewUtils.slideUpAnimation(mToolbar, hide, DURATION);

        // In a role conference without the autoselector, the footer, role view and bottom views
        // slide twice the footer height. Otherwise they slide one footer height.
        if (LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE && !VCEngine.getManagers().getAppLogic().getConferenceManager().isAutoselector()) {

            if(roleview != null){
                ViewUtils.slideDownAnimation(roleview.view,
                        new ViewUtils.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (hide)
                                    roleview.view.setVisibility(View.INVISIBLE);
                            }
                        },
                        hide,
                        ((View) mFooter).getHeight() * 2,
                        roleview.duration
                );
            }
            // The delay is taken from the first entry when posting. Trace for duration 100: a hide
            // waits 200 ms and animates 100 ms, ending with the footer at 300 ms. It then stores
            // 0, so the next show waits 0 ms and animates 300 ms, then stores 300.
            if (bottomViews.size() > 0) {
                mHidePanelsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < bottomViews.size(); i++) {
                            if (bottomViews.get(i) != null) {
                                ViewUtils.slideDownAnimation(bottomViews.get(i).view,
                                        ((View) mFooter).getHeight() * 2,
                                        hide,
                                        hide ? bottomViews.get(i).duration : DURATION - bottomViews.get(i).duration);
                                // Stores the state for the next call: 0 after a hide and DURATION
                                // after a show, so the configured duration shapes only the first
                                // hide.
                                bottomViews.get(i).duration = hide ? 0 : DURATION;
                            }
                        }
                    }
                }, hide ? DURATION - bottomViews.get(0).duration : bottomViews.get(0).duration);
            }

            ViewUtils.slideDownAnimation(
                    (View) mFooter,
                    mSlideDownListener,
                    hide,
                    ((View) mFooter).getHeight() * 2,
                    DURATION
            );
        } else {

            ViewUtils.slideDownAnimation(
                    (View) mFooter,
                    mSlideDownListener,
                    hide,
                    ((View) mFooter).getHeight(),
                    DURATION
            );

            if (bottomViews.size() != 0) {
                mHidePanelsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < bottomViews.size(); i++) {
                            if (bottomViews.get(i) != null) {
                                ViewUtils.slideDownAnimation(bottomViews.get(i).view,
                                        ((View) mFooter).getHeight(),
                                        hide,
                                        hide ? bottomViews.get(i).duration : DURATION - bottomViews.get(i).duration);
                                bottomViews.get(i).duration = hide ? 0 : DURATION;
                            }
                        }
                    }
                }, hide ? DURATION - bottomViews.get(0).duration : bottomViews.get(0).duration);
            }
        }
    }

    /**
     * Runs the hide on the Handler's next pass rather than after the idle delay, once every
     * pending callback has been dropped.
     */
    public void hidePanelsImmadiatelly() {
        cancelHidePanelsTask();
        mHidePanelsHandler.post(mHidePanelRunnable);
    }

    public interface OnPanelsVisibilityObserver {
        void onPanelsVisibilityHasChanged(int state);
    }

    /**
     * Reports a non-default reaction icon position on every call. Duplicates are found by equals,
     * which HideShowObject does not override, so only the same instance counts as a duplicate.
     */
    public void addView(HideShowObject object) {
        notDefaultPositionIconReaction(true);
        if (!bottomViews.contains(object)) {
            bottomViews.add(object);
        }
    }

    public void setRoleView(HideShowObject object) {
        roleview = object;
    }

    /**
     * Drops every bottom view and reports the default icon position again.
     */
    public void removeView() {
        bottomViews.clear();
        notDefaultPositionIconReaction(false);
    }


    public static class HideShowObject {
        View view;
        int duration;

        public HideShowObject(View view, int duration) {
            // Capped at DURATION so that the hide delay DURATION - duration is never negative. For
            // example, 500 becomes 300.
            this.duration = Math.min(duration, DURATION);
            this.view = view;
        }
    }

    private void notDefaultPositionIconReaction(boolean status) {
        EventBus.getDefault().post(new EventPositionIconReaction(status));
    }
}
