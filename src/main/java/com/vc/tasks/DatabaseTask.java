/*
 * Runs one database action, picked by DatabaseTaskType, on a background thread, then reports to a
 * weakly held listener on the main thread. Only MARK_CALLS_AS_READ does work, and the result
 * passed on is always null.
 */
package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.enums.DatabaseTaskType;
import com.vc.interfaces.CustomTaskListener;
import com.vc.model.VCEngine;

import java.lang.ref.WeakReference;

public class DatabaseTask extends AsyncTask<Void, Void, Object> {
	
	private WeakReference<CustomTaskListener> mTaskListenerRef;
	
	private DatabaseTaskType mTaskType = DatabaseTaskType.UNKNOWN;
	
	public DatabaseTask(DatabaseTaskType taskType, CustomTaskListener taskListener) {
		mTaskType = taskType;
		
		setTaskListener(taskListener);
	}

	public void setTaskListener(CustomTaskListener taskListener) {
		// A weak reference lets the listener be collected while the task runs; then the finish
		// call is silently dropped.
		mTaskListenerRef = new WeakReference<CustomTaskListener>(taskListener);
	}

	@Override
	protected Object doInBackground(Void... params) {
		switch (mTaskType) {
			case MARK_CALLS_AS_READ:
				VCEngine.getManagers().getData().getCallDbManager().markAllCallsAsReaded();
				break;
				
		default:
			break;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		fireTaskFinished(result);
	}

	private void fireTaskFinished(Object result) {
		CustomTaskListener taskListener = null;
		
		// Skips the call when no listener was set or it was already collected.
		if (mTaskListenerRef != null) {
			taskListener = mTaskListenerRef.get();
			
			if (taskListener != null) {
				taskListener.onTaskFinished(result);
			}
		}
	}

}
