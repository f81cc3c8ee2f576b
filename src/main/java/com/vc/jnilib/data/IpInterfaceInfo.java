/*
 * Builds a list of IpInterface snapshots from the system's network interfaces, then gives each
 * interface that lacks an index a non-negative one not used by any other. gatherIfList must run
 * before getIfCount or getIfByIndex, because the list is null until then. Calling it again clears
 * the list and rebuilds it.
 */
package com.vc.jnilib.data;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("unused")
public class IpInterfaceInfo
{
	private List<IpInterface> m_interfaceList = null;

	private static final String TAG = IpInterfaceInfo.class.getSimpleName();
	/**
	 * Returns the number of interfaces gathered; if listing interfaces throws a SocketException,
	 * the error is logged and whatever the list holds at that point is counted.
	 */
	public int gatherIfList()
	{
		if(m_interfaceList==null)
		{
			m_interfaceList = new ArrayList<IpInterface>();
		}else
		{
			m_interfaceList.clear();
		}

		try 
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) 
			{
				NetworkInterface intf = en.nextElement();
				if(intf!=null)
				{
					m_interfaceList.add(new IpInterface(intf));
				}
			}

			// assign unique index to interfaces that lacks it
			HashSet<Integer> indexSet = new HashSet<>(); // consists of non-negative indices
			boolean hasEmpty = false;
			for(IpInterface iface: m_interfaceList)
			{
				int index = iface.GetIfIndex();
				if(index<0)
				{
					hasEmpty = true;
					continue;
				}
				indexSet.add(index);
			}
			// Fills gaps with the lowest free numbers: with indices {1, 2, -1, -1}, the first
			// missing one gets 0 and the second skips 1 and 2 to get 3; nextIndex moves past each
			// value it assigns, so none repeats.
			if(hasEmpty)
			{
				int nextIndex = 0;
				for( IpInterface iface: m_interfaceList )
				{
					if(iface.GetIfIndex()<0)
					{
						while(indexSet.contains( nextIndex )) ++nextIndex;
						iface.setIfIndex( nextIndex++ );
					}
				}
			}

		} 
		catch (SocketException e) 
		{
			AppLogger.i("Sysyem.out", "(error retrieving network interface list)");
		}				
		return m_interfaceList.size();
	}

	/**
	 * Delegates to the app's network-check helper.
	 */
	public String[] getDNSServersList()
	{
		String dns_list[] = VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().getDNSServersList();
		return dns_list;
	}

	public int getIfCount()
	{
		return m_interfaceList.size();		
	}

	/**
	 * Returns a fresh empty IpInterface instead of null when the position is out of range.
	 */
	public IpInterface getIfByIndex(int ifna)
	{
		IpInterface rs;
		
		if(ifna>=0 && ifna<m_interfaceList.size() ) 
		{
			rs = m_interfaceList.get(ifna);
		}
		else
		{
			rs=new IpInterface();
		}
		
		return rs;
	}

}
