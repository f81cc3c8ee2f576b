/*
 * Bridges native file transfer: EventCode and TorrentStatus map native int codes to enums, falling
 * back to UndefinedError or not_implemented for unknown values. Static natives give progress, byte
 * counts, paths and torrent states by a message's unique id, and the Java wrappers log each status
 * before returning it. OnUpdateTransferState turns a native update into an
 * EventOnUpdateTransferState on the default EventBus. The download path is cached in a static
 * field and loaded from preferences on first use, creating the directory if it is absent.
 */
package com.vc.jnilib;

import com.vc.data.preference.PreferencesManager;
import com.vc.intent.chat.EventOnUpdateTransferState;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FileTransferJni
{
	public enum EventCode
	{
		NoError(0),
		UndefinedError(1),
		NotEnoughSpace(101),
		NotEnoughPermissions(102),
		SavePathNotExists(103),
		
		FileDownloadingStarted(105),
		FileDownloadingProgress(106),
		FileDownloadingComplete(107),
		FileDownloadingCanceled(108),
		FileDownloadingExpired(109),
		
		FileNotFound(201),
		FileDeleted(202),
		FileModified(203),
		
		FileUploadingStarted(204),
		FileUploadingProgress(205),
		FileUploadingComplete(206),
		FileUploadingCanceled(207),
		
		TooManyFilesInDirectory(208),

		ServerTorrentStatusUpdated(301);

		private final int code;
		EventCode(int c)
		{
			code = c;
		}
		/**
		 * Linear search over all constants; codes are sparse (101-103, 105-109, 201-208), so an
		 * unknown value such as 104 yields UndefinedError.
		 */
		public static EventCode FromInt(int val)
		{
			for (EventCode e : EventCode.values())
				if (e.code == val) 	return e;

			return UndefinedError;
		}
	}
	
	public native static int OnFileRequestResponse(String uniqueId, boolean response);
	
	public native static int GetFileProgress(String uniqueId);
	
	public native static long GetFileBytesProgress(String uniqueId);
	
	public native static String GetFilePath(String uniqueId);

    public enum TorrentStatus
    {
        not_implemented(0),
        deprecated(1),
        download_started(2),
        download_complete(3),
        undefined_error(4),
        upload_complete(5),
        file_has_not_been_sent(6),
        upload_started(7),
        file_unavailable(8);

        private final int code;
        TorrentStatus(int c)
        {
            code = c;
        }
        /**
         * Unknown codes, e.g. 9 or -1, yield not_implemented.
         */
        public static TorrentStatus FromInt(int val)
        {
            for (TorrentStatus e : TorrentStatus.values())
                if (e.code == val) 	return e;

            return not_implemented;
        }
    }

	private native static int GetFileTorrentStatusNative(String uniqueId);

    private native static int GetFileServerTorrentStatusNative(String uniqueId);

    /**
     * An empty string means not loaded yet; GetDownloadPath and SetDownloadPath both test for it
     * to trigger the preferences read.
     */
    private static String sDownloadPath = "";
	/**
	 * The first call reads the path from preferences and ensures the directory exists; later calls
	 * return the cached string without touching the disk.
	 */
	public static String GetDownloadPath()
    {
        if (sDownloadPath.isEmpty())
        {
            sDownloadPath = new PreferencesManager(VCEngine.appInfo().getAppCtx()).getDownloadPath();
            checkDownloadDir();
        }

        return sDownloadPath;
    }

    private static void checkDownloadDir()
    {
        // mkdirs also creates any missing parent directories.
        File d = new File(sDownloadPath);
        if (!d.exists())
            d.mkdirs();
    }
	
	public static void SetDownloadPath(String newDownloadPath)
    {
        if (sDownloadPath.isEmpty())
        {
            sDownloadPath = new PreferencesManager(VCEngine.appInfo().getAppCtx()).getDownloadPath();
            checkDownloadDir();
        } else
        {
            sDownloadPath = newDownloadPath;
        }
    }

	/**
	 * The native int is logged by enum name, so an unknown code shows as not_implemented in the
	 * log as well as in the result.
	 */
	public static TorrentStatus GetFileTorrentStatus(String uniqueId)
    {
        int status = GetFileTorrentStatusNative(uniqueId);
        AppLogger.i("FileTransfer", "GetFileTorrentStatus.  msgId - "+uniqueId+", status - "+TorrentStatus.FromInt(status).name());
        return TorrentStatus.FromInt(status);
    }

    public static TorrentStatus GetFileServerTorrentStatus(String uniqueId)
    {
        int status = GetFileServerTorrentStatusNative(uniqueId);
        AppLogger.i("FileTransfer", "GetFileServerTorrentStatus.  msgId - "+uniqueId+", status - "+TorrentStatus.FromInt(status).name());
        return TorrentStatus.FromInt(status);
    }

	private static void OnFileTransferEvent (int eventCode, String uid)
	{
        AppLogger.i("FileTransfer", "OnFileTransferEvent.  uniqueId - "+uid+", code = "+FileTransferJni.EventCode.FromInt(eventCode).name());

		FileTransferJni.EventCode.FromInt (eventCode);
	}

    /**
     * The native status int is mapped through TorrentStatus.FromInt before posting;
     * percentageProgress passes through unchanged.
     */
    private static void OnUpdateTransferState(String uniqueID, int status, int percentageProgress) {
        EventOnUpdateTransferState e = new EventOnUpdateTransferState(uniqueID, TorrentStatus.FromInt(status), percentageProgress);
        AppLogger.i("FileTransfer", "EventOnUpdateTransferState.  uniqueId - "+uniqueID+", status - "+TorrentStatus.FromInt(status).name()+", progress - "+percentageProgress);
        EventBus.getDefault().post(e);
    }
}
