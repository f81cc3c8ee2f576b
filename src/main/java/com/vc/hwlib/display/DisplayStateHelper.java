/*
 * Decides whether the screen should count as locked: it does if the screen is off, or if the
 * keyguard is restricting input while the screen is on. Both system services come from VCEngine's
 * application context, and a null service raises IllegalStateException.
 */
package com.vc.hwlib.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.vc.model.VCEngine;

public class DisplayStateHelper {

	private static final boolean PRINT_LOG = false;

    public boolean isScreenLocked(){
        boolean screenOn = getPowerManager().isScreenOn();

        //if screen is off then we can definitely say that screen is locked.
        if (!screenOn){
            return true;
        }
        // The screen is on here, so it counts as locked only while the keyguard is restricting
        // input.
        return getKeyguardManager().inKeyguardRestrictedInputMode();
    }

    /**
     * Fails fast with IllegalStateException when the service is unavailable, instead of returning
     * null to callers.
     */
    private PowerManager getPowerManager(){
        PowerManager powerManager = (PowerManager) VCEngine.appInfo().getAppCtx().getSystemService( Context.POWER_SERVICE );
        if(null == powerManager){
            throw new IllegalStateException("Filed get system service");
        }
        return powerManager;
    }

    private KeyguardManager getKeyguardManager(){
        KeyguardManager keyguardManager = (KeyguardManager) VCEngine.appInfo().getAppCtx().getSystemService( Context.KEYGUARD_SERVICE );
        if(null == keyguardManager){
            throw new IllegalStateException("Filed get system service");
        }
        return keyguardManager;
    }

}
