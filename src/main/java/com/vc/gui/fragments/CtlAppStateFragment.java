/*
 * Base fragment that routes each lifecycle callback, except onCreateView, to an overridable *Impl
 * hook, gated on the native engine and the app state. If the JNI manager is not running, the hook
 * is wrapped in a RunnableHolder tied to this fragment and queued on the App executor. A queued
 * hook skips the applicability check here. If the engine is running, the hook runs at once, but
 * only when the owner activity's app-state applicability is not NO. Setup callbacks call super
 * before the hook; teardown callbacks call the hook before super. Subclasses use register and
 * unregister to join or leave the default EventBus.
 */
package com.vc.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.gui.activities.TCBaseActivity;
import com.vc.model.FutureExecutor;
import com.vc.model.VCEngine;

import de.greenrobot.event.EventBus;

public class CtlAppStateFragment extends Fragment {

    protected void onCreateImpl(Bundle savedInstanceState) {}
    /**
     * The default returns null, so a subclass that does not override this has no view.
     */
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {return null;}
    protected void onDestroyImpl() {}
    protected void onDestroyViewImpl() {}
    protected void onStartImpl() {}
    protected void onStopImpl() {}
    protected void onResumeImpl() {}
    protected void onPauseImpl() {}
    protected void onAttachImpl(Context context) {}
    protected void onDetachImpl() {}
    protected void onViewCreatedImpl(View view, @Nullable Bundle savedInstanceState) {}
    protected void onActivityCreatedImpl(@Nullable Bundle savedInstanceState) {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            // The context is captured in the lambda so a deferred hook still receives the context
            // given to this call.
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(() -> onAttachImpl(context), this));
        } else {
            if (applicableAppState())
                onAttachImpl(context);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onDetachImpl, this));
        } else {
            if(applicableAppState()) {
                onDetachImpl();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            // savedInstanceState is captured now, so a queued hook sees the bundle from this call
            // even if it runs later.
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder( () -> onCreateImpl(savedInstanceState), this));
        } else {
            if(applicableAppState()) {
                onCreateImpl(savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder( () -> onActivityCreatedImpl(savedInstanceState), this));
        } else {
            if(applicableAppState()) {
                onActivityCreatedImpl(savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The hook runs before super.onDestroy so subclass teardown happens while the fragment is
        // not yet destroyed. The same hook-then-super order applies to onStop, onPause and
        // onDestroyView.
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onDestroyImpl, this));
        } else {
            if(applicableAppState()) {
                onDestroyImpl();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onStartImpl, this));
        } else {
            if(applicableAppState()) {
                onStartImpl();
            }
        }
    }

    @Override
    public void onStop() {
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onStopImpl, this));
        } else {
            if(applicableAppState()) {
                onStopImpl();
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onResumeImpl, this));
        } else {
            if(applicableAppState())
                onResumeImpl();
        }
    }

    @Override
    public void onPause() {
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onPauseImpl, this));
        } else {
            if(applicableAppState()) {
                onPauseImpl();
            }
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View creation is not gated or deferred because the framework needs the returned view
        // right away; whatever the hook returns is used directly.
        return onCreateViewImpl(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            // The view and bundle are captured so a deferred onViewCreatedImpl gets the same
            // arguments.
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(() -> onViewCreatedImpl(view,savedInstanceState), this));
        } else {
            if(applicableAppState()) {
                onViewCreatedImpl(view, savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if(!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
            App.getExecutor().addRunnableHolder(new FutureExecutor.RunnableHolder(this::onDestroyViewImpl, this));
        } else {
            if(applicableAppState()) {
                onDestroyViewImpl();
            }
        }
        super.onDestroyView();
    }

    /**
     * The isRegistered check makes repeated calls harmless. The sticky form also delivers the
     * latest sticky event of each subscribed type immediately.
     */
    protected void register(boolean sticky) {
        if (!EventBus.getDefault().isRegistered(this)) {
            if (sticky)
                EventBus.getDefault().registerSticky(this);
            else
                EventBus.getDefault().register(this);
        }
    }

    /**
     * Calling this when not registered does nothing.
     */
    protected void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    protected TCBaseActivity getOwnerActivity() {
        // Assumes the fragment is hosted by a TCBaseActivity; any other host activity makes this
        // cast throw.
        return (TCBaseActivity) getActivity();
    }

    /**
     * Only the value NO blocks the immediate hooks; any other applicability lets them run.
     */
    private boolean applicableAppState() {
        return getOwnerActivity().getAppStateApplicability() != TCBaseActivity.Apps2LcMap.NO;
    }
}
