/*
 * Screen for starting and stopping the display of the call on a cast device. The route button is
 * given the selector of a RemoteDisplayHandler built with this activity, which also implements the
 * remote display service's callbacks. The status text and the stop button are refreshed from
 * isCasting when the screen is created, when stop is pressed, and when a session starts, fails or
 * ends.
 */
package com.vc.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.remote_display.RemoteDisplayHandler;
import com.vc.remote_display.interfaces.IRemoteDisplay;
import com.vc.videochat.R;

/**
 * Lets the user pick a cast device to show the call on. Selecting a route starts the remote
 * display service through RemoteDisplayHandler; the stop button or leaving the screen ends it.
 */
public class CastSender extends TCBaseActivity implements CastRemoteDisplayLocalService.Callbacks {

    private IRemoteDisplay mRemoteDisplay;
    private TextView mStatus;
    private Button mStopButton;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_cast_sender);

        Toolbar toolbar = findViewById(R.id.cast_sender_toolbar);
        toolbar.setTitle(R.string.cast_sender_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mStatus = findViewById(R.id.cast_sender_status);
        mStopButton = findViewById(R.id.cast_sender_stop);

        mRemoteDisplay = new RemoteDisplayHandler(this);
        MediaRouteButton routeButton = findViewById(R.id.cast_sender_route_button);
        // The route button lists only the routes that match the handler's selector.
        routeButton.setRouteSelector(mRemoteDisplay.getSelector());

        // Stop ends the service and then re-reads isCasting, so the status text and button follow
        // whatever the handler now reports.
        mStopButton.setOnClickListener(v -> {
            mRemoteDisplay.stopCastService();
            updateState();
        });
        updateState();
        // setTheme runs after the views are found because it colours mStatus.
        setTheme();
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        // A rotation keeps the session; the new instance finds it through isCasting.
        if (mRemoteDisplay != null && !isChangingConfigurations()) {
            mRemoteDisplay.removeCallbacksAndReferences();
        }
    }

    @Override
    public void setTheme() {
        findViewById(R.id.cast_sender_root).setBackgroundColor(getColorAttr(R.attr.background_1));
        findViewById(R.id.cast_sender_toolbar).setBackgroundColor(getColorAttr(R.attr.primary_1));
        mStatus.setTextColor(getColorAttr(R.attr.primaryTextColor));
    }

    /**
     * The only place the UI is synced: the status text and the stop button's visibility both come
     * from isCasting, never from which callback fired.
     */
    private void updateState() {
        boolean casting = mRemoteDisplay.isCasting();
        mStatus.setText(casting ? R.string.casting_video_is_in_the_process : R.string.cast_sender_hint);
        mStopButton.setVisibility(casting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onServiceCreated(CastRemoteDisplayLocalService service) {
    }

    @Override
    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
        // Service callbacks are not assumed to be on the UI thread, so the view update is posted
        // with runOnUiThread.
        runOnUiThread(this::updateState);
    }

    @Override
    public void onRemoteDisplaySessionError(Status status) {
        AlertGenerator.showToast(R.string.cast_sender_error);
        runOnUiThread(this::updateState);
    }

    @Override
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service) {
        runOnUiThread(this::updateState);
    }
}
