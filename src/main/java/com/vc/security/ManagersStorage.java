/*
 * Builds one manager object for each constant of the EMgrs enum, configures and starts them, and
 * serves them through three grouped views: logic, data and hardware. start creates a manager for
 * every constant not yet marked running and calls configureManager on each new one. It then copies
 * them into typed fields through setManagers, marks their types running, and only then calls
 * startManager on each. checkManagers runs start only when nothing is marked running. stopManagers
 * stops the managers and clears the running marks. Until start has run, every holder getter
 * returns null except the preference holder's.
 */
package com.vc.security;

import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.preference.PreferenceHolder;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.VibrationManager;
import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.ICodecHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.IContactsManager;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.interfaces.IManagers;
import com.vc.interfaces.IManagersStorage;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.model.ContactsManager;
import com.vc.model.LoginFormsStateHelper;
import com.vc.model.NetworkStateHandler;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.model.VCEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * <p/>
 * Набор класов для управления
 */
public class ManagersStorage implements IManagersStorage {

    public static final String TAG = ManagersStorage.class.getSimpleName();

    /**
     * The holders are inner classes whose getters read this object's fields at each call. A holder
     * reference taken before start therefore returns the managers that start sets later.
     */
    public final LogicManagersHolder logicManagersHolder = new LogicManagersHolder();
    public final DataManagersHolder dataManagersHolder = new DataManagersHolder();
    public final HardwareManagersHolder hardwareManagersHolder = new HardwareManagersHolder();

    /**
     * Creates no managers; all of them are built in start.
     */
    public ManagersStorage() {
    }

    /**
     * Returns the same holder object on every call.
     */
    @Override
    public LogicManagers getAppLogic()
    {
        return logicManagersHolder;
    }

    @Override
    public DataManagers getData()
    {
        return dataManagersHolder;
    }

    @Override
    public HardwareManagers getHardware(){
        return hardwareManagersHolder;
    }

    // TODO: разработать схему построения лежащих тут конструкторов
    private JniMethodConvention jniMethods;
    /**
     * Each field below is written only by setManagers, from the manager created for the matching
     * EMgrs constant, and stays null until start has run.
     */
    private ICheckNetworkHelper netStateHandler;
    private IConnectionChangesHandler serverConnectionStateHandler;
    private ILoginFormsStateHelper loginFormsStateHelper;
    private IConferenceManager conferenceManager;
    private ICodecHelper codecManager;
    private INotificationsStorage notificationsStorage;
    private ICallHistoryDatabaseManager callHistoryDatabaseManager;
    private IContactsManager contactsManager;
    private IVibrationManager vibrationManager;
    private IBatteryHelper batteryHelper;

    /** Коды менеджеров */
    private enum EMgrs {
        /**
         * Each constant builds a new manager each time createManager is called. Calling it again
         * gives a separate object, not the stored one.
         */
        JNIMETHODS {
            @Override
            public final IManagers createManager() { return new JniMethods();}
        },
        CONFMGR {
            @Override
            public final IManagers createManager() { return new ConferenceManager();}
        },
        /**
         * Reads the application context from VCEngine when start runs, so that context must be
         * available by then.
         */
        CHKNET {
            @Override
            public final IManagers createManager() { return new NetworkStateHandler(VCEngine.appInfo().getAppCtx()); }
        },
        SRVCONNSTATE {
            @Override
            public final IManagers createManager() { return new ServerConnectionStateHandler(VCEngine.appInfo().getAppCtx()); }
        },
        LOGINFORM {
            @Override
            public final IManagers createManager() { return new LoginFormsStateHelper();}
        },
        CODECMGR {
            @Override
            public final IManagers createManager() { return new CodecManager(); }
        },
        NOTIFSTORAGE {
            @Override
            public final IManagers createManager() { return new NotificationsStorage(); }
        },
        CALLHISTDB {
            @Override
            public final IManagers createManager() { return new CallsHistoryDatabaseManager(); }
        },
        CONTACTSMGR {
            @Override
            public final IManagers createManager() { return new ContactsManager(); }
        },
        VIBRATIONMGR {
            @Override
            public final IManagers createManager() { return new VibrationManager();}
        },
        BATTERYMGR {
            @Override
            public final IManagers createManager() { return new BatteryHelper();}
        }
        ;

        /** Абстрактный метод в котором должно быть обстоновлено создание соответсвующего менеджера */
        public abstract IManagers createManager();
    }
    /** Список запущенных(или нет, пока забудем об этом) менеджеров */
    private final HashSet<EMgrs> mRunningManagers = new HashSet<>();
    /** Список всех созданых менеджеров*/
    private final ArrayList<IManagers> mStoredManagers =  new ArrayList<>();

    /**
     * Создание или только конфигурация всех менеджеров.
     */
    public void start() {
        // Keyed by manager type, so it holds at most one new manager per type. Its iteration order
        // is unspecified, so configure and start order do not follow the enum's declaration order.
        Map<EMgrs, IManagers> start = new HashMap<>();
        // Перебираем все перечисленные мненеджеры
        for(EMgrs mType : EMgrs.values()) {
            // те, что уже запущены - пропускаем
            if(isMgrRunning(mType))
                continue;
            // создаем новые
            start.put(mType, mType.createManager() );
        }
        // конфигурируем
        for(IManagers mgr : start.values() )
            mgr.configureManager();
        // Runs after every configureManager call and before any startManager call, so all typed
        // fields and holder getters already return the new managers while the managers start.
        setManagers(start);
        // запусутили, а теперь старт!
        mRunningManagers.addAll(start.keySet());
        // Types are marked running before startManager is called. If a startManager call throws,
        // those types stay marked, and checkManagers will not call start again.
        for(IManagers mgr : start.values() )
            mgr.startManager();
    }

    /**
     * After stopManagers clears the marks, this call builds and starts a fresh set of manager
     * objects.
     */
    public void checkManagers() {
        if(mRunningManagers.isEmpty()) {
            start();
        }
    }

    /**
     * Остановка всех запущенных менеджеров
     */
    public void stopManagers() {

        // The JNI manager is stopped first. The loop below then calls stopManager on every manager
        // stored by the last start, which includes that JNI manager.
        jniMethods.stopManager();
        for(IManagers mgr : mStoredManagers ) {
            mgr.stopManager();
        }

        // Все помечаем как не запущенные
        mRunningManagers.clear();
    }

    private boolean isMgrRunning(EMgrs mType) {
        return mRunningManagers.contains(mType);
    }

    /**
     * Clears the list first, so mStoredManagers holds only the managers created by the most recent
     * start.
     */
    private void setManagers(Map<EMgrs, IManagers> list) {
        mStoredManagers.clear();

        for(Map.Entry<EMgrs, IManagers> entry : list.entrySet() )
        {
            mStoredManagers.add(entry.getValue());
            // Each value is cast to the interface type of its field. A manager class that does not
            // implement that interface throws ClassCastException here.
            switch(entry.getKey())
            {
                case JNIMETHODS:
                    jniMethods = (JniMethodConvention)entry.getValue();
                break;
                case CHKNET:
                    netStateHandler = (ICheckNetworkHelper)entry.getValue();
                break;
                case SRVCONNSTATE:
                    serverConnectionStateHandler = (IConnectionChangesHandler)entry.getValue();
                break;
                case LOGINFORM:
                    loginFormsStateHelper = (ILoginFormsStateHelper)entry.getValue();
                break;
                case CONFMGR:
                    conferenceManager = (IConferenceManager)entry.getValue();
                break;
                case CODECMGR:
                    codecManager = (ICodecHelper)entry.getValue();
                break;
                case NOTIFSTORAGE:
                    notificationsStorage = (INotificationsStorage)entry.getValue();
                break;
                case CALLHISTDB:
                    callHistoryDatabaseManager = (ICallHistoryDatabaseManager)entry.getValue();
                break;
                case CONTACTSMGR:
                    contactsManager = (IContactsManager)entry.getValue();
                break;
                case VIBRATIONMGR:
                    vibrationManager = (IVibrationManager) entry.getValue();
                break;
                case BATTERYMGR:
                    batteryHelper = (IBatteryHelper)entry.getValue();
                break;
                // Reached only by an EMgrs constant with no case above; such a constant makes
                // start throw IllegalStateException.
                default:
                    throw new IllegalStateException("Unknown type in set");
            }
        }
    }

    private class LogicManagersHolder implements LogicManagers {
        @Override public JniMethodConvention getJniManager(){return jniMethods;}
        @Override public ICheckNetworkHelper getCheckNetworkHelper(){ return netStateHandler; }
        @Override public IConnectionChangesHandler getConnectionChangesHandler() { return serverConnectionStateHandler; }
        @Override public ILoginFormsStateHelper getLoginFormsStateHelper() { return loginFormsStateHelper; }
        @Override public IConferenceManager getConferenceManager(){return conferenceManager;}
        @Override public ICodecHelper getCodecManager() { return codecManager; }
    }

    private class DataManagersHolder implements DataManagers {
        /**
         * Created together with the storage rather than through EMgrs, so it is available before
         * start and is not touched by stopManagers.
         */
        private final PreferenceHolder mPreferenceHolder = new PreferenceHolder();

        @Override public INotificationsStorage getNotificationsStorage() {return notificationsStorage;}
        @Override public ICallHistoryDatabaseManager getCallDbManager() { return callHistoryDatabaseManager; }
        @Override public IPreferenceHolder getPreferenceHolder(){return mPreferenceHolder;}
        @Override public IContactsManager getContactsManager() { return contactsManager; }
    }

    /**
     * Both getters return null until start has run.
     */
    private class HardwareManagersHolder implements HardwareManagers {
        @Override public IVibrationManager getVibrationManager() { return vibrationManager; }
        @Override public IBatteryHelper getBattery() { return batteryHelper; }
    }
}
