/*
 * Records the outcome of parsing a call URI: setError stores an error code and position, and
 * setParameters keeps the scheme type. The other parameters, server hosts and variables passed in
 * are only logged, not stored. valid() combines the two stored values, so an object counts as
 * valid only when no error is recorded and a scheme type other than schemeTypeNone was set.
 */
package com.vc.jnilib.data;

import com.vc.utils.log.AppLogger;

public class URLProtocolForVisicall
{
    private static final String TAG = URLProtocolForVisicall.class.getSimpleName();
    public static final int URI_OK                  = 0;
    public static final int URI_PARSE_BAD_CHARACTER = 1;
    public static final int URI_PARSE_IPV6_UNBALANCED_SQ_BRACKET = 2;
    public static final int URI_PARSE_BAD_PORT_NUMBER = 3;
    public static final int URI_PARSE_EMPTY = 4;
    public static final int URI_SCHEME_ABSENT       = 5;
    public static final int URI_SCHEME_UNKNOWN      = 6;
    public static final int URI_VARIABLE_UNKNOWN    = 7;
    public static final int URI_VARIABLE_BAD_VALUE  = 8;
    public static final int URI_BAD_FORMAT = 9;
    public static final int UNICODE_BAD_CHARACTER = 10;
    public String uri = "";
    private int m_schemeType = 0;
    private int m_error = 0;
    /**
     * -1 means no error position has been recorded.
     */
    private int m_errPos = -1;

    @SuppressWarnings("unused")
	String getURI(){return uri;}
    public static final int schemeTypeNone = 0;
    public static final int schemeTypeTrueconf = 1;
    public static final int schemeTypeVisicall = 2;

    public int getErrorPos(){return m_errPos;}
    /**
     * Only URI_OK has its own text; every other code, including the named parse errors, comes back
     * as "Unknown error " followed by the number, e.g. "Unknown error 3".
     */
    public String strError()
    {
        switch(m_error)
        {
            case URI_OK:
                return "No error";
        }
        return "Unknown error " + m_error;
    }

    public void setError(int err, int pos)
    {
        m_error = err;
        m_errPos = pos;
    }

    /**
     * Only scheme_type is stored; schemeStr and callId are just logged, and the remaining
     * arguments are not read.
     */
    public final void setParameters(int scheme_type, String schemeStr, String callId, boolean callId_is_conferenceId, int conf_type,
        String domain, String login, String password, boolean templogin, boolean encrypt, boolean autoclose, boolean force)
    {

        m_schemeType = scheme_type;
        AppLogger.i(TAG, "scheme " + scheme_type + " (" + schemeStr + ") callId " + callId);

    }
    public final void addServerHost(String serverId, String host, int port)
    {
        AppLogger.i(TAG, "serverId " + serverId + "host " + host + " port " + port);
    };

    public final void addVariable(String name, String value)
    {
        AppLogger.i(TAG, "Variable " + name + ":" + value);

    };

    /**
     * The default scheme type is schemeTypeNone, so a fresh object is invalid even with no error;
     * after setParameters(schemeTypeTrueconf, ...) with no setError call it becomes valid.
     */
    public boolean valid()
    {
        return m_error == URI_OK && m_schemeType != schemeTypeNone;
    }
}
