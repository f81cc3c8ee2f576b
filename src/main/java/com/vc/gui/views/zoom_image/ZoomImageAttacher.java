/*
 * Keeps three matrices. mBaseMatrix fits the drawable into the padded view, mSuppMatrix gathers
 * the user's zoom and pan on top of it, and their product mDrawMatrix is what the view draws. Each
 * touch event goes to the scale detector and then the gesture detector; the gesture handlers edit
 * mSuppMatrix and call applyMatrix. applyMatrix first corrects the pan in checkBounds, which also
 * records the edge state that onScroll reads, and then sets the product on the view. update resets
 * both matrices; it runs on layout changes and, through ZoomImageView, when a new drawable is set.
 */
package com.vc.gui.views.zoom_image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Adds pinch zoom, double-tap zoom and panning to a ZoomImageView. The image is first fitted into
 * the view; scales are relative to that fit and stay between the min and max scale levels. A
 * double tap steps min, mid, max and back to min. While the image is panned to an edge, or not
 * zoomed beyond the view, the parent (a pager) may take the drag.
 */
public class ZoomImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Horizontal edge state set by checkBounds. BOTH means the image is no wider than the view;
     * LEFT or RIGHT means that side is at the view's edge; NONE means neither is.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ZoomImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * Base fit, user zoom and pan applied after it, and the product that is rebuilt in
     * applyMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array that getScale fills from mSuppMatrix.
     */
    private final float[] mValues = new float[9];

    /**
     * Scales are relative to the fitted image, so 1 shows the fit. These defaults hold until
     * setScaleLevels is called.
     */
    private float mMinScale = 1.f;
    private float mMidScale = 2.f;
    private float mMaxScale = 4.f;
    /**
     * Starts at BOTH, so the parent may take a drag before the first checkBounds.
     */
    private int mScrollEdge = EDGE_BOTH;
    private View.OnClickListener mOnClickListener;

    /**
     * MATRIX scale type is needed for setImageMatrix to take effect. The attacher replaces any
     * touch listener the view already had.
     */
    public ZoomImageAttacher(ZoomImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mImageView.setAttacher(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor in postScale would spoil every later matrix value.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Pinching may go a little below min; onScaleEnd brings it back.
                if ((scale < mMaxScale || factor < 1f) && (scale > mMinScale / 2 || factor > 1f)) {
                    // Scaling about the fingers' focus keeps the point under them in place. The
                    // test above only checks the scale before this step, so with max 4 a scale of
                    // 3.9 and a factor of 1.2 give 4.68, and onScaleEnd brings that back to 4.
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The snap back is about the view's centre, not the pinch focus.
                if (getScale() < mMinScale) {
                    setScale(mMinScale);
                } else if (getScale() > mMaxScale) {
                    setScale(mMaxScale);
                }
            }
        });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll events raised by the same fingers during a pinch are ignored, so a pinch
                // does not also pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The detector gives distance as the last position minus the current one, so it is
                // negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // At an edge, a drag further out goes to the parent.
                ViewParent parent = mImageView.getParent();
                // distanceX <= -1 means the finger moves right, pulling an image that already
                // shows its left edge; >= 1 is the mirror case. Smaller moves keep the gesture
                // here. EDGE_NONE never releases the parent.
                if (parent != null && (mScrollEdge == EDGE_BOTH
                        || (mScrollEdge == EDGE_LEFT && distanceX <= -1f)
                        || (mScrollEdge == EDGE_RIGHT && distanceX >= 1f))) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A listener set here comes first; otherwise the view's own click handling runs.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mImageView);
                } else {
                    mImageView.performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With levels 1, 2 and 4: a scale of 1.5 goes to 2, 3 goes to 4, and 4 or more
                // goes to 1. The factor target/scale is applied about the tap, so 1.5 to 2 scales
                // by 1.33, with no animation.
                float scale = getScale();
                float target;
                if (scale < mMidScale) {
                    target = mMidScale;
                } else if (scale < mMaxScale) {
                    target = mMaxScale;
                } else {
                    target = mMinScale;
                }
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Nothing is checked or refitted here. The double-tap steps and the pinch limits give sensible
     * results only with min <= mid <= max.
     */
    public void setScaleLevels(float minScale, float midScale, float maxScale) {
        mMinScale = minScale;
        mMidScale = midScale;
        mMaxScale = maxScale;
    }

    /**
     * Sets the scale about the middle of the view.
     */
    public void setScale(float scale) {
        // A relative factor is used because postScale multiplies: going from a current 2 to 1
        // posts 0.5.
        float current = getScale();
        mSuppMatrix.postScale(scale / current, scale / current, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
        applyMatrix();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Fits the current drawable into the view again and shows it at the min scale. Call it when
     * the view's drawable or size has changed.
     */
    public void update() {
        Drawable drawable = mImageView.getDrawable();
        // Both matrices are reset so zoom and pan do not carry over. With no drawable or a zero
        // size they stay identity, and applyMatrix still pushes that to the view.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio. A 2000×1000 image in a 1000×1000 content area scales
            // by 0.5 and is drawn 1000×500, with 250 free above and below.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            mSuppMatrix.setScale(mMinScale, mMinScale, viewWidth / 2f, viewHeight / 2f);
        }
        applyMatrix();
    }

    /**
     * Every postScale uses equal x and y factors and nothing rotates, so MSCALE_X is the zoom.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the detectors get no events and the parent handles touches as usual.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The image takes the gesture until a drag reaches an edge.
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // The scale detector runs first so isInProgress is current when onScroll checks it. |=
        // makes the gesture detector see every event even when the scale detector handled it.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A relayout at unchanged bounds keeps the current zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    private void applyMatrix() {
        // Correcting mSuppMatrix before building the product means the view never gets an
        // out-of-bounds frame.
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges.
     */
    private void checkBounds() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // The product is built here because mDrawMatrix is only set after this method; it maps the
        // drawable's rect to its place in the content area.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);

        float height = mDisplayRect.height();
        float width = mDisplayRect.width();
        int viewHeight = getViewHeight();
        int viewWidth = getViewWidth();
        float deltaX = 0;
        float deltaY = 0;

        // View 1000 tall: an image 600 tall with top 100 gets deltaY 200 - 100 = 100 and sits at
        // 200..800. An image 1500 tall with top 50 gets -50.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - mDisplayRect.top;
        } else if (mDisplayRect.top > 0) {
            deltaY = -mDisplayRect.top;
        } else if (mDisplayRect.bottom < viewHeight) {
            deltaY = viewHeight - mDisplayRect.bottom;
        }

        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - mDisplayRect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (mDisplayRect.left >= 0) {
            deltaX = -mDisplayRect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (mDisplayRect.right <= viewWidth) {
            deltaX = viewWidth - mDisplayRect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // Posting the correction into mSuppMatrix keeps it for later gestures.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Padding is subtracted, so fit and bounds use the content area.
     */
    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
