/*
 * Pairs a manufacturer with a model name as a key that compares without regard to letter case.
 */
package com.vc.model;

/**
 * @class Representation of some device model pair which depends on device manufacturer and model name
 */
public class DeviceModel {
    private String manufacturer;
    private String device_model;

    /**
     * Both arguments are lowercased here, so null arguments throw NullPointerException, and
     * "Abc"/"X1" equals "ABC"/"x1".
     */
    public DeviceModel(String manufacturer, String device_model) {
        this.manufacturer = manufacturer.toLowerCase();
        this.device_model = device_model.toLowerCase();
    }

    @Override    public boolean equals(Object o) {
        if ( o == null ) {
            return false;
        }
        if ( o == this ) {
            return true;
        }
        if ( !(o instanceof DeviceModel) ) {
            return false;
        }
        DeviceModel other = (DeviceModel) o;
        if (!(manufacturer == null ? other.manufacturer == null : manufacturer.equals(other.manufacturer))) {
            return false;
        }

        return device_model == null ? other.device_model == null : device_model.equals(other.device_model);
    }

    @Override public int hashCode() {
        int hash = 3;
        hash = 53 * hash + (manufacturer != null ? manufacturer.hashCode() : 0);
        // Combines as 53 * (53 * 3 + manufacturer hash) + model hash. This stays consistent with
        // equals because both use the same lowercased strings.
        hash = 53 * hash + device_model.hashCode();
        return hash;
    }
}
