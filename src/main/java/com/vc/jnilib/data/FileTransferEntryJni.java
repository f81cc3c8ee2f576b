/*
 * Holds one file transfer's status as given by the integer flags and state code passed to the
 * constructor. The accessors turn the bit mask and the state into booleans. A transfer counts as a
 * download when the FLAG_DOWNLOAD bit is set, and as an upload otherwise.
 */
package com.vc.jnilib.data;

@SuppressWarnings("unused")
public class FileTransferEntryJni
{
	static final int FLAG_DOWNLOAD = 0x0001;
	static final int FLAG_FILE_EXISTS = 0x0002;
	static final int FLAG_FILE_CHANGED = 0x0004;


	public enum State
	{
		IDLE(0),
		STARTING(1),
		TRANSFERRING(2),
		DONE(3);

		private int m_value;

		State(int _value) {
			m_value = _value;
		}

		int getId() {return m_value;}

		/**
		 * Scans the constants for a matching id; an unknown id such as 7 falls back to IDLE, so
		 * isEmpty then reports true.
		 */
		public static State getValue(int _id)
		{
			for( State state : State.values() )
			{
				if( state.getId() == _id )
				{ return state; }
			}
			return State.IDLE;
		}
	}


	private State m_state;
	private long m_startTime;
	private int m_flags;
	private String m_filePath;
	private String m_infoHash;
	private String m_magnet;


	public FileTransferEntryJni(int _flags,int _state,String _hash,
								String _magnet,String _filePath,long startTime)
	{
		m_flags = _flags;
		m_state = State.getValue(_state);
		m_startTime = startTime;
		m_filePath = _filePath;
		m_infoHash = _hash;
		m_magnet = _magnet;
	}

	public boolean dirDownload() { return isFlag(FLAG_DOWNLOAD); }
	/**
	 * No upload bit exists; an upload is any entry whose download bit is clear.
	 */
	public boolean dirUpload() { return !dirDownload(); }

	/**
	 * true if the file exists
	 */
	public boolean fileExists() { return isFlag(FLAG_FILE_EXISTS); }
	public boolean isDone() { return m_state==State.DONE; }
	public boolean isEmpty() { return m_state==State.IDLE; }

	/**
	 * true if the file has been changed
	 */
	public boolean isFileChanged() { return isFlag(FLAG_FILE_CHANGED); }
	public boolean isTransferStarting() { return m_state==State.STARTING; }
	public boolean isTransferRunning() { return m_state==State.TRANSFERRING; }
	/**
	 * Counts both the STARTING and TRANSFERRING states as running; IDLE and DONE are not.
	 */
	public boolean isRunning() { return isTransferStarting() || isTransferRunning(); }
	public String getFilePath() { return m_filePath; }
	public String getMagnet() { return m_magnet; }

	/**
	 * True only when every bit of the mask is set; for the single-bit FLAG_ masks this is the same
	 * as testing that one bit.
	 */
	private final boolean isFlag(int _mask) { return (m_flags & _mask)==_mask; }
}
