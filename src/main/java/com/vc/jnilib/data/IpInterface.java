/*
 * Captures one network interface once, in the constructor: its name, up and multicast state,
 * index, type, and the set of address strings. The getters only return these stored values, except
 * that setIfIndex lets IpInterfaceInfo replace the index afterwards. Link-local IPv6 addresses
 * carry a numeric scope suffix, and their scope id can supply or override the index.
 */
package com.vc.jnilib.data;

import android.os.Build;

import com.vc.utils.log.AppLogger;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

public class IpInterface
{
	private static final String TAG = IpInterface.class.getSimpleName();

	/**
	 * Integer codes returned by GetType; getType maps any unknown id to other.
	 */
	public enum IfType
	{
		p2p(0),
		tunnel(1),
		broadcast(2),
		other(3);

		private int value;

		IfType(int value) { this.value=value; }
		public int toInt() { return value; }

		public static IfType getType(int id)
		{
			for (IfType f : values())
				if(f.toInt()==id) return f;
			return other;
		}
	}


	private String m_name;
	private Set<String> m_ipAddressList;
	private boolean m_canMulticast = false;
	private boolean m_isUp = false;
	private int m_ifIndex = -1;
	private IfType m_type = IfType.other;


	/**
	 * Empty interface: null name, no addresses, index -1, type other; IpInterfaceInfo returns one
	 * for out-of-range lookups.
	 */
	IpInterface()
	{
		// empty iface
		m_ipAddressList = new HashSet<>();
	}


	IpInterface(NetworkInterface intf)
	{
		m_name = intf.getName();
		boolean is_loopback = false;
		try
		{
			m_canMulticast = intf.supportsMulticast();
			m_isUp = intf.isUp();
			is_loopback = intf.isLoopback();
		}
		catch (SocketException e)
		{
			m_canMulticast = false;
			m_isUp = false;
		}
		// getIndex is only called from KITKAT on; below that the index stays -1 until a link-local
		// scope id or IpInterfaceInfo supplies one.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			m_ifIndex = intf.getIndex();
		}
		else
		{
			m_ifIndex = -1;
		}
		m_ipAddressList = new HashSet<>();
		for( InterfaceAddress iaddr : intf.getInterfaceAddresses() )
		{
			if( iaddr == null )
			{ continue; }
			InetAddress addr = iaddr.getAddress();
			// Any address on a non-loopback interface that has a broadcast address marks it
			// broadcast; later addresses cannot change the type back.
			if( !is_loopback )
			{
				InetAddress baddr = iaddr.getBroadcast();
				if( baddr != null && m_type == IfType.other )
				{
					m_type = IfType.broadcast;
				}
			}
			if( addr == null )
			{ continue; }
			String straddr = addr.getHostAddress();
			if( addr instanceof Inet6Address )
			{
				// Removes a textual zone suffix, so "fe80::1%wlan0" becomes "fe80::1"; a '%' at
				// position 0 is left in place.
				int index = straddr.indexOf( '%' );
				if( index > 0 )
				{
					straddr = straddr.substring( 0, index );
				}
				// Link-local addresses get the numeric scope id appended, for example "fe80::1%3";
				// this scope id becomes the index if none is known, and replaces a different index
				// after logging an error.
				if( addr.isLinkLocalAddress() )
				{
					int scopeId = ((Inet6Address) addr).getScopeId();
					if( m_ifIndex < 0 )
					{
						// take index from first
						m_ifIndex = scopeId;
					}
					else if( m_ifIndex != scopeId )
					{
						AppLogger.e( TAG, "Iface " + m_name + " index " + m_ifIndex + " ip "
										  + straddr + " scopeId " + scopeId
						);
						m_ifIndex = scopeId;
					}
					StringBuilder sb = new StringBuilder( straddr );
					sb.append( '%' ).append( scopeId );
					straddr = sb.toString();
				}
			}
			// The set drops duplicate strings, so GetIpCount counts distinct addresses.
			m_ipAddressList.add( straddr );
		}
		// Point-to-point is checked only when no broadcast address was found; a SocketException
		// leaves the type as other.
		if( m_type == IfType.other )
		{
			try
			{
				if( intf.isPointToPoint() )
				{
					m_type = IfType.p2p;
				}
			}
			catch (SocketException ignored)
			{}
		}
	}


	public boolean CanMulticast()
	{
		return m_canMulticast;
	}


	public int GetIfIndex()
	{
		return m_ifIndex;
	}


	public int GetType()
	{
		return m_type.toInt();
	}


	public int GetIpCount()
	{
		return m_ipAddressList.size();
	}


	public String GetName()
	{
		return m_name;
	}


	public boolean IsUp()
	{
		return m_isUp;
	}


	/**
	 * Positions follow the set's iteration order, not the order addresses were added, and the
	 * array is rebuilt on every call; an out-of-range index returns "".
	 */
	public String GetIpAddress(int addrIndex)
	{
		if( addrIndex < 0 || addrIndex >= m_ipAddressList.size() )
		{
			return "";
		}
		return m_ipAddressList.toArray( new String[m_ipAddressList.size()] )[addrIndex];
	}

	public void setIfIndex( int ndx )
	{
		m_ifIndex = ndx;
	}
}
