/*
 * Horizontal bar of contact action buttons that maps each tapped child to a ContactButton and
 * passes it to a single listener. Buttons come either from the inflated layout, whose children get
 * the shared click listener in initButtons, or from addContactButton, which tags each new
 * ImageView with its enum value. A child's tag decides which action it stands for, so the same tag
 * lookup drives both click dispatch and visibility changes.
 */
package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vc.videochat.R;

public class ContactMenu extends LinearLayout
{
	// Public constants

	public static enum ContactButton
	{
		/**
		 * UNKNOWN marks a child whose tag cannot be read as a button; clicks on such a child are
		 * not reported.
		 */
		UNKNOWN(-1),
		CALL(0),
		CHAT(1),
		PROFILE(2),
		ADD(3);

		private int mValue;

		ContactButton(int value)
		{
			mValue = value;
		}

		/**
		 * Returns the number given to the constant, from -1 for UNKNOWN to 3 for ADD.
		 */
		public int toInt()
		{
			return mValue;
		}
	}

	public interface ContactMenuListener
	{

		public void onContactButtonClick(ContactButton button);
	}

	// Private members

	private ContactMenuListener mMenuListener;

	/**
	 * Container inside the inflated layout that holds every button; lookups and additions both go
	 * through it.
	 */
	private ViewGroup mButtonsContainer;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public ContactMenu(Context context)
	{
		super(context);

		init(context);
	}

	public ContactMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ContactMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	// -------------------------------------------------------------------------
	// Initialization
	// -------------------------------------------------------------------------

	private void init(Context context)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.contact_menu,
				this);
		// The layout must contain buttonsContainer, since initButtons walks its children without a
		// null check on the container.
		setOrientation(HORIZONTAL);
		mButtonsContainer = (ViewGroup) findViewById(R.id.buttonsContainer);
		initButtons();
	}

	private void initButtons()
	{
		// Only children present after inflation are wired here, and buttons added later get the
		// listener in addContactButton. The listener field is already set, because field
		// initializers run before the constructor body that calls init.
		for (int i = 0; i < mButtonsContainer.getChildCount(); i++)
		{
			View childView = mButtonsContainer.getChildAt(i);
			if (childView != null)
			{
				childView.setOnClickListener(mButtonClickListener);
			}
		}
	}

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------

	public void setMenuListener(ContactMenuListener menuListener)
	{
		mMenuListener = menuListener;
	}

	// -------------------------------------------------------------------------
	// Protected and private methods
	// -------------------------------------------------------------------------

	private ContactButton getContactButtonFromTag(Object tag)
	{
		// Accepts either a ContactButton set by addContactButton or a String naming a constant, as
		// a layout tag would give; any other type or an unmatched name throws inside the try and
		// ends as UNKNOWN. Example: "CHAT" gives CHAT, while "chat" or an Integer gives UNKNOWN.
		if (tag != null)
		{
			try
			{
				if (tag instanceof ContactButton)
				{
					return (ContactButton) tag;
				} else
				{
					return ContactButton.valueOf((String) tag);
				}
			} catch (Exception e)
			{
			}
		}
		return ContactButton.UNKNOWN;
	}

	private void fireMenuListener(ContactButton button)
	{
		if (mMenuListener != null)
		{
			mMenuListener.onContactButtonClick(button);
		}
	}

	protected View addContactButton(ContactButton button, int resId)
	{
		ImageView buttonView = new ImageView(getContext());
		buttonView.setTag(button);
		buttonView.setOnClickListener(mButtonClickListener);
		buttonView.setImageResource(resId);
		buttonView.setScaleType(ImageView.ScaleType.CENTER);
		// Each button wraps its width and fills the container's height, so the buttons line up
		// side by side.
		LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mButtonsContainer.addView(buttonView, viewLayoutParams);
		return buttonView;
	}

	private View getContactButtonView(ContactButton button)
	{
		// Returns the first child whose tag maps to the button, or null when none does; asking for
		// UNKNOWN matches the first child with an unreadable or missing tag.
		for (int i = 0; i < mButtonsContainer.getChildCount(); i++)
		{
			View childView = mButtonsContainer.getChildAt(i);
			if (childView != null)
			{
				ContactButton childButton = getContactButtonFromTag(childView
						.getTag());
				if (childButton.equals(button))
				{
					return childView;
				}
			}
		}
		return null;
	}

	public void setContactButtonVisibility(ContactButton button, boolean visible)
	{
		View buttonView = getContactButtonView(button);
		if (buttonView != null)
		{
			// Hidden buttons use GONE, so the remaining ones close the gap; if no child matches,
			// the call does nothing.
			buttonView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	// -------------------------------------------------------------------------
	// Event handling
	// -------------------------------------------------------------------------

	private View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Uses the same lookup as setContactButtonVisibility, so a child counts as a button
			// only if its tag reads as one.
			ContactButton button = getContactButtonFromTag(v.getTag());

			if (button != ContactButton.UNKNOWN)
			{
				fireMenuListener(button);
			}
		}
	};
}
