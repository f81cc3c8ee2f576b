package com.vc.interfaces;

/**
 * Interface describes object that will provide string to outside world
 */

public interface StringHolder {
    void set(String title);
    String get();
}
