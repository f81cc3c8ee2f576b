package com.vc.data.enums;

/**
 * Drawing layer of a view; SOFTWARE draws it without the GPU.
 */
public enum LayerType {
    SOFTWARE
}
