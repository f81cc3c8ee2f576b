/*
 * Builds and takes apart URL strings. It adds or replaces single query parameters, rebuilds a URL
 * from its parts with a form-encoded query, appends path segments, and parses queries into UrlPair
 * lists or maps. Replacing a parameter reads the existing query into a list, drops entries with
 * the same name, appends the new pair, and rebuilds the URL with the old query discarded.
 * createParamUri splits the input with java.net.URI, and createURI reassembles a string that
 * becomes an Android Uri. Parse failures give null URLs, or empty lists for the query readers.
 */
package com.vc.utils.network;

import android.net.Uri;
import android.text.TextUtils;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TextDumpHelper;
import com.vc.videochat.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UrlBuilder {

    public static final String EMPTY_STRING = "";
    private static final String VERSION_TAG = "version";
	private static final String URL_TAG = "url";
    private static final String TAG = UrlBuilder.class.getSimpleName();
    private static final String LANG_TAG = "lang";
    /**
     * Used both when splitting incoming queries and when joining built ones.
     */
    private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Turns null into the empty string and returns any other value unchanged, logging the result
     * at debug level.
     */
    public static String makeNotNull(String str){
		str = str != null ? str : EMPTY_STRING;
		AppLogger.d(TAG, "makeNotNull: " +  str);
		return str;
	}

	/**
	 * Uses the default locale's language code, for example "en", and replaces any lang value
	 * already present.
	 */
	public static String addLangParameter(String url) {
		return addParameter(url, LANG_TAG, Locale.getDefault().getLanguage());
	}

	/**
	 * The version comes from a string resource via the application context; an empty name leaves
	 * the url untouched.
	 */
	public static String addVersionParameter(String url) {
		String versionName = VCEngine.appInfo().getAppCtx().getString(R.string.version_name);
		if (versionName == null)
			return url;
		if (versionName.equals("")){
			return url;
		}
		return addParameter(url, VERSION_TAG, versionName);
	}

	public static String addParameter(String url, String parameterName, String parameterValue){
		if (url!=null && url.length()>0){
			List<UrlPair> par = getUrlQueryList(url);
			while(removeParameter(parameterName, par));
			par.add(UrlPair.createUrlPair(parameterName, parameterValue));
			url = getParametrizedUrl(url, par, false);
		}
		return url;
	}

	/**
	 * A url that fails to parse is passed on as a null URI.
	 */
	public static String dump(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
		}
		return TextDumpHelper.dump(uri);
	}

	public static String addPathSegment(String url, String segment) {
		if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
			// appendPath encodes the segment, so a value such as "a b" is escaped rather than
			// treated as several segments.
			return uri.buildUpon().appendPath(segment).build().toString();
		}

        return url;
    }
	
	/** Remove first enter with parameterName and return true , if doesn't exist return false */
	private static boolean removeParameter(String parameterName, List<UrlPair> par) {
		for (UrlPair curPar : par) {
			if (curPar.getName().equals(parameterName)) {
				// Removing inside the for-each is tolerated only because the method returns right
				// away; continuing the iteration would throw ConcurrentModificationException.
				par.remove(curPar);
				return true;
			}
		}
		return false;
	}

	/**
	 * A null map gives null. Parameter order follows the map's iteration order, which a HashMap
	 * does not define.
	 */
	public static String getParametrizedUrl(String sUrl, Map<String, String> parameters,
			boolean addToSimpleUrl){
		if(null == parameters)
			return null;
		List<UrlPair> params = hashMapToHttpParams(parameters);
		return getParametrizedUrl(sUrl, params, addToSimpleUrl);
	}

	public static Uri getParametrizedUri(String sUrl, Map<String, String> parameters, boolean addToSimpleUrl){
		if(null == parameters)
			return null;
		List<UrlPair> params = hashMapToHttpParams(parameters);
		return getParametrizedUri(sUrl, params, addToSimpleUrl);
	}

	public static Uri getParametrizedUri(String sUrl, List<UrlPair> params, boolean addToSimpleUrl){
		return createParamUri(sUrl, params, addToSimpleUrl);
	}

	public static String getParametrizedUrl(String sUrl, List<UrlPair> params, boolean addToSimpleUrl){
		Uri reqUri = createParamUri(sUrl, params, addToSimpleUrl);
		return reqUri == null ? null : reqUri.toString();
	}

	/**
	 * Takes the base URL from the "url" entry and removes that entry from the caller's map, then
	 * uses the remaining entries as parameters.
	 */
	public static String getParametrizedUrl(Map<String, String> requestHm, boolean addToSimpleUrl) {
		String sUrl = requestHm.get(URL_TAG);
		requestHm.remove(URL_TAG);
		return getParametrizedUrl(sUrl, requestHm, addToSimpleUrl); 
	}
	
	private static List<UrlPair> hashMapToHttpParams(Map<String, String> parameters){
		List<UrlPair> params = new ArrayList<UrlPair>(parameters.size());
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			params.add(UrlPair.createUrlPair(entry.getKey(), entry.getValue()));
		}
		return params;
	}
	
	private static Uri createParamUri(String sUrl, List<? extends UrlPair> params, boolean addToSimpleUrl){
		Uri reqUri = null;		
		try {
			URI currentUri = new URI(sUrl);
            // The raw query is kept already encoded so it is not encoded twice; only the new pairs
            // go through format.
            String currentQuery = currentUri.getRawQuery();
            String newQuery = format(params, "UTF-8");
            String query;
			if (addToSimpleUrl) {
				query = (currentQuery == null || currentQuery.length() == 0) ? newQuery
						: currentQuery + PARAMETER_SEPARATOR + newQuery;
			} else {
				query = newQuery;
			}
			// Only scheme, host, port, path, query and fragment are carried into the rebuilt
			// address.
			reqUri = createURI(currentUri.getScheme(), currentUri.getHost(),
					currentUri.getPort(), currentUri.getPath(), query,
					currentUri.getFragment());

			AppLogger.d(TAG,
					"createParamUri: Authority " + reqUri.getAuthority());
			AppLogger.i(TAG, "Creation Uri: " + reqUri.toString());
		} catch (URISyntaxException e) {
			AppLogger.i(TAG, "Creation Uri: Bad Uri");
		}

		return reqUri;
	}
	
    private static Uri createURI(String scheme, String host, int port, String path, String query, String fragment)
    	    throws URISyntaxException {

    	    StringBuilder builder = new StringBuilder();

    	    if(host!=null)
    	    {
	    		if (scheme != null) {
	    				builder.append(scheme);
	    				builder.append("://");
	    		}
	    		builder.append(host);
	    			    	    	
	    	    if (port > 0) {
		    		builder.append(':');
		    		builder.append(port);
		    	}    	    	
    	    }

    	    if (!(path!= null && path.startsWith("/"))) {
				builder.append('/');
    	    }

    	    if (path != null) {
				builder.append(path);
    	    }

    	    if (query != null) {
				builder.append('?');
				builder.append(query);
    	    }

    	    if (fragment != null) {
				builder.append('#');
				builder.append(fragment);
    	    }
    	    
			return Uri.parse(builder.toString());    	   
    }

    /**
     * Every parameter must contain '='; "a" alone throws ArrayIndexOutOfBoundsException. In
     * "a=b=c" the value is "b". Values are not decoded, and a repeated name keeps its last value.
     */
    public static Map<String, String> getQueryMap(String query)  
    {  
        String[] params = query.split(PARAMETER_SEPARATOR);  
        Map<String, String> map = new HashMap<String, String>();  
        for (String param : params)  
        {  
            String name = param.split(NAME_VALUE_SEPARATOR)[0];  
            String value = param.split(NAME_VALUE_SEPARATOR)[1];  
            map.put(name, value);  
        }  
        return map;  
    }
    
	public static List<String> getUrlPathSegmentList(String url) {
		List<String> list = new ArrayList<String>();
		Uri uri = Uri.parse(url);
		// Android Uri returns the segments decoded and without empty pieces between slashes.
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null) {
			list.addAll(pathSegments);
		}
		return list;
	}
	
	/**
	 * Never returns null: a parse failure or an empty query gives a fresh empty list, so callers
	 * such as addParameter can append to it.
	 */
	public static List<UrlPair> getUrlQueryList(String url) {
		List<UrlPair> list = new ArrayList<UrlPair>();
		URI uri = null;
		try {
			uri = new URI(url);

			String query = uri.getQuery();
			List<UrlPair> listCanBeNull = getQueryList(query);
			if (listCanBeNull == null)
				return list;
			return listCanBeNull;
		} catch (URISyntaxException e) {
			return list;
		}
	}
	
	/**
	 * Returns everything after the first '#', or the empty string when there is no '#' or the url
	 * is null.
	 */
	public static String getAnchor(String url){
		String anchor = EMPTY_STRING;
		
		if (url != null){
			int anchorIndex = url.indexOf('#');
			if(anchorIndex != -1){
				anchor = url.substring(anchorIndex+1);
			}
		}
		
		return anchor;
	}
	
	/**
	 * Null signals no query at all; pairs that UrlPair reports as invalid are dropped.
	 */
	private static List<UrlPair> getQueryList(String query) {
		if (query == null || query.length() == 0)
			return null;
		String[] params = query.split(PARAMETER_SEPARATOR);
		List<UrlPair> par = new ArrayList<UrlPair>();
		for (String param : params) {
			UrlPair pair = UrlPair.convertToUrlPair(param);
			if (pair.isValid())
				par.add(pair);
		}
		return par;
	}
    
	/**
	 * Returns a String that is suitable for use as an {@code application/x-www-form-urlencoded} list of parameters in an
	 * HTTP PUT or HTTP POST.
	 * 
	 * @param parameters The parameters to include.
	 * @param charsetName The encoding to use.
	 */
	private static String format(final List<? extends UrlPair> parameters, final String charsetName) {
		final StringBuilder result = new StringBuilder();
		for (final UrlPair parameter : parameters) {
			final String encodedName = encode(parameter.getName(), charsetName);
			final String value = parameter.getValue();
			// A null value is written as "name=". For example, [("a","x y"), ("b", null)] gives
			// "a=x+y&b=".
			final String encodedValue = value != null ? encode(value, charsetName) : EMPTY_STRING;
			if (result.length() > 0)
				result.append(PARAMETER_SEPARATOR);
			result.append(encodedName);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(encodedValue);
		}
		return result.toString();
	}
	
	/**
	 * Encode a String using the {@code application/x-www-form-urlencoded} type.
	 * 
	 * @param content The String to encode.
	 * @param charset The charset to use.
	 * @return The encoded String.
	 */
	private static String encode(final String content, final String charset) {
		try {
			return URLEncoder.encode(content, charset);
		} catch (final UnsupportedEncodingException problem) {
			// Reached only for an unknown charset name; the "UTF-8" passed by format is always
			// supported.
			throw new IllegalArgumentException(problem);
		}
	}
}
