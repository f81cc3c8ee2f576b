/*
 * Builds the options menu shown for one chat message and carries out the chosen option through
 * Android intents. getMsgMenuDialogConfiguration parses the message once with LinkHelper. It
 * always adds copy, share and forward-by-SMS items, and adds email, SMS, call and copy-URL items
 * only for the links it finds. It then installs a listener that maps each item id back to an
 * action, and the integer constants tie each added item to its switch case.
 */
package com.vc.gui.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.model.IntentStarter;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.CompClipboardManager;
import com.vc.utils.txt.LinkHelper;
import com.vc.videochat.R;

public class ChatHelper {
	/**
	 * Being false, this makes log() write nothing.
	 */
	private final boolean PRINT_LOG = false;

	private final String TAG = ChatHelper.class.getSimpleName();


	/**
	 * Returns the configured menu, whose title is the full message text; the caller shows the
	 * dialog itself.
	 */
	public MenuDialogConfiguration getMsgMenuDialogConfiguration(final Activity activity, final String msg) {

		log("Messege as params "+ msg);

		// Parsed once here; the listener captures these links, so clicks act on the message as it
		// was when the menu was built.
		final LinkHelper.ChatMsgLink links = LinkHelper.getLinks(msg);

		MenuDialogConfiguration mConf = new MenuDialogConfiguration()
			.setTitle(msg)
			.addMenuItem(COPY_MESSAGE_ITEM, activity.getString(R.string.chat_copy_message), R.drawable.im_btn_copy_dialog)
			.addMenuItem(FORWARD_BY_EMAIL_ITEM, activity.getString(R.string.share), R.drawable.im_btn_share)
			.addMenuItem(FORWARD_BY_SMS_ITEM, activity.getString(R.string.forward_message_by_sms), R.drawable.im_btn_invite_sms);
		if (links.email != null) {
			mConf.addMenuItem(SEND_EMAIL_ITEM, activity.getString(R.string.chat_msg_action_email), R.drawable.im_btn_invite_email);
		}

		// A detected phone number enables both texting and dialing it.
		if (links.phone != null) {
			mConf.addMenuItem(SEND_SMS_ITEM, activity.getString(R.string.chat_msg_action_sms), R.drawable.im_btn_invite_sms);
			mConf.addMenuItem(CALL_ITEM, activity.getString(R.string.chat_msg_action_phone_call), R.drawable.im_btn_call_dialog);
		}

		if (links.url != null) {
            mConf.addMenuItem(COPY_URL_ITEM, activity.getString(R.string.copy_url), R.drawable.im_btn_copy_dialog);
		}

			mConf.setMenuListener(new SimpleMenuDialogListener() {
			@Override
			public void onMenuItemClick(int itemId) {
				log("Clicked item " + itemId);
				// A null message makes every item do nothing.
				if (msg == null) {
					return;
				}

				final String phone;

				phone = links.phone;

				switch (itemId) {
					case COPY_MESSAGE_ITEM:
						CompClipboardManager.getInstance().setText(activity, msg, msg);
						break;

					case FORWARD_BY_EMAIL_ITEM:
						IntentStarter.sendText(activity, msg);
						break;

					case FORWARD_BY_SMS_ITEM:
						sendSms(activity, msg);
						break;

					case SEND_EMAIL_ITEM:
						// EXTRA_EMAIL expects an array, so the single detected address is wrapped
						// in one.
						final String[] recipients = {links.email};
						sendEmail(activity, msg, recipients);
						break;

					case SEND_SMS_ITEM:
						sendSms(activity, msg, phone);
						break;

					case CALL_ITEM:
						dial(activity, phone);
						break;

					case COPY_URL_ITEM:
						// Puts the URL on the clipboard, with the message as its label.
						CompClipboardManager.getInstance().setText(activity, msg, links.url);
						break;
				}
			}
		});

		return mConf;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Failures
	 * such as having no dialer app are logged and swallowed.
	 */
	private void dial(final Activity activity, final String phone) {

		try {
			Uri phoneNumberUri = Uri.parse("tel:" + phone);
			Intent callSenderIntent = new Intent(Intent.ACTION_DIAL);;
			callSenderIntent.setData(phoneNumberUri);
			activity.startActivity(callSenderIntent);
		} catch (Exception e) {
			AppLogger.printStackTraceI(e);
		}

	}

	/**
	 * On KitKat and later, sends plain text aimed at the default SMS app when one is set, or at
	 * any ACTION_SEND handler otherwise; the number travels in the "address" extra. Older versions
	 * use an ACTION_VIEW SMS intent through a chooser. Unlike dial, exceptions from startActivity
	 * propagate.
	 */
	private void sendSms(final Activity activity, final String msg, final String phone) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String myPackageName = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				myPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
			}

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.putExtra("address", phone);

			if (myPackageName != null) { // Can be null when there is no default SMS app.
				sendIntent.setPackage(myPackageName);
			}

			activity.startActivity(sendIntent);
		} else {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.putExtra("sms_body", msg);
			viewIntent.putExtra("address", phone);
			viewIntent.setType("vnd.android-dir/mms-sms");
			Intent chooser = Intent.createChooser(viewIntent, null);
			chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activity.startActivity(chooser);
		}
	}

	/**
	 * Opens an email chooser with the detected address as recipient, the chat_message string as
	 * subject and the message as body.
	 */
	private void sendEmail(final Activity activity, final String msg, String[] emailTo) {		
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.chat_message));
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		Intent chooser = Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_email));
		activity.startActivity(chooser);
	}

	/**
	 * Same as the three-argument sendSms but with no recipient, so the user picks one in the SMS
	 * app.
	 */
	private void sendSms(final Activity activity, final String msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String myPackageName = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				myPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
			}

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

			if (myPackageName != null) { // Can be null when there is no default SMS app.
				sendIntent.setPackage(myPackageName);
			}

			activity.startActivity(sendIntent);
		} else {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.putExtra("sms_body", msg);
			viewIntent.setType("vnd.android-dir/mms-sms");
			Intent chooser = Intent.createChooser(viewIntent, null);
			chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activity.startActivity(chooser);
		}
	}
	
	/**
	 * Menu item ids; each must be distinct and match a case in the listener's switch.
	 */
	private static final int COPY_MESSAGE_ITEM = 0;
	private static final int FORWARD_BY_EMAIL_ITEM = 1;
	private static final int FORWARD_BY_SMS_ITEM = 2;
	private static final int SEND_EMAIL_ITEM = 3;
	private static final int SEND_SMS_ITEM = 4;
	private static final int CALL_ITEM = 5;
	private static final int COPY_URL_ITEM = 6;


	private void log(String msg) {

		if (PRINT_LOG) AppLogger.d(TAG, msg);
	}
}
