/*
 * Carries a chosen color value and whether it was saved.
 */
package com.vc.intent;

/**
 * Event when the user choose a custom color.
 */

public class EventColorSelected {
    private int color;
    private boolean isSaved;

    public EventColorSelected(int color, boolean isSaved) {
        this.color = color;
        this.isSaved = isSaved;
    }

    /**
     * This constructor leaves isSaved at Java's default, false.
     */
    public EventColorSelected(int color){
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isSaved() {
        return isSaved;
    }
}
