/*
 * Shows a round avatar for a peer, taken from one of two shared bitmap caches or built on a
 * background thread. setPeerId stores the peer key and, on the main thread, startLoadAvatarTask
 * either shows the cached bitmap or queues a build on an executor shared by every instance. The
 * built result is always cached but is posted back to the view only if the view still shows that
 * peer. While attached, the view is registered on the default EventBus, so a picture-update event
 * for its peer rebuilds, recaches and shows the avatar.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.logic.AvatarHelper;
import com.vc.intent.EventPictureUpdated;
import com.vc.model.VCEngine;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AvatarView extends AppCompatImageView {

    private static final boolean PRINT_LOG = false;

    private static final String TAG = AvatarView.class.getSimpleName();

    /**
     * Static and lazily created, so every AvatarView queues its avatar work on the same single
     * thread, and the tasks run one at a time in submission order.
     */
    private static ExecutorService mSingleThreadPoll;

    private static ExecutorService getSingleThreadExecutor() {
        if (mSingleThreadPoll == null) {
            mSingleThreadPoll = Executors.newSingleThreadExecutor();
        }
        return mSingleThreadPoll;
    }

    private DecodeAvatarTask mDecodeTask;
    /**
     * Holds the key of the peer currently shown; background results and events compare against it
     * so work for a peer the view no longer shows is dropped.
     */
    private final AtomicReference<String> mPeerIdRef = new AtomicReference<>();
    private int mDefaultImgSize;
    private AvatarType avatarType = AvatarType.PEER;

    public enum AvatarType {
        CHAT,
        CONFERENCE,
        PEER,
    }

    /**
     * The stored key is the value that RemoveInstance returns for peerId, not peerId itself, and
     * later loads and event matches use that value.
     */
    public void setPeerIdRef(String peerId){
        this.mPeerIdRef.set(VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(peerId));
    }

    /**
     * EventBus delivers this method on the main thread. It matches only when both ids are
     * non-empty and equal ignoring case.
     */
    public void onEventMainThread(EventPictureUpdated event) {
        String peerId = event.getPeerId();
        if (!TextUtils.isEmpty(peerId) &&
                !TextUtils.isEmpty(mPeerIdRef.get()) &&
                mPeerIdRef.get().equalsIgnoreCase(peerId)) {
            AppLogger.i(TAG, "setting the pic");

            getSingleThreadExecutor().submit(() -> {
                Bitmap bitmap = event.getBitmap();
                if (bitmap == null) {
                    // An event that carries no bitmap falls back to a built avatar at the default
                    // size.
                    bitmap = AvatarHelper.getUserAvatar(peerId, mDefaultImgSize);
                }
                bitmap = VCEngine.appInfo().getGuiHelper().getRoundBitmap(bitmap);

                // Only bitmaps at least 180 px wide go to the full-size cache, matching the 180
                // split in startLoadAvatarTask. The scaled cache receives every bitmap, so a 120
                // px bitmap is stored there alone.
                if (bitmap.getWidth() >= 180) {
                    MyProfile.getContacts().getAvatarCache().put(peerId, bitmap);
                }

                Bitmap finalBitmap = bitmap;
                MyProfile.getContacts().getAvatarCacheScaled().put(peerId, finalBitmap);

                post(() -> setImageBitmap(finalBitmap));
            });
        }
    }

    public AvatarView(Context context) {
        super(context);
        init(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        setScaleType(ImageView.ScaleType.FIT_XY);

        // The default size, used when callers pass 0, is the profile avatar dimension in TV mode
        // and the tab height otherwise.
        mDefaultImgSize = ConfigurationHelper.isAndroidTvMode(context) ? (int) context.getResources()
                .getDimension(R.dimen.user_profile_avatar_size) : (int) context.getResources()
                .getDimension(R.dimen.tab_height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        broadcastsOn();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the decode task and unregisters before the superclass detaches, so events stop
        // once the view leaves its window.
        stopDecodeTask();
        broadcastsOff();

        super.onDetachedFromWindow();
    }

    public void setPeerId(final String peerId, final int imageSize, AvatarType... avatarType) {
        setPeerId(peerId, "", imageSize, avatarType);
    }

    /**
     * Only the first avatarType argument counts, and none means PEER. A null peerId clears the
     * stored key without touching the shown image, so results for the old peer are discarded when
     * they arrive.
     */
    public void setPeerId(final String peerId, String avatarText, final int imageSize, AvatarType... avatarType) {
        if (avatarType != null && avatarType.length > 0) {
            this.avatarType = avatarType[0];
        } else {
            this.avatarType = AvatarType.PEER;
        }
        if (peerId != null) {
            setPeerIdRef(peerId);
            loadAvatarMainThread(this.mPeerIdRef.get(), avatarText, imageSize);
        } else {
            mPeerIdRef.set(null);
        }
    }

    public void setPeerId(final String peerId) {
        setPeerId(peerId, 0, AvatarType.PEER);
    }

    public Bitmap getBitmap() {
        return getBitmap(getDrawable());
    }

    /**
     * Returns the bitmap of a BitmapDrawable, or of the last (top) layer of a TransitionDrawable;
     * any other drawable, or null, gives null.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof TransitionDrawable) {
                TransitionDrawable td = (TransitionDrawable) drawable;
                int layersCount = td.getNumberOfLayers();
                if (layersCount > 0) {
                    Drawable lastLayer = td.getDrawable(layersCount - 1);
                    if (lastLayer != null && lastLayer instanceof BitmapDrawable) {
                        return ((BitmapDrawable) lastLayer).getBitmap();
                    }
                }
            }
        }
        return null;
    }

    private void loadAvatarMainThread(final String peerId, String avatarText, final int imageSize) {
        // Loading changes view state, so a call made off the main thread is posted to the view's
        // queue instead of running directly.
        if (Looper.getMainLooper()
                .getThread() == Thread.currentThread()) {
            loadAvatar(peerId, avatarText, imageSize);
        } else {
            post(() -> loadAvatar(peerId, avatarText, imageSize));
        }
    }

    /**
     * Before calling this method a caller should ensure this method
     * is called from the main UI thread.
     */
    private void loadAvatar(String peerId, String avatarText, int imageSize) {
        int width = getViewWidth();
        int height = getViewHeight();
        // Loading goes ahead if either dimension is non-zero. A view with no fixed size that has
        // not been measured yet loads nothing here.
        if (width != 0 || height != 0) {
            startLoadAvatarTask(peerId, avatarText, false, imageSize);
        }
    }

    private int getViewWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // MATCH_PARENT and WRAP_CONTENT are negative, so the params supply only a fixed pixel
            // size; in every other case the measured size is used.
            int res = params.width;
            if (res > 0) {
                return res;
            }
        }
        return getMeasuredWidth();
    }

    private int getViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            int res = params.height;
            if (res > 0) {
                return res;
            }
        }
        return getMeasuredHeight();
    }

    private void startLoadAvatarTask(String peerId, String avatarText, boolean forceAnimated, int imageSize) {
        if (peerId.isEmpty()) {
            return;
        }

        // Sizes under 180, including 0 (the default size), read and write the scaled cache; e.g. a
        // size of 96 uses getAvatarCacheScaled and a size of 200 uses getAvatarCache.
        Map<String, Bitmap> cache = imageSize < 180 ? MyProfile.getContacts()
                .getAvatarCacheScaled() : MyProfile.getContacts()
                .getAvatarCache();

        Bitmap cachedBitmap = cache.get(peerId);
        if (cachedBitmap != null) {
            setImageBitmap(cachedBitmap);
        } else {
            // Clears the previous image so it does not stay on screen while the new avatar is
            // built.
            setImageDrawable(null);
            final AvatarType requestedType = avatarType;
            getSingleThreadExecutor().submit(() -> {
                Bitmap bitmap = null;
                // avatarType is read when the task is queued, so a later setPeerId does not
                // change which kind of avatar gets built.
                switch (requestedType) {
                    case PEER:
                        bitmap = AvatarHelper.getUserAvatar(peerId, imageSize == 0 ? mDefaultImgSize : imageSize);
                        break;
                    case CHAT:
                    case CONFERENCE:
                        bitmap = AvatarHelper.getMultiAvatar(peerId, imageSize == 0 ? mDefaultImgSize : imageSize, requestedType, avatarText);
                        break;
                    default:
                        break;
                }
                bitmap = VCEngine.appInfo().getGuiHelper().getRoundBitmap(bitmap);
                cache.put(peerId, bitmap);

                Bitmap finalBitmap = bitmap;
                post(() -> {
                    // The view may have been given another peer while the task ran. The bitmap is
                    // still cached, but it is shown only if the stored key still matches.
                    if (peerId.equals(mPeerIdRef.get())) {
                        setImageBitmap(finalBitmap);
                    }
                });
            });
        }
    }

    private void stopDecodeTask() {
        if (mDecodeTask != null) {
            // Clears the listener before cancelling, and drops the reference even when no task
            // exists, so the next load starts with no task.
            mDecodeTask.setDecodeListener(null);
            mDecodeTask.cancel(true);
        }
        mDecodeTask = null;
    }

    private void broadcastsOn() {
        // Checks first so that repeated attaches never register the same view twice.
        if (!EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
    }

    public void broadcastsOff() {
        EventBus.getDefault()
                .unregister(this);
    }
}
