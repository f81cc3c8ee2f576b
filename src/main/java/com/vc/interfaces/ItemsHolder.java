package com.vc.interfaces;

/**
 * Interface for class which maintains list of items and stores their count inside
 */

public interface ItemsHolder {
    int getCount();
    int getUnreadCount();
}
