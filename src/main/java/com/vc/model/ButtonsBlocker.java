/*
 * Throttles repeated taps for a fixed time after blockButtons. In BLOCK mode it disables the views
 * given to setViewArr and posts a delayed runnable on VCEngine's handler that re-enables them;
 * setViewArr must come first or nothing is disabled. In CLICK_DISABLE mode the views stay enabled
 * and isElementsAvailible reports whether the interval has passed.
 */
package com.vc.model;

import android.view.View;

import com.vc.utils.log.AppLogger;

public class ButtonsBlocker {
    private BlockType mBlockType = BlockType.BLOCK;
    private long mBlockTime ;

    private View[] mViewArr;
    private long mLastBlockStartTime = 0;

    public enum BlockType{
        BLOCK,
        CLICK_DISABLE,
    }

    public ButtonsBlocker(BlockType blockType, long requiredBlockTime) {
        this.mBlockType = blockType;
        this.mBlockTime = requiredBlockTime;
    }

    public void setViewArr(View[] viewArr) {
        this.mViewArr = viewArr;
        switch (mBlockType){
            default:
                break;
        }
    }

    /**
     * For CLICK_DISABLE, true only once more than mBlockTime ms have passed since the last
     * blockButtons call; with 500 ms and a block at t=1000, true from t=1501. In BLOCK mode it
     * always returns false.
     */
    public boolean isElementsAvailible(){
        switch (mBlockType){
            case CLICK_DISABLE:
                if ((System.currentTimeMillis() - mLastBlockStartTime > mBlockTime))
                    return true;
            default:
                return false;
        }
    }

    public void blockButtons() {
        mLastBlockStartTime = System.currentTimeMillis();
        switch (mBlockType){
            case BLOCK:
                setButtonsEnabled(false);
            default:
                break;
        }
        VCEngine.getHandler().postDelayed(unblockRunnable, mBlockTime);
    }

    private Runnable unblockRunnable = new Runnable() {
        @Override
        public void run() {
            setButtonsEnabled(true);
        }
    };

    /**
     * A view whose setEnabled call throws is logged and skipped, so the remaining views still
     * change.
     */
    private void setButtonsEnabled(boolean enable) {
        switch (mBlockType){
            case BLOCK:
                if (mViewArr != null){
                    for (int i = 0; i < mViewArr.length; i++){
                        try {
                            mViewArr[i].setEnabled(enable);
                        }catch (Exception e){
                            AppLogger.printStackTraceI(e);
                        }
                    }
                }
            default:
                break;
        }

    }

}
