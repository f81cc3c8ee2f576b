/*
 * RelativeLayout whose touch input can be blocked through setEnabled or offered to the engine
 * first. When the view is disabled, it intercepts and consumes every event, so no child sees any
 * of them. When it is enabled and mProcessInJNI is set, each touch reaching this view goes to the
 * JNI manager before normal handling.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;

public class LockableRelativeLayout extends RelativeLayout
{

	private boolean mProcessInJNI = false;
	private JniMethodConvention mJniManager;

	public LockableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LockableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LockableRelativeLayout(Context context)
	{
		super(context);

	}

	public void SetProcessInJNI(boolean b)
	{
		mProcessInJNI = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (isEnabled())
		{
			return super.onInterceptTouchEvent(ev);
		} else
		{
			// Intercepting everything while disabled routes all events to onTouchEvent below,
			// which swallows them.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (isEnabled())
		{
			if (mProcessInJNI)
			{
				if (mJniManager == null)
				{
					// Fetched on first use and cached for later events.
					mJniManager = VCEngine.getManagers().getAppLogic().getJniManager();
				}
				// If the engine does not consume the event, it falls through to ordinary
				// RelativeLayout handling.
				if (mJniManager.ProcessMotionEvent(ev))
				{
					return true;
				}
			}

			return super.onTouchEvent(ev);
		} else
		{
			return true;
		}
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
