/*
 * Wraps one audio endpoint, either an Android AudioDeviceInfo or a UsbDevice, as a descriptor with
 * an input type, an output type and a DevParams record. DevParams holds the system handle, the
 * chosen sample rate, stereo support and a description, and gives the id through getSystemId.
 * getDescription prefers localized strings for the built-in mic, speaker and earpiece, then the
 * stored description, then the type name. DeviceUUID hashes that text into a printable identifier.
 * equals and updateFrom both rely on the lenient handle comparison in DevParams.
 */
package com.vc.hwlib.audio;

import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceInfo;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class AudioDeviceDescriptor
{
    static final String TAG = AudioDeviceDescriptor.class.getSimpleName();
    public AudioInDeviceType m_typeIn;
    public AudioOutDeviceType m_typeOut;
    /**
     * Per-device capability record: the no-arg form keeps every default, the (descr, id) form
     * serves USB devices that have no system handle, and the AudioDeviceInfo form reads rates,
     * channels and name from the platform.
     */
    public static class DevParams
    {
        public boolean m_parametersValid = false;
        public int sampleRate = SAMPLE_RATE_DEFAULT_PLAYER;
        public boolean supportStereo = false;
        public boolean echoCancelRequired = false;
        private final static int SAMPLE_RATE_DEFAULT_PLAYER = 48000;
        private final static int SAMPLE_RATE_DEFAULT_RECORDER = 48000;
        private final static int MAX_SAMPLE_RATE = 48000;

        public String description = EmptyDescr;
        private int m_devId = 0;
        private AudioDeviceInfo m_sysParams;

        DevParams( String descr, int id)
        {
            description = descr;
            m_devId = id;
        }
        DevParams()
        {}
        DevParams( AudioDeviceInfo info )
        {
            m_sysParams = info;

            // An empty list keeps 48000 for a source or a sink. Otherwise the loop keeps the last
            // listed rate that is not above MAX_SAMPLE_RATE, so [16000, 48000, 96000] gives 48000
            // and [48000, 16000] gives 16000. If every listed rate is above the cap, the default
            // of 48000 stays.
            int[] srates = info.getSampleRates();
            if( srates.length == 0)
            {
                if(info.isSource())
                    sampleRate = SAMPLE_RATE_DEFAULT_RECORDER;
                else
                if(info.isSink())
                    sampleRate = SAMPLE_RATE_DEFAULT_PLAYER;
            }
            else
                for( int j : srates)
                {
                    if( j <= MAX_SAMPLE_RATE)
                        sampleRate = j;
                }

            // Stereo is set only when some entry equals exactly 2, so a device listing only 1 and
            // 6 channels stays mono.
            int[] channels = info.getChannelCounts();
            for( int i : channels )
                if( i == 2)
                {
                    supportStereo = true;
                    break;
                }
            description = new StringBuilder(info.getProductName()).toString(); // System descriptions
            // A null description makes getDescription fall back to the type name, and makes equals
            // compare only the null flag.
            if( info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                description = null;

            echoCancelRequired = false;
        }

        public final AudioDeviceInfo getSysParams() { return m_sysParams; }
        /**
         * Returns the platform id when a handle exists, else the id given at construction: the USB
         * device id, or 0 for the no-arg form. AudioDevicesList keys its map by this value.
         */
        public final int getSystemId()
        {
            if( m_sysParams == null )
                return m_devId;
            return m_sysParams.getId();
        }

        public final boolean isOk()
        {
            return m_sysParams != null;
        }
        public String toString()
        {
            StringBuilder ss = new StringBuilder();
            ss.append("sys_id=");
            AudioDeviceInfo sys = getSysParams();
            if( sys != null )
                ss.append(sys.getId()).append(' ');
            else
                ss.append("<not set>").append(' ');
            ss.append(" sample rate ").append(sampleRate);
            if( supportStereo )
                ss.append(", supports stereo.");
            else
                ss.append(", mono.");
            return ss.toString();
        }
        /**
         * Takes the other record's handle when this one has none or the two differ in type, id,
         * sink or source flag, and only if the other handle is non-null. Returns true when the
         * handle was replaced. Sample rate, stereo flag and description are not copied.
         */
        public final boolean updateFrom( DevParams new_param )
        {
            boolean updated = false;
            if( m_sysParams == null || !sameSysParams(new_param))
            {
                if(new_param.m_sysParams != null )
                {
                    updated = true;
                    m_sysParams = new_param.m_sysParams;
                }
            }
            return updated;
        }
        /**
         * A null value on either side counts as the same.
         */
        private final boolean sameSysParams( DevParams new_param )
        {
            // Only type, id and the sink and source flags are compared; product name and rates are
            // ignored.
            if( new_param.m_sysParams != null && m_sysParams != null )
            {
                return m_sysParams.getType() == new_param.m_sysParams.getType() &&
                        m_sysParams.getId() == new_param.m_sysParams.getId() &&
                        m_sysParams.isSink() == new_param.m_sysParams.isSink() &&
                        m_sysParams.isSource() == new_param.m_sysParams.isSource();
            }
            return true;
        }
    };

    private DevParams m_params;  // system acceptable parameters

    /**
     * Inner class, so each instance reads the enclosing descriptor's types and description when it
     * is built. getUUID creates a new one per call, so later changes to the descriptor do not
     * reach an existing UUID.
     */
    public class DeviceUUID
    {
        private final byte m_header = 'a';
        private final long m_nameCrc32; // name hash

        public DeviceUUID()
        {
            CRC32 crc = new CRC32();
            String desName = getDescription();
            // With no description, the hashed text is the input type name followed by the output
            // type name, so two nameless devices with the same types share a UUID.
            if( desName == null || desName.isEmpty() ) // make a UUID for phantom device from descriptor
            {
                StringBuilder sb = new StringBuilder(m_typeIn.toString());
                sb.append(m_typeOut.toString());
                desName = sb.toString();
            }
            crc.update( desName.getBytes(StandardCharsets.UTF_8));
            m_nameCrc32 = crc.getValue();
        }
        public AudioDeviceDescriptor device() { return AudioDeviceDescriptor.this; }

        /**
         * Layout is header, in and out codes, then the CRC: 'a' prints as 61, and each side prints
         * its type code in hex, or ff when that side is absent. The 16-digit CRC is cut into four
         * groups, and because a CRC32 fits in 32 bits the first two groups are always 0000. For
         * example, an input-only device with type code 15 and CRC 0x1a2b3c4d yields
         * 61-0fff-0000-0000-1a2b-3c4d.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%02x-", m_header));
            sb.append(AudioDeviceDescriptor.this.isInput() ? String.format("%02x", m_typeIn.toInt())
                    : "ff");
            sb.append(AudioDeviceDescriptor.this.isOutput() ? String.format("%02x", m_typeOut.toInt())
                                                            : "ff");
            final String hexCrc = String.format("%016x", m_nameCrc32);
            for( int i = 0; i < 4; i++)
                sb.append('-').append(hexCrc.subSequence(i*4, (i+1)*4));
            return sb.toString();
        }
    };

    private AudioDeviceDescriptor m_complementaryDevice = null;

    public AudioDeviceDescriptor()
    {
        m_typeIn = AudioInDeviceType.NONEXISTENT;
        m_typeOut = AudioOutDeviceType.NONEXISTENT;
        m_params = new DevParams();
    }

    /**
     * Each side is filled only when the matching isSource or isSink flag is set; the other side
     * stays NONEXISTENT.
     */
    public AudioDeviceDescriptor(AudioDeviceInfo sysDev)
    {
        final boolean isOut = sysDev.isSink();
        final boolean isIn = sysDev.isSource();
        final int sysDevType = sysDev.getType();
        m_typeIn = isIn ? AudioInDeviceType.find(sysDevType) : AudioInDeviceType.NONEXISTENT;
        m_typeOut = isOut ? AudioOutDeviceType.find(sysDevType) : AudioOutDeviceType.NONEXISTENT;

        m_params = new DevParams( sysDev );
    }

    /**
     * USB devices are recorded as input only, with the device name as description and the USB id
     * as the fallback id. No handle is kept, so isOk stays false until updateFrom supplies one.
     */
    public AudioDeviceDescriptor(UsbDevice sysDev)
    {
        m_params = new DevParams( sysDev.getDeviceName(), sysDev.getDeviceId() );

        m_typeIn = AudioInDeviceType.TYPE_USB_DEVICE;
        m_typeOut = AudioOutDeviceType.NONEXISTENT;
    }

    @Override
    public boolean equals(Object obj)
    {
        // After an exact class match and equal types, handles are compared leniently, so a null on
        // either side passes. The descriptions must then be both null or equal strings.
        if (obj == null || !obj.getClass().equals(AudioDeviceDescriptor.class))
        {
            return false;
        }

        AudioDeviceDescriptor other_dev = (AudioDeviceDescriptor) obj;

        if( this == other_dev )
            return true;

        if( m_typeIn != other_dev.m_typeIn ||
            m_typeOut != other_dev.m_typeOut)
            return false;

        if( !sameSysParams(other_dev))
            return false;

        final boolean empty_name1 = m_params.description == null;
        final boolean empty_name2 = other_dev.m_params.description == null;
        if( empty_name1 != empty_name2 )
            return false;

        return empty_name1 ? true : m_params.description.equals(other_dev.m_params.description);
    }

    public final AudioDeviceDescriptor getComplementary() { return m_complementaryDevice; }
    private static final String EmptyDescr = "<no description>";

    /**
     * For a device with both sides, the input type picks the label. In Android TV mode the
     * built-in speaker switches to a TV resource. Types not handled by the switch return the
     * stored description, or the AudioDeviceConstants type name when that description is null.
     */
    public final String getDescription()
    {
        final int type = isInput() ? m_typeIn.toInt() : m_typeOut.toInt();
        switch( type )
        {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return VCEngine.appInfo().getAppCtx().getString(R.string.builtin_mic);
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                final boolean tv_mode = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());
                return VCEngine.appInfo().getAppCtx().getString(tv_mode ? R.string.loud_speaker_tv
                                                                        : R.string.loud_speaker);

            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return VCEngine.appInfo().getAppCtx().getString(R.string.ear_speaker);
        }

        if( m_params.description != null )
            return m_params.description;
        else
            return AudioDeviceConstants.TypeToString(type);
    }

    public final int getId()
    {
        return m_params.getSystemId();
    }

    public final DevParams getParams()
    {
        return m_params;
    }

    public final boolean hasComplementary() { return m_complementaryDevice != null; }

    public boolean isEmbedded() { return AudioDeviceConstants.isEmbedded(m_typeOut.toInt()); }

    /**
     * Compares system ids, so a different descriptor object with the same id also counts. Returns
     * false when no complementary device is set or dev is null.
     */
    public final boolean isComplementary(AudioDeviceDescriptor dev)
    {
        return m_complementaryDevice != null && dev != null &&
               m_complementaryDevice.getId() == dev.getId();
    }

    public final AudioInDeviceType getTypeIn()
    {
        return m_typeIn;
    }

    public final AudioOutDeviceType getTypeOut()
    {
        return m_typeOut;
    }

    public final DeviceUUID getUUID()
    {
        return new DeviceUUID();
    }

    public final boolean isInput()
    {
        return m_typeIn != AudioInDeviceType.NONEXISTENT;
    }

    public final boolean isOutput()
    {
        return m_typeOut != AudioOutDeviceType.NONEXISTENT;
    }

    public final void setComplementary(AudioDeviceDescriptor dev)
    {
        m_complementaryDevice = dev;
    }

    /**
     * True only when the inner DevParams took a new system handle from dev.
     */
    public final boolean updateFrom( AudioDeviceDescriptor dev )
    {
        boolean updated = false;
        if( getParams().updateFrom( dev.getParams() ))
            updated = true;
        return updated;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=").append(getId()).append(" descr ").append(m_params.description);
        if( isInput())
            sb.append(" in:").append(m_typeIn.toString()).append(" params ").append(getParams().toString());
        if( isOutput() )
            sb.append(" out:").append(m_typeOut.toString()).append(" params ").append(getParams().toString());
        return sb.toString();
    }

    private final boolean sameSysParams( AudioDeviceDescriptor new_param )
    {
        return getParams().sameSysParams(new_param.getParams());
    }
}
