/*
 * Decodes a single integer of user rights into a set of named, immutable boolean flags. The
 * constructor tests each flag once by masking that integer. currentRights builds an instance from
 * the value reported by FSM.GetRights, while the public no-argument constructor and DEFAULT_RIGHTS
 * use a fixed value. toString lists every flag and then dumps the raw value bit by bit, padded to
 * 32 bits by toFullBinaryString.
 */
package com.vc.model;

import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.log.TraceHelper;

public class ClientRights {
    /**
     * The low four bits hold a client type, not independent flags, so they are compared as a whole
     * through the UR_CLIENT_TYPE mask. The UR_ constants above that mask are single-bit flags.
     */
    public static final int CLIENT_TYPE_FORBIDDEN     = 0x00000000;
    public static final int CLIENT_TYPE_TRUE_CONF     = 0x00000001;
    public static final int CLIENT_TYPE_ADVISOR       = 0x00000002;
    /**
     * Mask covering the client-type field. For rights 0x31, 0x31 & 0x0F = 0x1, which equals
     * CLIENT_TYPE_TRUE_CONF.
     */
    public static final int UR_CLIENT_TYPE            = 0x0000000F;
    public static final int UR_CAN_LOGIN              = 0x00000010;
    public static final int UR_COMM_MULTI             = 0x00000020;
    public static final int UR_COMM_PASSWORDMULTI     = 0x00000040;
    public static final int UR_COMM_CREATEMULTI       = 0x00000080;
    public static final int UR_COMM_SEARCHEXISTS      = 0x00000100;
    public static final int UR_COMM_EDITAB            = 0x00000200;
    public static final int UR_COMM_BROADCAST         = 0x00000400;
    public static final int UR_COMM_FILETRANSFER      = 0x00000800;
    public static final int UR_COMM_WHITEBOARD        = 0x00001000;
    public static final int UR_COMM_SLIDESHOW         = 0x00002000;
    public static final int UR_COMM_UPDATEAB          = 0x00004000;
    public static final int UR_COMM_CALL              = 0x00008000;
    public static final int UR_COMM_APPCALLLOG        = 0x00010000;
    public static final int UR_COMM_DSHARING          = 0x00020000;
    public static final int UR_COMM_RECORDING         = 0x00040000;
    public static final int UR_COMM_EDITGROUP         = 0x00080000;
    public static final int UR_COMM_HDVIDEO           = 0x00100000;
    public static final int UR_COMM_CHANGEPASSWORD    = 0x00200000;
    public static final int UR_COMM_DIALER            = 0x00400000;
    public static final int UR_COMM_EDITDIAL          = 0x00800000;
    public static final int UR_COMM_MOBILEPROACCOUNT  = 0x10000000;
    public static final int UR_COMM_PROACCOUNT        = 0x20000000;

    /**
     * Shared instance built by the public no-argument constructor, so it carries the fixed rights
     * value rather than the value from FSM.GetRights.
     */
    public static final ClientRights DEFAULT_RIGHTS = new ClientRights();

    private static final String TAG = ClientRights.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    /**
     * Raw rights integer. Every boolean field below is derived from it once in the constructor and
     * cannot change afterwards.
     */
    public final int     rights;
    /**
     * True only when the client-type field equals CLIENT_TYPE_TRUE_CONF exactly, so a type of
     * CLIENT_TYPE_ADVISOR gives false.
     */
    public final boolean validClientType;
    public final boolean login;
    public final boolean startMulticonference;
    public final boolean multiconferencePassword;
    public final boolean createMulticonference;
    public final boolean searchFiles;
    public final boolean addOrDeleteContacts;
    public final boolean udpVideoBroadcast;
    public final boolean sendFiles;
    public final boolean useWhiteBoard;
    public final boolean useSlideshow;
    public final boolean editUserNames;
    public final boolean call;
    public final boolean ignoreServerCallHistory;
    public final boolean useDesktopSharing;
    public final boolean recordConference;
    public final boolean editAbGroups;
    public final boolean sendHdVideo;
    public final boolean changePassword;
    public final boolean callToMobileNumbers;
    public final boolean editAbPhoneNumbers;
    public final boolean mobileProAccount;
    public final boolean proAccount;

    /**
     * rights must be assigned before the flags, because every checkRight call reads that field.
     */
    private ClientRights(final int rights) {
        this.rights                 = rights;
        this.validClientType        =  checkRight(UR_CLIENT_TYPE, CLIENT_TYPE_TRUE_CONF);
        this.login                 = checkRight(UR_CAN_LOGIN);
        this.startMulticonference   = checkRight(UR_COMM_MULTI);
        this.multiconferencePassword = checkRight(UR_COMM_PASSWORDMULTI);
        this.createMulticonference  = checkRight(UR_COMM_CREATEMULTI);
        this.searchFiles            = checkRight(UR_COMM_SEARCHEXISTS);
        this.addOrDeleteContacts    = checkRight(UR_COMM_EDITAB);
        this.udpVideoBroadcast      = checkRight(UR_COMM_BROADCAST);
        this.sendFiles              = checkRight(UR_COMM_FILETRANSFER);
        this.useWhiteBoard          = checkRight(UR_COMM_WHITEBOARD);
        this.useSlideshow           = checkRight(UR_COMM_SLIDESHOW);
        this.editUserNames          = checkRight(UR_COMM_UPDATEAB);
        this.call                   = checkRight(UR_COMM_CALL);
        this.ignoreServerCallHistory = checkRight(UR_COMM_APPCALLLOG);
        this.useDesktopSharing      = checkRight(UR_COMM_DSHARING);
        this.recordConference       = checkRight(UR_COMM_RECORDING);
        this.editAbGroups           = checkRight(UR_COMM_EDITGROUP);
        this.sendHdVideo            = checkRight(UR_COMM_HDVIDEO);
        this.changePassword         = checkRight(UR_COMM_CHANGEPASSWORD);
        this.callToMobileNumbers    = checkRight(UR_COMM_DIALER);
        this.editAbPhoneNumbers     = checkRight(UR_COMM_EDITDIAL);
        this.mobileProAccount       = checkRight(UR_COMM_MOBILEPROACCOUNT);
        this.proAccount             = checkRight(UR_COMM_PROACCOUNT);
    }

    /**
     * Logs the raw value, the mask, the masked value and the expected result as 32-bit binary plus
     * decimal, then whether they match, which is the same test checkRight performs.
     */
    private static void printRightInfo(final int rights, final int mask, final int expectedResult) {
        TraceHelper.printTraceMethodName("Rights value    " + toFullBinaryString(rights) + " " + rights);
        TraceHelper.printTraceMethodName("Rights mask     " + toFullBinaryString(mask) + " " + mask);
        TraceHelper.printTraceMethodName("Rights result   " + toFullBinaryString(rights & mask) + " " + (rights & mask));
        TraceHelper.printTraceMethodName("Expected result " + toFullBinaryString(expectedResult) + " " + expectedResult);
        TraceHelper.printTraceMethodName("Check result    " + ((rights & mask) == expectedResult));
    }

    /**
     * Integer.toBinaryString drops leading zeros, so shorter strings are left-padded to 32
     * characters: 5 gives "101", which becomes 29 zeros followed by "101". Negative values already
     * have 32 digits and pass through unchanged.
     */
    private static String toFullBinaryString(final int val) {
        String binaryString = Integer.toBinaryString(val);
        if (binaryString.length() < Integer.SIZE) {
            StringBuilder sb = new StringBuilder(Integer.SIZE);
            int leadingZerosNumber = Integer.SIZE - binaryString.length();
            for (int i = 0; i < leadingZerosNumber; ++i) {
                sb.append('0');
            }
            sb.append(binaryString);
            binaryString = sb.toString();
        }
        return binaryString;
    }

    public ClientRights() {
        this(822083569);
    }

    private static JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Returns null, after printing the stack trace, when FSM.GetRights throws
     * IllegalStateException, so callers must handle a missing result.
     */
    public static ClientRights currentRights() {
        ClientRights clientRights = null;
        try {
            clientRights = new ClientRights(FSM.GetRights());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return clientRights;
    }

    /**
     * With the mask as the expected value, this is true only when every bit of the mask is set.
     * For rights 0x30, UR_COMM_MULTI gives 0x30 & 0x20 = 0x20, which is true, while
     * UR_COMM_PASSWORDMULTI gives 0x30 & 0x40 = 0, which is false.
     */
    private boolean checkRight(final int mask) {
        return checkRight(mask, mask);
    }

    /**
     * Compares only the masked bits, so bits outside the mask never affect the result.
     */
    private boolean checkRight(final int mask, final int expectedResult) {
        return (rights & mask) == expectedResult;
    }

    @Override
    public String toString() {
        final String binaryString  = toFullBinaryString(rights);
        final StringBuilder sb = new StringBuilder();
        // Least significant bit first
        sb.append("bits:\n");
        // Indexing from the end of the 32-character string maps position i to bit i. For example,
        // rights 1 prints [0] as 1 and [1] through [31] as 0.
        final int lastBitPosition = binaryString.length() - 1;
        for (int i = 0; i < binaryString.length(); ++i) {
            sb.append('[').append(i).append(']').append("\t").append(binaryString.charAt(lastBitPosition - i)).append('\n');
        }
        // Builds the readable summary with every flag value and appends the bit listing just
        // before the closing bracket.
        String result = "ClientRights [" + "rights=" + rights + ", validClientType=" + validClientType + ", login=" + login
                + ", startMulticonference=" + startMulticonference + ", " + "multiconferencePassword=" + multiconferencePassword
                + ", createMulticonference=" + createMulticonference + ", " + "searchFiles=" + searchFiles
                + ", addOrDeleteContacts=" + addOrDeleteContacts + ", " + "udpVideoBroadcast=" + udpVideoBroadcast
                + ", sendFiles=" + sendFiles + ", " + "useWhiteBoard=" + useWhiteBoard + ", useSlideshow=" + useSlideshow
                + ", editUserNames=" + editUserNames + ", " + "call=" + call + ", ignoreServerCallHistory=" + ignoreServerCallHistory
                + ", " + "useDesktopSharing=" + useDesktopSharing + ", recordConference=" + recordConference + ", editAbGroups="
                + editAbGroups + ", " + "sendHdVideo=" + sendHdVideo + ", changePassword=" + changePassword + ", callToMobileNumbers="
                + callToMobileNumbers + ", editAbPhoneNumbers=" + editAbPhoneNumbers + ", mobileProAccount=" + mobileProAccount
                + ", " + "proAccount=" + proAccount + '\n' + sb.toString() + "]";
        return result;
    }
}
