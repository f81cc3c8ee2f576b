/*
 * Hosts a GFXSurface as the fragment's entire view and keeps it in step with render readiness
 * reported by GFXStateController. onCreateView builds the surface and destroys it at once. The
 * controller, registered in onStart and unregistered in onStop, then calls OnRenderReady to show
 * or tear down the surface. onResume installs a listener that reapplies immersive full-screen
 * flags whenever system UI visibility changes. Most other lifecycle overrides only trace and
 * delegate to the superclass.
 */
package com.vc.gui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.vc.gui.views.opengl.GFXStateController;
import com.vc.gui.views.opengl.GFXSurface;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

/**
 * Receives GFXStateCallback events only between onStart and onStop, while it is registered with
 * the controller.
 */
public class GFXFragment extends Fragment implements GFXStateController.GFXStateCallback {
    protected final static String TAG = GFXFragment.class.getSimpleName();
    /**
     * Set in onCreateView and replaced each time the view is recreated; OnRenderReady dereferences
     * it, so render events must not arrive before a view exists.
     */
    private GFXSurface mGFXSurface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        // The surface is built with the application context from VCEngine, not the hosting
        // activity.
        mGFXSurface = new GFXSurface(VCEngine.appInfo().getAppCtx());
        // The surface starts in its destroyed state and becomes visible only when
        // OnRenderReady(true) calls show.
        mGFXSurface.destroy();

        return mGFXSurface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated()");
    }

    @Override
    public void onResume() {
        TraceHelper.traceActivityLifeCycle();
        super.onResume();

        // The listener is set again on every resume; a view keeps a single such listener, so the
        // new one replaces the old.
        initSystemUIListener();
        hideSystemUI();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initSystemUIListener() {
        if (OsVersionInfo.hasHoneycomb()) {
            // in case we need for Android 3.0 (API-level 11) and up
            View decorView = getActivity().getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Whenever the system bars reappear, for example after a user swipe,
                            // the immersive flags are applied again.
                            hideSystemUI();
                        }
                    });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUI() {
        Activity activity = getActivity();

        // The listener can fire after the fragment has been detached, when there is no activity to
        // change.
        if (activity == null) {
            return;
        }

        // Below KitKat nothing is applied, because SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only
        // from API 19.
        if (!OsVersionInfo.hasKitKat()) {
            return;
        }

        // Hide the status and navigation bars.
        // Set the content to appear under the system bars so that the
        // content doesn't resize when the system bars hide and show.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is ORed in a second time; OR is idempotent, so the flag
        // set is unchanged.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        // Keep the bars hidden in sticky immersive mode.
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The second call adds IMMERSIVE_STICKY, so bars that a swipe reveals show only briefly
        // and then hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onPause() {
        TraceHelper.traceActivityLifeCycle();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged(newConfig) newConfig " + newConfig.toString());

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceHelper.printTraceMethodName(true);

        super.onHiddenChanged(hidden);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        TraceHelper.printTraceMethodName(true);

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();

        // A retained fragment survives configuration changes such as rotation: onCreate and
        // onDestroy are skipped, while onCreateView runs again and builds a new surface.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        TraceHelper.traceActivityLifeCycle();

        // Registration happens before super.onStart, so render events can arrive from this point
        // on.
        GFXStateController.Get().Register(this);
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        TraceHelper.traceActivityLifeCycle();

        // Unregistering in onStop pairs with onStart and stops OnRenderReady from reaching a
        // fragment that is no longer visible.
        GFXStateController.Get().Unregister(this);
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        TraceHelper.printTraceMethodName(true);
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        TraceHelper.traceActivityLifeCycle();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        TraceHelper.traceActivityLifeCycle();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        TraceHelper.traceActivityLifeCycle();
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TraceHelper.printTraceMethodName(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        TraceHelper.printTraceMethodName(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        TraceHelper.printTraceMethodName(true);
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        TraceHelper.printTraceMethodName(true);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TraceHelper.printTraceMethodName(true);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(true);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceHelper.printTraceMethodName(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        super.onActivityCreated(savedInstanceState);
    }



    /**
     * All messages go out at info level under the class's simple name.
     */
    private void log(String msg) {
        AppLogger.i(TAG, msg);
    }

    /**
     * Combined render-and-camera readiness is ignored; only OnRenderReady changes the surface.
     */
    @Override
    public void OnRenderAndCameraReady(boolean ready) {

    }

    @Override
    public void OnRenderReady(boolean ready) {
        if (ready) {
            // If the surface is VISIBLE or INVISIBLE, it is destroyed before being shown, so a
            // repeated ready signal rebuilds it. A GONE surface is shown directly.
            if(mGFXSurface.getVisibility() != View.GONE) {
                mGFXSurface.destroy();
            }
            mGFXSurface.show(true);
        } else {
            // Losing render readiness tears the surface down until the next ready signal.
            mGFXSurface.destroy();
        }
    }

    @Override
    public String GetListenerName() {
        // The runtime class is used, so a subclass reports its own name rather than GFXFragment.
        return this.getClass().getSimpleName();
    }
}
