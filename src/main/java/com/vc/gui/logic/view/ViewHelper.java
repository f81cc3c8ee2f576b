package com.vc.gui.logic.view;

import android.view.View;

import com.vc.data.enums.LayerType;

/**
 * Single shared helper for view settings that screens apply the same way.
 */
public class ViewHelper {

    private static final ViewHelper INSTANCE = new ViewHelper();

    private ViewHelper() {
    }

    public static ViewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Switches the view to the drawing layer the type names; SOFTWARE draws it without the GPU.
     */
    public void setLayerType(View view, LayerType layerType) {
        switch (layerType) {
            case SOFTWARE:
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
        }
    }
}
