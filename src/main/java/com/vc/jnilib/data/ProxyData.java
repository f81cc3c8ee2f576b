/*
 * Reads the system HTTP proxy and hands it to the native layer through SetHttpProxy. The host and
 * port last pushed are kept in static fields, so repeated calls with unchanged settings push
 * nothing. From API 23 the proxy comes from ConnectivityManager; on older versions it comes from
 * ProxySelector, with host and port read by reflection. When no usable proxy is found,
 * resetProxyData clears a proxy it set earlier, pushing "" and -1 once.
 */
package com.vc.jnilib.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class ProxyData
{
	private static final String TAG = ProxyData.class.getSimpleName();
	private static final String DEFAULT_HOST = "";
	private static final int DEFAULT_PORT = -1;
	private static final String GET_PORT_METHOD_NAME = "getPort";
	private static final String GET_HOST_METHOD_NAME = "getHostName";

	/**
	 * Shared static state between setProxyIfNeed and resetProxyData; useProxy records whether a
	 * proxy is currently pushed.
	 */
	private static String lastHost = "";
	private static int lastPort = 0;
	private static boolean useProxy = false;

	public static final String PROXY_AUTH_ACTION = "PROXY_AUTH_ACTION";
	public static final String EXTRA_HOST = "Host";
	public static final String EXTRA_PORT = "Port";

	/**
	 * Pushes the empty host and -1 only when a proxy was set before, then records those values as
	 * the last ones.
	 */
	public static void resetProxyData()
	{
		if (useProxy) //to prevent unnecessary calls of SetHttpProxy method
		{
			VCEngine.getManagers().getAppLogic().getJniManager().SetHttpProxy(DEFAULT_HOST, DEFAULT_PORT);
			lastHost = DEFAULT_HOST;
			lastPort = DEFAULT_PORT;
			AppLogger.i(TAG, "Reset Proxy - host " + DEFAULT_HOST + " port:" + DEFAULT_PORT);
			useProxy = false;
		}
	}

	public static void setProxyIfNeed()
	{
		String host = "";
		int port = -1;

		ConnectivityManager connectivityManager = (ConnectivityManager)VCEngine.appInfo().getAppCtx()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();

			// A null or empty host is treated as no proxy, which leads to the reset below.
			if (proxyInfo != null && proxyInfo.getHost() != null && !proxyInfo.getHost().isEmpty())
			{
				host = proxyInfo.getHost();
				port = proxyInfo.getPort();
			}
		}
		else
		{
			// The URI is only handed to select so the selector reports the proxy that applies to
			// an https target.
			String server = "https://8.8.8.8";
			URI uri = URI.create(server);
			ProxySelector proxySelector = ProxySelector.getDefault();

			List<Proxy> proxyList = proxySelector.select(uri);

			// Only the first proxy in the list is considered.
			if (proxyList.size() > 0 && proxyList.get(0) != Proxy.NO_PROXY)
			{
				SocketAddress socketAddress = proxyList.get(0).address();
				host = ProxyData.getHost(socketAddress); //using reflection
				port = ProxyData.getPort(socketAddress); //using reflection
			}
		}

		// A failed reflective getHost returns "", so that case also resets; a failed getPort
		// returns 0, not -1, and does not trigger a reset by itself.
		if (host.isEmpty() || port == -1)
		{
			resetProxyData();
			return;
		}

		// A proxy is pushed only when its host or port differs from the last pushed values.
		if (!lastHost.equals(host) || lastPort != port)
		{
			VCEngine.getManagers().getAppLogic().getJniManager().SetHttpProxy(host, port);
			AppLogger.i(TAG, "Set Http Proxy - host " + host + " port:" + port);
			lastHost = host;
			lastPort = port;
			// Marks that a proxy is pushed, so a later resetProxyData actually clears it.
			useProxy = true;
		}
	}

	/**
	 * Finds getPort with getDeclaredMethod, which only sees methods declared on the exact runtime
	 * class, not inherited ones; any reflective failure is logged and 0 is returned.
	 */
	private static int getPort(SocketAddress socketAddress)
	{
		int port = 0;
		try
		{
			Method method = socketAddress.getClass().getDeclaredMethod(GET_PORT_METHOD_NAME);
			method.setAccessible(true);
			port = (Integer) method.invoke(socketAddress);
		}
		catch (NoSuchMethodException e)
		{
			AppLogger.printStackTraceE(e);
		}
		catch (IllegalAccessException e)
		{
			AppLogger.printStackTraceE(e);
		}
		catch (InvocationTargetException e)
		{
			AppLogger.printStackTraceE(e);
		}
		return port;
	}

	/**
	 * Same reflective lookup for getHostName; the result is converted with toString, and "" is
	 * returned on failure.
	 */
	private static String getHost(SocketAddress socketAddress)
	{
		String address = "";
		try
		{
			Method method = socketAddress.getClass().getDeclaredMethod(GET_HOST_METHOD_NAME);
			method.setAccessible(true);
			address = method.invoke(socketAddress).toString();
		}
		catch (NoSuchMethodException e)
		{
			AppLogger.printStackTraceE(e);
		}
		catch (IllegalAccessException e)
		{
			AppLogger.printStackTraceE(e);
		}
		catch (InvocationTargetException e)
		{
			AppLogger.printStackTraceE(e);
		}
		return address;
	}
}
