package com.vc.hwlib.audio;

import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.vc.data.AudioDeviceConstants.DevicePairVariant;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.HeadsetType;
import com.vc.data.enums.Oboe;
import com.vc.hwlib.audio.AudioDevicesList.ISearchBuilder;
import com.vc.hwlib.audio.AudioDevicesList.SearchAny;
import com.vc.hwlib.audio.AudioDevicesList.SearchBySysId;
import com.vc.hwlib.audio.AudioDevicesList.SearchByType;
import com.vc.hwlib.audio.AudioDevicesList.SearchByUuid;
import com.vc.hwlib.audio.AudioDevicesList.SearchStereoSupport;
import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.vc.data.AudioDeviceConstants.isEmbedded;
import static com.vc.hwlib.DeviceInfo.isMinrray;
import static com.vc.hwlib.audio.AudioDevicesList.SearchDirection;

public final class AudioDevicesManager {
	private final static String TAG = AudioDevicesManager.class.getSimpleName();

	// This is the list of available devices
	protected AudioDevicesList m_devList = new AudioDevicesList();

	protected AudioManager mAudioManager;
	protected final IDevicesListEventListener m_devListEventListener;
	private final AudioDeviceCallback           m_devListChangeListener = new AudioDevicesListListener();
	private boolean                             m_autoSwitchDevices = true;
	private boolean                             m_isAndroidTV = false;
	private boolean 							m_firstRun = true;
	private boolean m_proximity = false;
	private boolean m_audioCall = false;

	/**
	 * Held in an AtomicReference so it can be read and set without the manager lock.
	 */
	public final AtomicReference< HeadsetType>  mWiredHeadset = new AtomicReference<>( HeadsetType.NONE);

	/**
	 * Callback function for AudioDeviceCallback
	 * This class does not apply selected devices, it just keeps lists of devices
	 * up to date.
	 */
	private class AudioDevicesListListener extends AudioDeviceCallback {
		@Override
		public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
			addDevices( addedDevices);
		}
		@Override
		public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
			removeDevices( removedDevices);
		}
	}


	// default devices pair for all activities
	private AudioDevicePair m_defaultPair = new AudioDevicePair();
	// current devices pair
	private AudioDevicePair m_currentPair = new AudioDevicePair();
	// previous devices pair
	private AudioDevicePair m_prevPair = new AudioDevicePair();

	// list of available devices pairs
	private ArrayList< AudioDevicePair> m_devicePairs = new ArrayList< AudioDevicePair>();

	private DeviceChangingCause m_changeCause = DeviceChangingCause.UNKNOWN;

	public AudioDevicesManager( AudioManager mgr, IDevicesListEventListener devListEventListener, boolean atv) {
		m_devListEventListener = devListEventListener;
		mAudioManager = mgr;
		m_isAndroidTV = atv;
	}
	public void registerAudioDeviceCallback() {
		// Devices already present at registration are picked up here. checkConnectedDevices skips
		// any device whose system id is already listed.
		mAudioManager.registerAudioDeviceCallback( m_devListChangeListener, null);
		checkConnectedDevices();
	}
	public void unregisterAudioDeviceCallback() {
		mAudioManager.unregisterAudioDeviceCallback( m_devListChangeListener);
	}

	public List< AudioDeviceDescriptor> getDevicesList( int dir) {
		ISearchBuilder sb = SearchDirection( Oboe.Direction.FromInt( dir));
		synchronized( this) {
			return m_devList.lookupDevices( sb);
		}
	}

	private final static DevicePairVariant PAIR_PRIORITY[] = new DevicePairVariant[] {
		DevicePairVariant.BT_MIC_AND_SPEAKER, // always auto-switch to BT devices
		DevicePairVariant.HEADSET_MIC_AND_SPEAKER,
		DevicePairVariant.DOCK_AND_DOCK,
		DevicePairVariant.USB_MIC_AND_SPEAKER,
	};
	/**
	 * Tells if device pair should be auto-switched to when it appears
	 *
	 * @param newPair the pair reported in the list of pairs
	 * @return true if pair should be auto-switched to
	 */
	private boolean autoSwitchToNewPair( AudioDevicePair newPair) {
		// Here only membership counts; the order of PAIR_PRIORITY matters only in setDefaultPair.
		for( DevicePairVariant reg_pair : PAIR_PRIORITY) {
			if( newPair.GetVariant().equals( reg_pair))
				return true;
		}
		return false;
	}

	/**
	 * Tells if given device pair should be used as first default pair while list of devices get filled.
	 * @param pair to check
	 * @return true for first default pair
	 */
	private boolean autoSwitchToFirstPair( AudioDevicePair pair) {
		// On Android TV a USB mic with HDMI output may also become the first pair, but it is never
		// switched to later.
		if( m_isAndroidTV && pair.GetVariant() == DevicePairVariant.USB_MIC_AND_HDMI)
			return true;
		return  pair.GetVariant() == DevicePairVariant.BT_MIC_AND_SPEAKER ||
				pair.GetVariant() == DevicePairVariant.HEADSET_MIC_AND_SPEAKER ||
				pair.GetVariant() == DevicePairVariant.DOCK_AND_DOCK ||
				pair.GetVariant() == DevicePairVariant.USB_MIC_AND_SPEAKER;
	}
	/**
	 * Scans listed pairs and get pointer to first pair with matched variant.
	 *
	 * @param variant the pair variant by user's criterion
	 * @return pointer to found pair, null if not found
	 */
	public AudioDevicePair getFirstAudioPair( DevicePairVariant variant) {
		List< AudioDevicePair> list = findAudioDevicePair( variant);
		// Returns null when no pair has this variant.
		return list.size() > 0? list.get( 0): null;
	}
	/**
	 * Scan listed pairs and get pointers to all of them
	 * with given variant.
	 * @param variant with what to compare
	 * @return subset of listed pairs with equal variant
	 */
	private List< AudioDevicePair> findAudioDevicePair( DevicePairVariant variant) {
		ArrayList< AudioDevicePair> list = new ArrayList< AudioDevicePair>();
		for( AudioDevicePair pair: m_devicePairs) {
			if( pair.GetVariant() == variant)
				list.add( pair);
		}
		return list;
	}

	/**
	 * Switches to a built-in pair (or the first listed one) if the current pair is not valid.
	 */
	private void checkCurrentPair() {

		// Nothing to do if the current pair is valid, or if there is no pair to switch to.
		if (m_currentPair.IsOk() || m_devicePairs.isEmpty())
			return;

		// During an audio call the quiet speaker is preferred. If no built-in pair of that variant
		// exists, the first listed pair is used.
		List< AudioDevicePair> device_pair = findAudioDevicePair((m_audioCall) ? DevicePairVariant.BUILTIN_MIC_AND_QUIET_SPEAKER : DevicePairVariant.BUILTIN_MIC_AND_LOUD_SPEAKER) ;
		AudioDevicePair pair = device_pair.isEmpty()? m_devicePairs.get( 0): device_pair.get( 0);

		m_changeCause = DeviceChangingCause.AUTO;
		setCurrentPair( pair);
	}

	/**
	 * Compares previous and current lists of device pairs and
	 * notify all subscribers about switching to defined pair.
	 * Note that defined pair may or may not be different than
	 * previous choice.
	 */
	private void updateDevicePairs() {
		/* Result list of paired devices which userselects from */

		ArrayList< AudioDevicePair> newList = getAvailablePairs();

		/* Which pairs were removed or connected */
		ArrayList< AudioDevicePair> removed = new ArrayList< AudioDevicePair>();
		ArrayList< AudioDevicePair> added = new ArrayList< AudioDevicePair>();

		// This is also true after every pair has disappeared, so the pairs that come back are
		// judged by the first-run rule only.
		boolean firstInit = m_devicePairs.isEmpty();

		/* Check added devices */
		for( AudioDevicePair pair: newList) {
			/* New device detected in case of non first run or auto-checked fist value */
			if( !m_devicePairs.contains( pair)) {
				// && binds tighter than ||, so this reads (!firstInit && autoSwitchToNewPair) ||
				// (m_firstRun && autoSwitchToFirstPair). On the very first fill only the first-run
				// rule applies. m_firstRun stays true until some pair matches it. Every matching
				// new pair calls setCurrentPair, so the last match in newList order ends up
				// current.
				if( !firstInit && autoSwitchToNewPair( pair)
				|| m_firstRun && autoSwitchToFirstPair( pair)) {
					m_firstRun = false;
					/* Set up current device */
					m_changeCause = DeviceChangingCause.AUTO;
					setCurrentPair( pair);
				}
				added.add( pair);
			}
		}
		/* If some device pair is disappeared */
		for( AudioDevicePair pair: m_devicePairs) {
			if( !newList.contains( pair)) {
				if( m_currentPair.equals( pair)) {
					m_changeCause = DeviceChangingCause.AUTO;
					// When the current pair vanishes, fall back to the pair used before it.
					setCurrentPair( m_prevPair);
				}
				removed.add( pair);
			}
		}
		// The list is replaced before notifying and before checkCurrentPair, because both read
		// m_devicePairs and must see the new set.
		m_devicePairs = newList;
		if( added.size() > 0 || removed.size() > 0)
			m_devListEventListener.notifyDevlistObservers( m_devicePairs, added, removed);
		// This runs last, so a current pair made invalid by the fallback above is replaced by a
		// built-in or first listed pair.
		checkCurrentPair();
	}

	/**
	 * Adds audio device to soundman list of devices.
	 * @param audio_device to add
	 */
	public final void addDevice( AudioDeviceDescriptor audio_device) {
		synchronized( this) {
			// Complementary links and the pair list are updated only when the list accepted the
			// device.
			if( m_devList.addDevice( audio_device)) {
				setupComplementary(m_devList, audio_device);
				/* Update list of pairs */
				updateDevicePairs();
			}
		}
	}

	/**
	 * Scans pairs array and get first pair with matched input-output devices id.
	 * @param inp_id input device id
	 * @param out_id output device id
	 * @return  pair with exact input-output ids
	 */
	public AudioDevicePair findDevicePair( int inp_id, int out_id) {
		synchronized( this) {
			for( AudioDevicePair pair: m_devicePairs) {
				if( pair.GetInputDevice().getId( ) == inp_id
						&& pair.GetOutputDevice().getId( ) == out_id)
				{
					return pair;
				}
			}
			return null;
		}
	}

	public void setProximity( boolean near) {
		m_proximity = near;
	}

	public void setAudioCall(boolean audioCalL)
	{
		m_audioCall = audioCalL;
	}

	/**
	 * Choose default pair for all activities.
	 * First variant in a list should have higher priority.
	 */
	public void setDefaultPair() {
		updateDevicePairs();
		// PAIR_PRIORITY order matters here: the first variant that has any pair wins.
		for( DevicePairVariant variant: PAIR_PRIORITY) {
			List< AudioDevicePair> device_pair = findAudioDevicePair( variant);
			if( device_pair.isEmpty())
				continue;

			// Check if this is current pair. If not choose first of found.
			for( AudioDevicePair pair: device_pair)
			{
				// If the current pair already has the winning variant, it is kept instead of
				// jumping to the first pair of that variant.
				if( m_currentPair.equals( pair))
					return;
			}
			m_changeCause = DeviceChangingCause.AUTO;
			setCurrentPair( device_pair.get( 0));
			return;
		}
		// On Android TV there is no fallback to the default or built-in pairs; the current pair
		// stays as it is.
		if( !m_isAndroidTV) {
			AudioDevicePair pair = null;
			if( m_defaultPair != null && m_defaultPair.IsOk()) pair = m_defaultPair;
			else {
				// The loud speaker is chosen only when the device is not near the user and no
				// audio call is active. checkCurrentPair looks at m_audioCall alone.
				pair = getFirstAudioPair((!m_proximity && !m_audioCall) ? DevicePairVariant.BUILTIN_MIC_AND_LOUD_SPEAKER : DevicePairVariant.BUILTIN_MIC_AND_QUIET_SPEAKER);
			}
			if( pair != null) {
				m_changeCause = DeviceChangingCause.AUTO;
				setCurrentPair( pair);
			}
		}
	}

	/**
	 * Get reference to recent device pair.
	 * @return recent pair, might be null
	 */
	public AudioDevicePair getCurrentPair() {
		return m_currentPair;
	}

	/**
	 *
	 * 	Get default pair. It is used for all activities.
	 * @return default pair
	 */
	public AudioDevicePair getDefaultPair() {
		return m_defaultPair;
	}

	public boolean hasAudioDevicePair( AudioDevicePair pair) {
		// A null pair is never listed.
		if( pair == null) return false;
		return m_devicePairs.contains( pair);
	}

	public void switchCurrentPair( DevicePairVariant variant, DeviceChangingCause cause) {
		List< AudioDevicePair> device_pair = findAudioDevicePair( variant);
		switchCurrentPair( device_pair.isEmpty()? null: device_pair.get( 0), cause);
	}
	public void switchCurrentPair( AudioDevicePair pair, DeviceChangingCause cause) {
		// A null pair, for example an unlisted variant, is ignored and leaves m_changeCause
		// unchanged.
		if( pair != null) {
			m_changeCause = cause;
			setCurrentPair( pair);
		}
	}
	/**
	 * Set up new pair as default.
	 *
	 * 	@param newPair to set as default pair
	 */
	public void setDefaultPair( AudioDevicePair newPair) {
		if( newPair != null)
		{
			boolean changed = !m_currentPair.equals( newPair);
			m_defaultPair = newPair;
			setCurrentPair( m_defaultPair);
			/* Send message only in case of current pair match by default */
			if( !changed && m_currentPair.IsOk())
				m_devListEventListener.notifyCurrentDevicePairChanged( m_prevPair, m_changeCause);
		}
	}

	/* Set up new pair into current */
	private void setCurrentPair( AudioDevicePair newPair) {
		// Nothing happens when the pair is unchanged: m_prevPair keeps its value and no notice is
		// sent. The cause is never reset here, so callers set m_changeCause first; otherwise the
		// cause of the last change is sent again. Listeners hear only about pairs where IsOk() is
		// true.
		if( !m_currentPair.equals( newPair)) {
			m_prevPair = m_currentPair;
			m_currentPair = newPair;
			if( m_currentPair.IsOk())
				m_devListEventListener.notifyCurrentDevicePairChanged( m_prevPair, m_changeCause);
		}
	}

	/* Gets vector of objects which satisfy for selection rules. */
	public synchronized List< AudioDeviceDescriptor> getDevices( ISearchBuilder sb) {
		return m_devList.lookupDevices( sb);
	}
	/* Returns first device which satisfy for selection rules. */
	public synchronized AudioDeviceDescriptor getDevice( ISearchBuilder sb) {
		return m_devList.lookupFirst( sb);
	}
	/* Selects all devices from list with given type */
	public List< AudioDeviceDescriptor> getDevice( AudioInDeviceType dev_type) {
		ISearchBuilder sb = new SearchByType( dev_type);
		return getDevices( sb);
	}
	/* Selects all devices from list with given type */
	public  List< AudioDeviceDescriptor> getDevice( AudioOutDeviceType dev_type) {
		ISearchBuilder sb = new SearchByType( dev_type);
		return getDevices( sb);
	}
	/* Selects  first device from list with given unique Id */
	public synchronized AudioDeviceDescriptor getDevice( int dev_id) {
		return m_devList.getDevice( dev_id);
	}
	/* Selects first device from list with given uuid */
	synchronized
	public  AudioDeviceDescriptor getDeviceByUuid( 	String uuid) {
		ISearchBuilder sb = new SearchByUuid( uuid);
		return getDevice( sb);
	}

	public List< AudioDevicePair> getDevicePairs() {
		return m_devicePairs;
	}

	/* Compares available input devices with available output device to
	 * have pairs of complementary devices.
	 */
	private  ArrayList< AudioDevicePair> getAvailablePairs( ) {
		ArrayList< AudioDevicePair> result = new ArrayList< AudioDevicePair>();
		// Covers every variant whose ordinal is below UNKNOWN, in ordinal order. That order is the
		// order of m_devicePairs, which checkCurrentPair relies on when it falls back to element
		// 0.
		for( int i = 0; i < DevicePairVariant.UNKNOWN.ordinal(); i++) {
			DevicePairVariant pair_variant = DevicePairVariant.FromInt( i);
			/* Quiet speaker pairs are skipped on Minrray devices */
			if( isMinrray() && pair_variant.OUTPUT_DEVICE == AudioOutDeviceType.QUIET_SPEAKER)
				continue;
			List< AudioDeviceDescriptor> in_devices = getDevice( pair_variant.INPUT_DEVICE);
			List< AudioDeviceDescriptor> out_devices = getDevice( pair_variant.OUTPUT_DEVICE);
			if( in_devices != null && out_devices != null) {
				// Only the first built-in mic is kept, so there is one pair per built-in output
				// instead of one for each mic and output combination.
				if( pair_variant.INPUT_DEVICE == AudioInDeviceType.TYPE_BUILTIN_MIC && in_devices.size() > 1) {
					AudioDeviceDescriptor mic = in_devices.get(0);
					in_devices = new ArrayList< AudioDeviceDescriptor>();
					in_devices.add(mic);
				}

				for( AudioDeviceDescriptor in_dev: in_devices) {
					for( AudioDeviceDescriptor out_dev: out_devices) {
						// A type lookup is not trusted to return the right direction, so a pair is
						// made only from a real input and a real output.
						if( in_dev.isInput() && out_dev.isOutput())
								result.add( new AudioDevicePair( pair_variant, in_dev, out_dev));
					}
				}
			}
		}

		return result;
	}
	/** @return current output device or null */
	public AudioDeviceDescriptor getCurrentOutputDevice() {
		return m_currentPair.GetOutputDevice();
	}
	/** @return current input device or null */
	public AudioDeviceDescriptor getCurrentInputDevice() {
		return m_currentPair.GetInputDevice();
	}
	/* Checks if at least one headset is present */
	public final boolean isHeadsetPresent() {
		SearchAny sb = new SearchAny();
		sb.add( new SearchByType( AudioOutDeviceType.BLUETOOTH_HEADSET))
				.add( new SearchByType( AudioOutDeviceType.WIRED_HEADSET))
				.add( new SearchByType( AudioOutDeviceType.BLUETOOTH_HEADPHONES))
				.add( new SearchByType( AudioOutDeviceType.WIRED_HEADPHONES))
				.add( new SearchByType( AudioOutDeviceType.TYPE_USB_HEADSET));
		return getDevice( sb) != null;
	}

	/** @return true if bluetooth device is in list */
	public final boolean hasBluetoothDevice() {
		SearchAny sb = new SearchAny();
		sb.add( new SearchByType( AudioOutDeviceType.BLUETOOTH_HEADSET))
				.add( new SearchByType( AudioOutDeviceType.BLUETOOTH_HEADPHONES));
		return getDevice( sb) != null;
	}
	/** @return true if given device existed and was removed and false else */
	public synchronized boolean removeDevice( int id) {
		AudioDeviceDescriptor dev = m_devList.getDevice( id);
		if( dev != null) {
			AudioDeviceDescriptor compl_dev = dev.getComplementary();
			if( compl_dev != null) {
				int compl_id = compl_dev.getId();
				// A device may be its own complementary; it is then removed only once, below.
				if( compl_id != id) {
					m_devList.removeDevice( compl_id);
				}
			}

			// Pairs are recomputed only when the device itself was removed, not when only its
			// complementary was.
			if( m_devList.removeDevice( id)) {
				/* Update list of pairs */
				updateDevicePairs();
				return true;
			}
		}
		return false;
	}


	/**
	 * Checks connected devices and creates a new list of devices.
	 * @return instance of freshly created list of devices
	 */
	private AudioDevicesList createDevicesList() {
		AudioDevicesList list = new AudioDevicesList();
		checkConnectedDevices();
		return list;
	}

	/**
	 * Find and set up complementary device for given one.
	 *
	 * @param list of devices to scan
	 * @param dev device to set up correspondent device
	 */
	private void setupComplementary( AudioDevicesList list, AudioDeviceDescriptor dev) {
		AudioDeviceDescriptor compl_dev = null;
		// The first listed device of the matching opposite type is taken. A device that is neither
		// input nor output is rejected with an exception.
		if( dev.isOutput()) {
			AudioInDeviceType itype = dev.getTypeOut().getInputDevice();
			if( itype != AudioInDeviceType.NONEXISTENT) {
				ISearchBuilder sb = new SearchByType( itype);
				compl_dev = list.lookupFirst( sb);
			}
		} else if( dev.isInput()) {
			AudioOutDeviceType otype = dev.getTypeIn().getOutputDevice();
			if( otype != AudioOutDeviceType.NONEXISTENT) {
				ISearchBuilder sb = new SearchByType( otype);
				compl_dev = list.lookupFirst( sb);
			}
		} else throw new IllegalStateException( "Unknown dev type " + dev);
		if( compl_dev != null) {
			// Links are set both ways, so removing either device also finds the other.
			compl_dev.setComplementary(dev);
			dev.setComplementary( compl_dev);
		}
	}
	/**
	 * Initializes list of audio devices.
	 * @return always true
	 */
	protected boolean initDevicesList() {
		return true;
	}
	/** Return true if any output audio device exists */
	boolean hasOutputDevices() {
		return !getDevicesList( Oboe.Direction.Output.ordinal()).isEmpty();
	}
	/** Return true if any input audio device exists */
	boolean hasInputDevices() {
		return !getDevicesList( Oboe.Direction.Input.ordinal()).isEmpty();
	}
	/** @return pointer to our device descriptor related to received audio device info */
	private AudioDeviceDescriptor getDeviceBySysId( AudioDeviceInfo info) {
		return getDevice( new SearchBySysId( info.getId()));
	}
	public void CheckUSBDeviceApplicability( UsbDevice usb_dev) {
	}

	/**
	 * Checks currently present devices with list of available
	 * devices and adds those ones which are missed.
	 * For proper handling of reconnected devices all missed
	 * devices has to be added first and only then list of pairs hoding these devices must be
	 * updated.
	 */
	public void checkConnectedDevices() {
		AudioDevicesList newList = new AudioDevicesList();
		AudioDeviceInfo sysDevList[] = mAudioManager.getDevices( AudioManager.GET_DEVICES_ALL);
		List< AudioDeviceDescriptor> addList = new ArrayList< AudioDeviceDescriptor>();

		for( AudioDeviceInfo sysDev: sysDevList) {
			// Only devices not yet known by system id are collected, so devices already listed are
			// not added twice. Android TV internal audio devices are skipped, as in addDevices.
			AudioDeviceDescriptor dev = getDeviceBySysId( sysDev);
			if( dev == null && ( !m_isAndroidTV || !isEmbedded( sysDev.getType()))) {
				AudioDeviceDescriptor newDev = new AudioDeviceDescriptor( sysDev);
				addList.add( newDev);
			}
		}
		// All missing devices are added in one batch, so the pairs are computed once, with every
		// device present.
		addDevices( addList);
	}
	private  void addDevices( List< AudioDeviceDescriptor> addList) {
		// An empty batch takes no lock and sends no notice.
		if( !addList.isEmpty()) {
			synchronized( this) {
				m_devList.addDevices( addList);
				updateDevicePairs();
			}
		}
	}

	private  void removeDevices( List< AudioDeviceDescriptor> removeList) {
		if( !removeList.isEmpty()) {
			synchronized( this) {
				m_devList.removeDevices( removeList);
				updateDevicePairs();
			}
		}
	}

	private void addDevices( AudioDeviceInfo[] addedDevices) {
		ArrayList< AudioDeviceDescriptor> list = new ArrayList< AudioDeviceDescriptor>();

		for( AudioDeviceInfo info: addedDevices) {
			/* Skip android tv internal audio devices */
			if( !m_isAndroidTV || !isEmbedded( info.getType()))
				list.add( new AudioDeviceDescriptor( info));
		}

		addDevices( list);
	}

	private void removeDevices( AudioDeviceInfo[] removedDevices) {
		ArrayList< AudioDeviceDescriptor> list = new ArrayList< AudioDeviceDescriptor>();
		for( AudioDeviceInfo info: removedDevices) {
			list.add( new AudioDeviceDescriptor( info));
		}
		removeDevices( list);
	}

	/* Checks if hardware supports stereo channels in given direction */
	private boolean hasStereo( Oboe.Direction dir) {
		ISearchBuilder sb = new SearchStereoSupport( dir);
		synchronized( this) {
			AudioDeviceDescriptor dev = m_devList.lookupFirst( sb);
			return dev != null ? true : false;
		}
	}
	/* @return true for stereo input */
	public boolean hasStereoInput() {
		return hasStereo( Oboe.Direction.Input);
	}
	/* @return true for stereo output */
	public boolean hasStereoOutput() {
		return hasStereo( Oboe.Direction.Output);
	}
	private int getMaxFrequency( List< AudioDeviceDescriptor> list) {
		// Returns 0 when the list is empty.
		int result = 0;
		for( AudioDeviceDescriptor dev: list) {
			int freq = dev.getParams().sampleRate;
			if( freq > result)
				result = freq;
		}
		return result;
	}
	public int getMaxInputFrequency() {
		ISearchBuilder sb = SearchDirection( Oboe.Direction.Input);
		synchronized( this) {
			List< AudioDeviceDescriptor> list = m_devList.lookupDevices( sb);
			return getMaxFrequency( list );
		}
	}
	public int getMaxOutputFrequency() {
		 ISearchBuilder sb = SearchDirection( Oboe.Direction.Output);
		synchronized( this) {
			List< AudioDeviceDescriptor> list = m_devList.lookupDevices( sb);
			return getMaxFrequency( list );
		}
	}
	public interface IDevicesListEventListener {
		void notifyDevlistObservers( List< AudioDevicePair> currentPairList,
								List< AudioDevicePair> addedPairList,
								List< AudioDevicePair> removedPairList);
		void notifyCurrentDevicePairChanged( AudioDevicePair prevPair, DeviceChangingCause changeCause);
	}
}
