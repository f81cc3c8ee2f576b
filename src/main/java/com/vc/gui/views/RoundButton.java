/*
 * Circular image button that draws its own background beneath the image: a translucent focus ring,
 * a filled body circle and a border circle, all centred. Radii are computed from the smaller side
 * minus the ring and border widths. Colours come from XML attributes or the setters. Pressing
 * swaps the body to a slightly lighter colour and animates animationProgress through an
 * ObjectAnimator, which calls setAnimationProgress by name to grow or shrink the focus ring on
 * each redraw.
 */
package com.vc.gui.views;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.vc.utils.OsVersionInfo;
import com.vc.videochat.R;

@TargetApi(11)
public class RoundButton extends ImageView {
	/**
	 * Added to each of red, green and blue when pressed, capped at 255. For example, a body of
	 * (0,0,0) becomes (10,10,10).
	 */
	private static final int PRESSED_COLOR_LIGHTUP = 10;
	/**
	 * An alpha of 75 out of 255 leaves the focus ring about 29% opaque.
	 */
	private static final int PRESSED_RING_ALPHA = 75;
	private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
	private static final int DEFAULT_BORDER_WIDTH_DIP = 2;


	private Paint mCirclePaint;
	private Paint mFocusPaint;
	private Paint mBorderPaint;
	private int mPressedRingWidth;
	private int mBorderWidth;

	private int pressedColor;
	private int defaultBodyColor = Color.BLACK;
	private int defaultBorderColor = Color.WHITE;
	private int centerY;
	private int centerX;
	private int outerRadius;
	private int pressedRingRadius;
	private int borderRadius;
	/**
	 * Extra radius in pixels added to the focus ring, animated between 0 and mPressedRingWidth.
	 */
	private float animationProgress;
	private ObjectAnimator pressedAnimator;

	public RoundButton(Context context) {
		super(context);
		init(context, null);
	}

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(11)
	private void init(Context context, AttributeSet attrs) {
		setFocusable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		setClickable(true);
		
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);

		mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFocusPaint.setStyle(Paint.Style.STROKE);
		
		final Resources resources = getResources();
		// Pixel defaults: 4dp and 2dp scaled by display density and truncated. At density 1.5 the
		// ring is 6px and the border 3px. XML attributes below can replace both.
		mPressedRingWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PRESSED_RING_WIDTH_DIP,
				resources.getDisplayMetrics());
		mBorderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_WIDTH_DIP,
				resources.getDisplayMetrics());
		
		int bodyColor = defaultBodyColor;
		int borderColor = defaultBorderColor;

		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.RoundButton);
			bodyColor = array.getColor(R.styleable.RoundButton_rb_color, bodyColor);
			borderColor = array.getColor(R.styleable.RoundButton_rb_borderColor,
					borderColor);
			mPressedRingWidth = (int) array.getDimension(
					R.styleable.RoundButton_rb_pressedRingWidth,
					mPressedRingWidth);
			mBorderWidth = (int) array.getDimension(
					R.styleable.RoundButton_rb_borderWidth, mBorderWidth);
			// Releases the TypedArray once every value has been read; it must not be touched
			// afterwards.
			array.recycle();
		}

		setBodyColor(bodyColor);
		setBorderColor(borderColor);

		// This is set after the attributes are read, so a custom rb_pressedRingWidth takes effect.
		mFocusPaint.setStrokeWidth(mPressedRingWidth);

		int pressedAnimationTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		if (OsVersionInfo.hasHoneycomb()) {
			// The property name must match getAnimationProgress and setAnimationProgress, which
			// the animator finds by name. The start and end values given here are replaced before
			// every start by showPressedRing and hidePressedRing.
			pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress",
					0F, 0F);
			pressedAnimator.setDuration(pressedAnimationTime);
		}
	}

	/**
	 * Also derives the pressed colour and the focus ring colour from the body colour. The ring
	 * alpha is applied after setColor because setColor also sets alpha from the colour itself.
	 */
	public void setBodyColor(int color) {
		defaultBodyColor = color;
		pressedColor = getHighlightColor(defaultBodyColor, PRESSED_COLOR_LIGHTUP);
		mCirclePaint.setColor(defaultBodyColor);
		mFocusPaint.setColor(defaultBodyColor);
		mFocusPaint.setAlpha(PRESSED_RING_ALPHA);
		invalidate();
	}

	public void setBorderColor(int color) {
		defaultBorderColor = color;
		mBorderPaint.setColor(defaultBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		invalidate();
	}

	/**
	 * Keeps the alpha and lightens each channel by amount without passing 255. For example, (255,
	 * 250, 100, 0) with an amount of 10 gives (255, 255, 110, 10).
	 */
	private int getHighlightColor(int color, int amount) {
		 return Color.argb(Math.min(255, Color.alpha(color)),
	                Math.min(255, Color.red(color) + amount),
	                Math.min(255, Color.green(color) + amount),
	                Math.min(255, Color.blue(color) + amount));
	}

	/**
	 * Recomputes the radii from the current width and height, because changing the border does not
	 * trigger onSizeChanged.
	 */
	public void setBorderWidth(int width) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(mBorderWidth);
		updateCirlclesSize();
		invalidate();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		 // The paint is null until init has run, so an earlier call skips the colour change.
		 if (mCirclePaint != null) {
	            mCirclePaint.setColor(pressed ? pressedColor : defaultBodyColor);
	     }

		 animatePressedState(pressed);
	}

	private void animatePressedState(boolean pressed) {
		 // pressedAnimator is only created when hasHoneycomb is true, so the same check guards its
		 // use.
		 if (OsVersionInfo.hasHoneycomb()) {
			    if (pressed) {
				    showPressedRing();
			    } else {
				    hidePressedRing();
			    }
		   	}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the focus ring, then the body, then the border, with the image on top. The body
		// radius equals borderRadius, so the border stroke is centred on the body's edge.
		canvas.drawCircle(centerX, centerY, pressedRingRadius
				+ animationProgress, mFocusPaint);
		canvas.drawCircle(centerX, centerY, outerRadius - mPressedRingWidth
				- mBorderWidth, mCirclePaint);
		canvas.drawCircle(centerX, centerY, borderRadius, mBorderPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		outerRadius = Math.min(w, h) / 2;
		// Take a 100x80 view with a 6px ring and a 3px border. outerRadius is 40, borderRadius is
		// 31, and pressedRingRadius is 28 at rest, growing to 34 as animationProgress reaches 6.
		pressedRingRadius = outerRadius - mPressedRingWidth - mBorderWidth
				- mPressedRingWidth / 2;
		borderRadius = outerRadius - mPressedRingWidth - mBorderWidth;
	}
	
	private void updateCirlclesSize() {
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		outerRadius = Math.min(getWidth(), getHeight()) / 2;
		pressedRingRadius = outerRadius - mPressedRingWidth - mBorderWidth
				- mPressedRingWidth / 2;
		borderRadius = outerRadius - mPressedRingWidth - mBorderWidth;
	}
	

	public float getAnimationProgress() {
		return animationProgress;
	}

	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		invalidate();
	}

	@TargetApi(11)
	private void showPressedRing() {
		// Starts from the current progress, so pressing during a fade-out continues from the
		// ring's present size instead of jumping.
		pressedAnimator.setFloatValues(animationProgress, mPressedRingWidth);
		pressedAnimator.start();
	}

	@TargetApi(11)
	private void hidePressedRing() {
		// Always collapses from the full ring width down to 0.
		pressedAnimator.setFloatValues(mPressedRingWidth, 0);
		pressedAnimator.start();
	}
}
