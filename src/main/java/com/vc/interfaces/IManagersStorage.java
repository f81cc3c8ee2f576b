/*
 * Registry of app managers split into three inner interfaces: app logic, hardware and data. Each
 * getter in them returns one manager. Callers reach a manager in two steps, for example getData()
 * and then getContactsManager().
 */
package com.vc.interfaces;

import com.vc.jnilib.convention.JniMethodConvention;

public interface IManagersStorage {
    LogicManagers getAppLogic();

    HardwareManagers getHardware();

    DataManagers getData();

    interface LogicManagers {

        JniMethodConvention getJniManager();

        ICheckNetworkHelper getCheckNetworkHelper();

        IConferenceManager getConferenceManager();

        IConnectionChangesHandler getConnectionChangesHandler();

        ILoginFormsStateHelper getLoginFormsStateHelper();

        ICodecHelper getCodecManager();
    }

    interface DataManagers {

        IPreferenceHolder getPreferenceHolder();

        INotificationsStorage getNotificationsStorage();

        ICallHistoryDatabaseManager getCallDbManager();

        IContactsManager getContactsManager();

    }

    interface HardwareManagers {

        IBatteryHelper getBattery();

        IVibrationManager getVibrationManager();
    }

}
