/*
 * Enumerations that turn integer codes into Java values. Four of them map by ordinal through a
 * cached values() array and fall back to a default chosen per enum when the int is out of range.
 * FileTransferEventCode instead carries explicit codes and is searched by value.
 */
package com.vc.jnilib.chat;

@SuppressWarnings("unused")
public class JniChatTypes {
    public enum ChatType {
        undef, p2p, symmetric, system, missed_calls;

        public static ChatType FromInt(int v) {
            // Maps by declaration position, so the constant order must match the integers
            // supplied: 4 gives missed_calls, while 5 or -1 give undef.
            return v >= 0 && v < cache.length ? cache[v] : undef;
        }

        /**
         * values() builds a new array on each call, so it is cached once here. Enum constants are
         * created before this static field, so the array is complete.
         */
        private static ChatType cache[] = ChatType.values();
    }

    public enum ItemType {
        ITText, ITCall, ITVoice, ITMap, ITImage, ITVideo, ITFile, ITDivider,
        ITAddPart, ITRemovePart, ITLocation, ITLeaveChat, ITEditChatTitle, ITEditChatAvatar;

        public static ItemType FromInt(int v) {
            // Out-of-range ints fall back to ITText, since there is no undefined item kind.
            return v >= 0 && v < cache.length ? cache[v] : ITText;
        }

        private static ItemType cache[] = ItemType.values();
    }

    public enum StateFile {
        NeedDownload, IsDownloading, DownloadSuccessful, StopDownload;

        public static StateFile FromInt(int v) {
            // Unknown states are treated as StopDownload.
            return v >= 0 && v < cache.length ? cache[v] : StopDownload;
        }

        private static StateFile cache[] = StateFile.values();
    }

    public enum MessageMode {
        Normal, Edit, Reply, Forward, EditedReply;

        public static MessageMode FromInt(int v) {
            // Any unknown mode is treated as Normal.
            return v >= 0 && v < cache.length ? cache[v] : Normal;
        }

        private static MessageMode cache[] = MessageMode.values();
    }

    public enum FileTransferEventCode {
        NoError             (0),
        UndefinedError      (1),
        NotEnoughSpace      (101),
        NotEnoughPermissions(102),
        SavePathNotExists   (103),
        FileDownloadingStarted (105),
        FileDownloadingProgress (106),
        FileDownloadingComplete (107),
        FileDownloadingCanceled  (108),
        FileDownloadingExpired   (109),
        FileNotFound            (201),
        FileDeleted             (202),
        FileModified            (203),
        FileUploadingStarted    (204),
        FileUploadingProgress   (205),
        FileUploadingComplete   (206),
        FileUploadingCanceled   (207),
        TooManyFilesInDirectory (208),
        ServerTorrentStatusUpdated(301),
        ;

        private int code;

        FileTransferEventCode(int code) {
            this.code = code;
        }

        /**
         * Scans the cached values for a matching stored code. The codes are sparse (0, 1, 101 to
         * 301), so an ordinal lookup would not work. An unlisted code such as 104 gives
         * UndefinedError.
         */
        public static FileTransferEventCode FromInt(int code) {
            for (FileTransferEventCode ev : cache) {
                if (ev.code == code)
                    return ev;
            }
            return UndefinedError;
        }

        private static FileTransferEventCode[] cache = FileTransferEventCode.values();
    }
}
