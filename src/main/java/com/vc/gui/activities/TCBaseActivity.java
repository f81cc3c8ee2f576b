/*
 * Base activity that passes each lifecycle callback through a cached applicability check and calls
 * the matching *Impl hook only when that check is not NO. Subclasses override the hooks rather
 * than the callbacks. The check asks the subclass first; if the subclass leaves it NOTCHECKED, the
 * result is NO when ActivitySwitcher.showUrgentActivity shows something and YES otherwise. The
 * cached value is recomputed whenever the lifecycle moves back to an earlier event. The class also
 * provides permission checks, EventBus registration guards, status-bar colouring and immersive
 * mode shared by screens.
 */
package com.vc.gui.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.hwlib.DeviceInfo;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.service.fcm.FirebaseDataHolderBase;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.GAHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class TCBaseActivity extends AppCompatActivity implements ThemeChangeListener
{
    protected static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2341;
    public static final int REPEATED_WRITE_EXTERNAL_STORAGE_REQUEST = 2348;
    public static final int REPEATED_CAMERA_REQUEST = 2368;

    /**
     * Result of the applicability check: NOTCHECKED forces a fresh evaluation, and only NO
     * suppresses the hooks, so YES and PARTIALLY behave the same here.
     */
    public enum Apps2LcMap {
        NOTCHECKED,
        NO,
        YES,
        PARTIALLY
    };

    private Apps2LcMap m_appStateApplicable = Apps2LcMap.NOTCHECKED;
    /**
     * Starts at ON_ANY, the highest Lifecycle.Event ordinal, so the first check with any real
     * event counts as moving back.
     */
    private Lifecycle.Event m_lastLCEvent = Lifecycle.Event.ON_ANY;

    protected void onNewIntentImpl(Intent intent){}
    protected void onCreateImpl(Bundle savedInstanceState){}
    protected void onPostCreateImpl(@Nullable Bundle savedInstanceState){}
    protected void onStartImpl(){}
    protected void onRestartImpl(){}
    protected void onResumeImpl(){}
    protected void onPostResumeImpl(){}
    protected void onPauseImpl(){}
    protected void onStopImpl(){}
    protected void onDestroyImpl(){}
    protected void onBackPressedImpl(){}

    public final Apps2LcMap getAppStateApplicability(){ return m_appStateApplicable; }
    /**
     * Subclass override point; returning NOTCHECKED defers the decision to
     * ActivitySwitcher.showUrgentActivity.
     */
    protected Apps2LcMap getAppStateApplicability(Lifecycle.Event ev)
    {
        return Apps2LcMap.NOTCHECKED;
    }

    /**
     * Caches the decision per lifecycle pass. Example: after onStop records ON_STOP (ordinal 4),
     * onRestart checks ON_START (ordinal 1), which is lower, so the decision is recomputed;
     * ON_PAUSE after ON_RESUME is higher and reuses the cached value.
     */
    private Apps2LcMap appStateApplicability(Lifecycle.Event ev)
    {
        // Lifecycle went back to an earlier event - check applicability again.
        if (ev.ordinal() < m_lastLCEvent.ordinal())
        {
            m_appStateApplicable = Apps2LcMap.NOTCHECKED;
        }

        if (m_appStateApplicable == Apps2LcMap.NOTCHECKED)
        {
            m_appStateApplicable = getAppStateApplicability(ev);

            // When showUrgentActivity reports that it showed another activity, this screen's hooks
            // are skipped.
            if( m_appStateApplicable == Apps2LcMap.NOTCHECKED )
                if ( ActivitySwitcher.showUrgentActivity( this, null ) )
                    m_appStateApplicable = Apps2LcMap.NO;
                else
                    m_appStateApplicable = Apps2LcMap.YES;
        }

        // Recorded after every check, so the next call compares against the most recent event,
        // whatever its source.
        m_lastLCEvent = ev;
        return m_appStateApplicable;
    }

    public void setStyleTheme(){}

    @Override
    public void onBackPressed()
    {
        // Uses ON_CREATE, which is lower than any event except ON_CREATE itself, so pressing back
        // nearly always re-evaluates.
        if (appStateApplicability( Lifecycle.Event.ON_CREATE ) != Apps2LcMap.NO)
            onBackPressedImpl();
        super.onBackPressed();
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        TraceHelper.traceActivityLifeCycle();

        super.onCreate ( savedInstanceState );
        GAHelper.trackScreen(this.getClass().getSimpleName());
        FirebaseDataHolderBase.GetInstance().track(this);
        setStyleTheme();

        // SchemeHelper screens skip the check, the overlay hiding and hideSystemUiIfNeed, and
        // always run onCreateImpl.
        if( this instanceof SchemeHelper )
        {
            onCreateImpl ( savedInstanceState );
        }
        else
        {
            if (appStateApplicability( Lifecycle.Event.ON_CREATE ) != Apps2LcMap.NO)
            {
                // Outside a conference the conference overlay is hidden before the subclass builds
                // its screen; Splash is left out.
                if (!(this instanceof Splash) && !VCEngine.getManagers().getAppLogic().getConferenceManager().isConference()) {
                    VCEngine.appInfo().getGuiHelper().getOverlayViewManager().hideConferenceOverlayView();
                }

                onCreateImpl( savedInstanceState );
                // Runs only when the check passes.
                hideSystemUiIfNeed();
            }
        }
    }

    @Override
    protected void onPostCreate ( Bundle savedInstanceState )
    {
        TraceHelper.traceActivityLifeCycle();

        super.onPostCreate( savedInstanceState );
        if (appStateApplicability( Lifecycle.Event.ON_CREATE ) != Apps2LcMap.NO)
        {
            // Repeats the overlay hiding after creation, here also excluding SchemeHelper screens.
            if (!(this instanceof Splash) && !(this instanceof SchemeHelper) && !VCEngine.getManagers().getAppLogic().getConferenceManager().isConference()) {
                VCEngine.appInfo().getGuiHelper().getOverlayViewManager().hideConferenceOverlayView();
            }
            onPostCreateImpl( savedInstanceState );
        }
    }

    @Override
    protected void onDestroy()
    {
        TraceHelper.traceActivityLifeCycle();
        if (appStateApplicability( Lifecycle.Event.ON_DESTROY ) != Apps2LcMap.NO)
            onDestroyImpl();
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onRestart();
        // Tracking is restarted before the check, so it runs even when the hook is suppressed.
        FirebaseDataHolderBase.GetInstance().restartTracking(this);
        if (appStateApplicability( Lifecycle.Event.ON_START ) != Apps2LcMap.NO)
            onRestartImpl();
    }

    @Override
    protected void onStart()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onStart();
        if (appStateApplicability( Lifecycle.Event.ON_START ) != Apps2LcMap.NO)
            onStartImpl();
    }

    @Override
    protected void onStop()
    {
        TraceHelper.traceActivityLifeCycle();
        // The hook runs before recording this as the last activity and before tracking stops;
        // super.onStop comes last.
        if (appStateApplicability( Lifecycle.Event.ON_STOP ) != Apps2LcMap.NO)
            onStopImpl();
        VCEngine.instance().setLastActivity( this );
        FirebaseDataHolderBase.GetInstance().stopTracking(this);
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onResume();
        if (appStateApplicability( Lifecycle.Event.ON_RESUME ) != Apps2LcMap.NO)
            onResumeImpl();
    }

    @Override
    protected void onPostResume()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onPostResume();

        // Reads the cached value without re-evaluating, so it reflects the check made in onResume.
        if (getAppStateApplicability() != Apps2LcMap.NO)
            onPostResumeImpl();
    }

    @Override
    protected void onPause()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onPause ();
        if (appStateApplicability( Lifecycle.Event.ON_PAUSE ) != Apps2LcMap.NO)
            onPauseImpl();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Checked as ON_PAUSE, so a new intent arriving while resumed reuses the cached decision.
        if (appStateApplicability( Lifecycle.Event.ON_PAUSE ) != Apps2LcMap.NO) {
            onNewIntentImpl(intent);
        }
    }

    /**
     * Does nothing in Android TV mode. With the drawer closed the bar uses primary_2 and light
     * status-bar icons; with it open it uses primary_1 and clears the flags. With animation, the
     * colour blends from one to the other over 350 ms.
     */
    public void setStatusBarColor(boolean isDrawerClosed, boolean withAnimation) {
        final Context context = VCEngine.appInfo().getAppCtx();
        if (ConfigurationHelper.isAndroidTvMode(context)) {
            return;
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        final View decor = window.getDecorView();
        int sStatusBarMainColor = getColorAttr(R.attr.primary_2);
        int sStatusBarDarkGreyColor = getColorAttr(R.attr.primary_1);
        if (withAnimation) {
            int colorFrom = isDrawerClosed ? sStatusBarDarkGreyColor : sStatusBarMainColor;
            int colorTo = isDrawerClosed ? sStatusBarMainColor : sStatusBarDarkGreyColor;
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(350);
            colorAnimation.addUpdateListener(animator -> {
                int color = (int) animator.getAnimatedValue();
                window.setStatusBarColor(color);
                decor.setSystemUiVisibility(isDrawerClosed
                        ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            });
            colorAnimation.start();
        } else {

            int statusBarColor = isDrawerClosed ? sStatusBarMainColor : sStatusBarDarkGreyColor;
            window.setStatusBarColor(statusBarColor);
            decor.setSystemUiVisibility(isDrawerClosed
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }

    }


    /**
     * True only if every permission is granted; it stops at the first missing one and returns true
     * for an empty argument list.
     */
    public boolean hasPermission(String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(int RequestCode, String... permission) {
        ActivityCompat.requestPermissions(this, permission, RequestCode);
    }

    /**
     * Asks for a contact update only when the cached contact list is empty.
     */
    protected void updateContactListIfEmpty() {
        if (MyProfile.getContacts().getContactList().isEmpty()) {
            MyProfile.getContacts().update();
        }
    }

    /**
     * Acts only on a custom server. It always clears the show-status flag, and also turns off
     * showing the status by default when the user cancelled manually.
     */
    public void resetDefaultsOfTheCustomServerNotification(boolean canceledManually)
    {
        if( VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() != ServerType.CUSTOM_SERVER)
            return;

        new PreferencesManager( VCEngine.appInfo().getAppCtx() ).putShowAppStatusFlag( false );

        if( !canceledManually )
            return;

        new PreferencesManager( VCEngine.appInfo().getAppCtx() ).showAppStatusByDefault( false );
    }

    /**
     * The isRegistered guard keeps a second call from registering the same object twice.
     */
    protected void register(boolean isSticky) {
        if (!EventBus.getDefault().isRegistered(this)) {
            if (isSticky) {
                EventBus.getDefault().registerSticky(this);
            } else {
                EventBus.getDefault().register(this);
            }
        }
    }

    protected void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only on Minrray devices; posting to the engine handler defers the flag change until after
     * the current call, including onCreate, returns.
     */
    public void hideSystemUiIfNeed() {
        if (DeviceInfo.isMinrray()) {
            VCEngine.getHandler().post(this::hideSystemUI);
        }
    }

    /**
     * Hides the status and navigation bars in immersive mode, with layout flags that keep content
     * sized as if the bars were absent.
     */
    public void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); }
}
