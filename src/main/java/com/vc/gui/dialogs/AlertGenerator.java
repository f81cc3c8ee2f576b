/*
 * Shows the app's toasts and alert dialogs for contact actions, echo-test results, confirmations
 * and proxy login. Toasts go through DisplayToast, posted on VCEngine's shared handler rather than
 * shown directly. Most dialog methods store the dialog they create in the single field alert, and
 * their button handlers close it through that field. So one instance tracks only the dialog it
 * created last. The build method returns a configured builder without creating or showing
 * anything. Most builders install LockDialogsHwButtonsListener as their key listener.
 */
package com.vc.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vc.data.chat.ChatPage;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.AddressBookActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.intent.EventEchoTestResult;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.model.ActivitySwitcher;
import com.vc.model.IntentStarter;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class AlertGenerator
{
	public static final String TAG = AlertGenerator.class.getSimpleName();
	/**
	 * Holds the deep-link action only while alert(Activity, String[], DeepLinkAction) runs; it is
	 * set at entry and reset to null once the dialog is shown.
	 */
	private DeepLinkSchemeHelper.DeepLinkAction action;
	private boolean isEchoDebugEnabled;
	
	private OnUpdateUiWatcher mListener;

	/**
	 * Posts instead of calling Toast directly, so the toast is made and shown when VCEngine's
	 * handler runs it.
	 */
	public static void showToast(String msg)
	{
		VCEngine.getHandler().post(new DisplayToast(msg));
	}
	
	public static void showToast(int id)
	{
		VCEngine.getHandler().post(new DisplayToast(id));
	}
	
	/**
	 * Carries either a literal text or a string resource id, whichever constructor was used; the
	 * other field keeps its default of empty string or 0.
	 */
	public static class DisplayToast implements Runnable
	{
		private String mText            = "";
		private int    mId              = 0;
		
		public DisplayToast(String text)
		{
			mText = text;
		}
		
		public DisplayToast(int stringId)
		{
			mId = stringId;
		}

		@Override
		public void run()
		{
			// Resource ids are positive, so showToast(R.string.x) takes the resource branch, while
			// showToast("Hi") leaves mId at 0 and shows "Hi". A zero or negative id would fall
			// through to the empty text.
			if (mId > 0)
				Toast.makeText(VCEngine.appInfo().getAppCtx(), mId, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(VCEngine.appInfo().getAppCtx(), mText, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showEchoTestResultToast(Activity activity, EventEchoTestResult event)
	{
		Toast.makeText(activity, getEchoTestResultDescription(event), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Error is tested first, so a failed test reports failure whatever Result holds. GDR_OK embeds
	 * Offset as a string, for example an offset of 40 becomes "40" in the message. Every other
	 * result maps to the uncertain-offset text.
	 */
	private static String getEchoTestResultDescription(EventEchoTestResult event)
	{
		if (event.Error)
			return VCEngine.appInfo().getAppCtx().getString(R.string.echo_test_failed_str);
	    else if (event.Result == AudioDevicePair.EchoTestResult.GDR_OK)
	    	return VCEngine.appInfo().getAppCtx().getString(R.string.echo_test_passed_with_offset_str_, String.valueOf(event.Offset));
	    else if (event.Result == AudioDevicePair.EchoTestResult.GDR_NO_ECHO)
			return VCEngine.appInfo().getAppCtx().getString(R.string.no_echo_detected_str);
	    else
			return VCEngine.appInfo().getAppCtx().getString(R.string.echo_test_passed_offset_uncertain_str);
    }
	
	/**
	 * Shared by most dialog methods; creating a new dialog replaces this reference without
	 * dismissing the one it held.
	 */
	private AlertDialog alert;

    /**
     * Shows the ids as a tappable list titled by the action and dispatches a tap on the id at that
     * position. Any dismissal of this dialog finishes the activity passed in.
     */
    public void alert(final Activity activity, final String[] ids, DeepLinkSchemeHelper.DeepLinkAction action)
	{
		this.action = action;

		String message = "";

		// Actions not listed leave the title as an empty string.
		switch (action){
			case MAKE_CALL_FROM_CONTACTS:
				message = VCEngine.appInfo().getAppCtx().getString(R.string.call);
				break;
			case OPEN_CHAT_FROM_CONTACTS:
				message = VCEngine.appInfo().getAppCtx().getString(R.string.chat);
				break;
			case INVITE:
				message = VCEngine.appInfo().getAppCtx().getString(R.string.invite_friends_menu_by_id);
				break;
			case MAKE_PHONE_CALL_FROM_CONTACTS:
				message = VCEngine.appInfo().getAppCtx().getString(R.string.call_to_phone);
				break;
			default:
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.dialog_choose, null);
		final TextView title = (TextView)view.findViewById(R.id.tv_dialog_title);
		title.setText(message);

		ListView listView = (ListView) view.findViewById(R.id.list_view_dialog);
		// The lambda captures the action parameter, not the field, so clearing this.action after
		// show() does not change what a tap does. The position indexes ids safely because the
		// adapter is built from the same array.
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			switch (action){
				case MAKE_CALL_FROM_CONTACTS:
					ContactActions.makeCall(VCEngine.appInfo().getAppCtx(), ids[position], false, true);
					// Dismissing fires the dismiss listener set below, which finishes the
					// activity.
					alert.dismiss();
					break;
				case OPEN_CHAT_FROM_CONTACTS:
					Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
					// The intent is started from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings an already running chat
					// activity forward instead of stacking another.
					chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					chatIntent.putExtra("CHAT", new ChatPage(ids[position], ""));
					VCEngine.appInfo().getAppCtx().startActivity(chatIntent);

					alert.dismiss();
					break;
				// Unlike the call and chat cases, INVITE and phone-call selections leave the
				// dialog open, so the activity stays alive.
				case INVITE:{

					String[] email = {ids[position]};
					IntentStarter.emailInvite(activity, email);
				}
					break;
				case MAKE_PHONE_CALL_FROM_CONTACTS:
					ContactActions.makePhoneCall(activity, ids[position], "");
					break;
				default:
					break;
			}
		});
		// Each row shows the id string in the item_dialog layout.
		ListAdapter adapter = new ArrayAdapter(activity, R.layout.item_dialog, ids);
		listView.setAdapter(adapter);

		builder.setView(view)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Finishes the hosting activity, then closes the dialog, which triggers
						// the dismiss listener as well.
						closedActivity(activity);
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();
		// Clears the static action on AddressBookActivity and this instance's copy once the dialog
		// is visible.
		AddressBookActivity.action = null;
		this.action = null;
		// The listener is attached after show() but still applies to every later dismissal,
		// including those from list taps and the cancel button.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (activity != null) {
					activity.finish();
				}
			}
		});
	}

	private void closedActivity(Activity activity){
		activity.finish();
	}

	/**
	 * The try block keeps a call made before any dialog was stored (alert still null) from
	 * propagating; the exception is only logged.
	 */
	public void dismiss()
	{
		try
		{
			alert.dismiss();
		}
		catch (Exception e)
		{
			AppLogger.printStackTraceI(e);
		}
	}
	
	/**
	 * The count is formatted into the confirmation text. The runnable runs before the dialog
	 * closes. The dialog is kept in a local variable, not the field, so dismiss() cannot close it.
	 */
	public void alertDeleteUsers(final Activity activity, Runnable deleteUsersRunnable, int count)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.delete_contacts);
		builder.setMessage(activity.getString(R.string.delete_contacts_msg, count));
		
		builder.setPositiveButton(R.string.yes, (dialog, which) ->
		{
			deleteUsersRunnable.run();
			dialog.dismiss();
		});

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();

        alert.show();
	}

	public void alert(Context ctx, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Not cancelable, so the user must press OK; the OK handler closes whatever dialog the
		// shared field holds at that moment.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();
					}

				});

		alert = builder.create();
		alert.show();
	}
	
	 /**
     * Returns the builder without creating or showing the dialog
     */
    public AlertDialog.Builder build(final Context ctx, String message, final AlertAction cmd, 
    								 final AlertAction cmd2, String firstTitle, String secondTitle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(firstTitle, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// The positive handler dismisses first and then calls cmd, which has no
						// null check and must be non-null. The negative handler runs the optional
						// cmd2 before dismissing.
						dialog.dismiss();
						cmd.execute();
					}

				})
				.setNegativeButton(secondTitle, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (null != cmd2)
						{
							cmd2.execute();
                        }
						
						dialog.dismiss();
					}
				});

		return builder;
    }

	public void alert(final Context ctx, String message, final AlertAction cmd)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Being cancelable, this dialog can close without an OK click, and then cmd does not run.
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();
						cmd.execute();
					}

				});

		alert = builder.create();
		alert.show();
	}

    public void alert(final Context ctx, int messageId, final AlertAction cmd)
	{
        // Resolves the string resource and delegates to the String overload.
        alert(ctx, ctx.getString(messageId), cmd);
	}
	
	public void alert(final Context ctx, String message, final AlertAction cmdYes, final AlertAction cmdNo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Not cancelable. cmdYes is called without a null check and must be supplied; cmdNo is
		// optional.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();
						cmdYes.execute();
					}

				})
				.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdNo != null)
							cmdNo.execute();
					}

				});

		alert = builder.create();
		alert.show();
	}

	public void alertOverlayPermission(final Context ctx, String message, final AlertAction cmdYes, final AlertAction cmdNo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Has the same flow as the yes/no dialog, but with settings and cancel labels, and it can
		// be cancelled without choosing either.
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(ctx.getString(R.string.menu_settings), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();
						cmdYes.execute();
					}

				})
				.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdNo != null)
							cmdNo.execute();
					}

				});

		alert = builder.create();
		alert.show();
	}
	
	public AlertDialog alert (Context ctx, int message, AlertAction cmdOne, AlertAction cmdTwo, 
							   AlertAction cmdThree, int titleOne, int titleTwo, int titleThree)
	{
		// Resolves all four resource ids to strings first, so titleThree is never null on this
		// path and the third button is always added.
		return alert(ctx, ctx.getString(message), cmdOne, cmdTwo, cmdThree, ctx.getString(titleOne), ctx.getString(titleTwo), ctx.getString(titleThree));
	}
	
	public AlertDialog alert(Context ctx, String message, AlertAction cmdOne, AlertAction cmdTwo, 
							 AlertAction cmdThree, String titleOne, String titleTwo, String titleThree)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		builder.setMessage(message)
		       .setPositiveButton(titleOne, new DialogInterface.OnClickListener()
		       {

		    	   @Override
		    	   public void onClick(DialogInterface dialog, int id)
		    	   {
		    		   alert.dismiss();

		    		   if (cmdOne != null)
		    			   cmdOne.execute();
		    	   }

		       })
		       .setNeutralButton(titleTwo, new DialogInterface.OnClickListener()
		       {

		    	   @Override
		    	   public void onClick(DialogInterface dialog, int id)
		    	   {
		    		   alert.dismiss();

		    		   if (cmdTwo != null)
		    			   cmdTwo.execute();
		    	   }

		       });

		// A null titleThree leaves out the negative button entirely; the other two buttons are
		// always present.
		if (titleThree != null)
		{
			builder.setNegativeButton(titleThree, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					alert.dismiss();

					if (cmdThree != null)
						cmdThree.execute();
				}

			});
		}

		alert = builder.create();
		// Set on the created dialog, so it applies regardless of the builder's setting.
		alert.setCancelable(true);
		alert.show();
		
		return alert;
	}

	public AlertDialog alert(Context ctx, String message, AlertAction cmdOne, AlertAction cmdTwo,
							 String titleOne, String titleTwo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		builder.setMessage(message)
				.setPositiveButton(titleOne, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdOne != null)
							cmdOne.execute();
					}

				})
				.setNegativeButton(titleTwo, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdTwo != null)
							cmdTwo.execute();
					}

				});

		alert = builder.create();
		alert.setCancelable(true);
		alert.show();

		return alert;
	}

	public AlertDialog alert(Context ctx, int message, AlertAction cmdOne, AlertAction cmdTwo,
							 int titleOne, int titleTwo, DialogInterface.OnCancelListener onCancelListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
		// Passes resource ids straight to the builder. It never calls setCancelable, so the dialog
		// keeps the default cancel behaviour. The cancel listener is installed only when one is
		// given.
		builder.setMessage(message)
				.setPositiveButton(titleOne, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdOne != null)
							cmdOne.execute();
					}

				})
				.setNeutralButton(titleTwo, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						alert.dismiss();

						if (cmdTwo != null)
							cmdTwo.execute();
					}

				});

		if (onCancelListener != null)
			builder.setOnCancelListener(onCancelListener);

		alert = builder.create();
		alert.show();

		return alert;
	}
	
	public void alert(Context ctx, int messageId, AlertAction cmdYes, AlertAction cmdNo)
	{
		alert(ctx, ctx.getString(messageId), cmdYes, cmdNo);
	}
	
	public void buildProxyAuthenticationDialog(final Activity ctx, final String proxyHost, final int proxyPort, final int message)
	{
		// The layout is inflated into this FrameLayout, which is the builder's view. The dialog
		// created here only supplies a layout inflater; the one actually shown is created again
		// below and reuses the same view.
		FrameLayout fl = new FrameLayout(ctx);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(fl);
        AlertDialog alertDialog = builder.create();
 
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.proxy_authentication_dialog, fl);
        TextView tvMsg = (TextView)dialoglayout.findViewById(R.id.tv_msg);
        tvMsg.setText(R.string.proxy_authentication_dialog_msg);
        final EditText etUserName = ((EditText)dialoglayout.findViewById(R.id.et_user_name));
        final EditText etPassword = ((EditText)dialoglayout.findViewById(R.id.et_trueconf_id));
        TextView tvErrorMsg = (TextView)dialoglayout.findViewById(R.id.tv_errorMsg); 
        
        // A nonzero message is treated as an HTTP error code and shown as the name of its
        // HttpErrorCode constant; 0 keeps the error line hidden.
        if (message != 0){
        	tvErrorMsg.setVisibility(View.VISIBLE);
        	tvErrorMsg.setText(TransportCallback.HttpErrorCode.getType(message).name()); 
        }
        
        builder.setTitle(R.string.proxy_authentication_dialog_title); 
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {	
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String userName = etUserName.getText().toString();
				String password = etPassword.getText().toString();
				
				// Both fields must be non-empty: the credentials are then saved to preferences and
				// handed to the JNI layer. Otherwise a toast is shown and the whole dialog is
				// rebuilt 500 ms later with the same arguments.
				if (!(userName.isEmpty()) && !password.isEmpty()){
					PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
					pm.setProxyUser(userName);
					pm.setProxyPassword(password);
					VCEngine.getManagers().getAppLogic().getJniManager().SetHttpProxyAuthData(userName, password);
				}else{
					showToast(R.string.msg_empty_username_or_password);
					VCEngine.getHandler().postDelayed(() -> {
						buildProxyAuthenticationDialog(ctx, proxyHost, proxyPort, message); 
						
					}, 500);
				}
				
					// Runs in both branches, so the dialog always closes after OK, even when it is
					// about to be reopened.
					dialog.dismiss();
			}
		});
        builder.setOnKeyListener(new LockDialogsHwButtonsListener());
        alertDialog = builder.create();
        alertDialog.show();
	}

	/**
	 * Callback that button handlers invoke after closing their dialog.
	 */
	public interface AlertAction
	{
		void execute();
	}

	public interface OnUpdateUiWatcher
    {
        void onUpdateUiNotify(boolean isShown);
    }

    public void setOnUpdateUiWatcher(OnUpdateUiWatcher listener)
    {
        mListener = listener;
    }
}
