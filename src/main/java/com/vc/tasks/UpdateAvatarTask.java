/*
 * Uploads the user's own picture through the JNI manager on a background thread, then announces
 * the change. A bitmap passed to the constructor takes priority and is compressed to JPEG. Without
 * one, the first execute argument is read as a file path and its raw bytes are sent. The
 * constructors pass the peer id through RemoveInstance before storing it. On the main thread,
 * onPostExecute sets the drawer refresh flag and posts a sticky picture-updated event for that id.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.vc.gui.activities.UserProfile;
import com.vc.intent.EventPictureUpdated;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UpdateAvatarTask extends AsyncTask<String, Void, Void> {

    private final static String TAG = UpdateAvatarTask.class.getSimpleName();
    /**
     * Optional picture; when null, doInBackground falls back to the file path argument.
     */
    private Bitmap mBitmap;
    /**
     * The picture-updated event is posted only when this is non-null.
     */
    private String mPeerId;

    public UpdateAvatarTask(String peerId) {
        mPeerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(peerId);
    }

    public UpdateAvatarTask(String peerId, Bitmap pic) {
        mPeerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(peerId);
        mBitmap = pic;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (mBitmap != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole compressed image is held in
            // memory before being handed over.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            VCEngine.getManagers().getAppLogic().getJniManager().SetMyPicture(byteArray);
        } else {
            if(params.length > 0) {
                String imagePath = params[0];
                // A null or empty path uploads nothing, but onPostExecute still runs and posts the
                // event.
                if (imagePath != null && !imagePath.equals("")) {
                    File f = new File(imagePath);
                    // A file that does not exist reports length 0; the FileInputStream constructor
                    // then throws FileNotFoundException, which is only logged.
                    int size = (int) f.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = null;
                        try {
                            buf = new BufferedInputStream(new FileInputStream(f));
                            buf.read(bytes, 0, bytes.length);
                            VCEngine.getManagers().getAppLogic().getJniManager().SetMyPicture(bytes);
                        } finally {
                            if (buf != null) {
                                buf.close();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        AppLogger.e(TAG, "Update avatar error: " + e.toString());
                    } catch (IOException e) {
                        // Only an I/O failure clears the flag; the exception is caught, so
                        // onPostExecute still runs afterwards.
                        UserProfile.requestUpdateAvatarInTheLeftDrawer = false;
                        AppLogger.e(TAG, "Update avatar error: " + e.toString());
                    }
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UserProfile.requestUpdateAvatarInTheLeftDrawer = true;
        if(mPeerId != null) {
            // Sticky, so a subscriber that registers later still receives the most recent event.
            EventBus.getDefault().postSticky(new EventPictureUpdated(mPeerId, null));
        }
    }
}
