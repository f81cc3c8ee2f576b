/*
 * Keeps the known audio devices in a map keyed by system id and finds them through composable
 * predicates. Each Search* class implements ISearchBuilder; SearchAll and SearchAny combine
 * several into an AND or an OR. getCount, lookupFirst and lookupDevices all walk the map's values
 * and test each device against the given predicate. The add methods refuse a second descriptor
 * with an id already present.
 */
package com.vc.hwlib.audio;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.Oboe.Direction;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioDevicesList {
    private static final String TAG = AudioDevicesList.class.getSimpleName();

    /**
     * Keyed by AudioDeviceDescriptor.getId, which is the platform id or, for USB, the USB device
     * id, so at most one descriptor is stored per id.
     */
    private HashMap<Integer, AudioDeviceDescriptor> m_devList = new HashMap<>();
    private AtomicInteger m_seqNumber = new AtomicInteger(0);

    public interface ISearchBuilder {
        boolean match(AudioDeviceDescriptor dev);
    }

    public static class SearchAllInput implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            return dev.isInput();
        }
    }

    public static class SearchAllOutput implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            return dev.isOutput();
        }
    }

    /**
     * Only Output selects output devices; any other direction, Input included, selects input
     * devices.
     */
    public static ISearchBuilder SearchDirection(Direction direction) {
        return (direction == Direction.Output) ? new SearchAllOutput() : new SearchAllInput();
    }

    public static class SearchByType implements ISearchBuilder {
        private final AudioInDeviceType m_typeIn;
        private final AudioOutDeviceType m_typeOut;

        SearchByType(AudioInDeviceType in_type) {
            m_typeIn = in_type;
            m_typeOut = AudioOutDeviceType.NONEXISTENT;
        }

        SearchByType(AudioOutDeviceType out_type) {
            m_typeIn = AudioInDeviceType.NONEXISTENT;
            m_typeOut = out_type;
        }

        SearchByType(AudioInDeviceType in_type, AudioOutDeviceType out_type) {
            m_typeIn = in_type;
            m_typeOut = out_type;
        }

        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            // Each side set in the filter must equal the device's type, and a side left
            // NONEXISTENT is not checked. A filter with both sides NONEXISTENT matches nothing,
            // because ret stays false.
            boolean ret = false;
            if (m_typeIn != AudioInDeviceType.NONEXISTENT) {
                if (m_typeIn != dev.getTypeIn())
                    return false;
                ret = true;
            }
            if (m_typeOut != AudioOutDeviceType.NONEXISTENT) {
                if (m_typeOut != dev.getTypeOut())
                    return false;
                ret = true;
            }
            return ret;
        }
    }

    public static class SearchByUuid implements ISearchBuilder {
        final String m_uuid;

        SearchByUuid(String uuid) {
            m_uuid = uuid;
        }

        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            // Builds a new DeviceUUID for each device on every call and compares its string form.
            return m_uuid.equals(dev.getUUID().toString());
        }
    }

    public static class SearchBySysId implements ISearchBuilder {
        final int mSysId;

        SearchBySysId(int id) {
            mSysId = id;
        }

        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            return mSysId == dev.getId();
        }
    }

    public static class SearchStereoSupport implements ISearchBuilder {
        final Direction mDirection;

        SearchStereoSupport(Direction direction) {
            mDirection = direction;
        }

        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            // The device must have the requested direction and support stereo; a device with both
            // sides can pass for either direction.
            if (mDirection == Direction.Input && dev.isInput()
                    || mDirection == Direction.Output && dev.isOutput())
                return dev.getParams().supportStereo;
            return false;
        }
    }

    abstract public static class SearchMultipleBase {
        protected ArrayList<ISearchBuilder> m_list = new ArrayList<>();

        /**
         * Returns this so calls can chain, as in new SearchAll().add(a).add(b).
         */
        public SearchMultipleBase add(ISearchBuilder o) {
            m_list.add(o);
            return this;
        }
    }

    public static class SearchAll extends SearchMultipleBase implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            // AND over the added predicates, stopping at the first failure; with none added it
            // matches every device.
            for (ISearchBuilder o : m_list) {
                if (!o.match(dev))
                    return false;
            }
            return true;
        }
    }

    public static class SearchAny extends SearchMultipleBase implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor dev) {
            // OR over the added predicates, stopping at the first success; with none added it
            // matches nothing.
            for (ISearchBuilder o : m_list) {
                if (o.match(dev))
                    return true;
            }
            return false;
        }
    }

    public
    boolean addDevice(AudioDeviceDescriptor dev) {
        int id = dev.getId();
        // The first descriptor stored under an id is kept; a later one with the same id is
        // rejected.
        if (m_devList.containsKey(id))
            return false;

        m_devList.put(id, dev);
        return true;
    }

    public
    boolean addDevices(List<AudioDeviceDescriptor> devs) {
        // Uses the same duplicate rule as addDevice, but logs each new device and returns true if
        // at least one was added.
        boolean wasNew = false;
        for (AudioDeviceDescriptor dev : devs) {
            int id = dev.getId();
            if (!m_devList.containsKey(id)) {
                wasNew = true;
                m_devList.put(dev.getId(), dev);
                AppLogger.i(TAG, "New audio device: " + dev.toString());
            }
        }
        return wasNew;
    }

    public
    boolean removeDevices(List<AudioDeviceDescriptor> devs) {
        boolean wasDeleted = false;
        for (AudioDeviceDescriptor dev : devs) {
            // The id check sets the return flag. The removal goes through values().remove, which
            // deletes one entry whose value equals dev under AudioDeviceDescriptor.equals.
            if (m_devList.containsKey(dev.getId())) {
                wasDeleted = true;
                m_devList.values().remove(dev);
            }
        }
        return wasDeleted;
    }

    public
    int getCount(ISearchBuilder search) {
        int count = 0;
        for (AudioDeviceDescriptor dev : m_devList.values()) {
            if (search.match(dev))
                ++count;
        }
        return count;
    }

    public
    AudioDeviceDescriptor getDevice(int dev_id) {
        return m_devList.get(dev_id);
    }

    public
    AudioDeviceDescriptor lookupFirst(ISearchBuilder search) {
        // HashMap iteration order is unspecified, so with several matches the one returned cannot
        // be predicted; returns null when none match.
        for (AudioDeviceDescriptor dev : m_devList.values()) {
            if (search.match(dev))
                return dev;
        }
        return null;
    }

    public
    List<AudioDeviceDescriptor> lookupDevices(ISearchBuilder search) {
        // Returns a new list, which is empty when nothing matches.
        ArrayList<AudioDeviceDescriptor> list = new ArrayList<>();
        for (AudioDeviceDescriptor dev : m_devList.values()) {
            if (search.match(dev))
                list.add(dev);
        }
        return list;
    }

    public
    boolean removeDevice(int devId) {
        // Returns false when no entry has that id.
        AudioDeviceDescriptor dev = m_devList.get(devId);
        if (dev != null) {
            m_devList.values().remove(dev);
            return true;
        }
        return false;
    }

    public
    boolean removeDevice(AudioDeviceDescriptor dev) {
        // Removes by key, using the descriptor's current id.
        return m_devList.remove(dev.getId()) != null;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("Devices list size = ");
        sb.append(m_devList.size()).append('\n');
        for( AudioDeviceDescriptor dev : m_devList.values() )
            sb.append(dev.toString()).append('\n');
        return sb.toString();
    }
}
