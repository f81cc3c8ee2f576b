/*
 * Turns a collection or a URI into multi-line text for logging, writing "null" for a null input
 * instead of failing.
 */
package com.vc.utils.log;

import java.net.URI;
import java.util.Collection;

/**
 * Readable multi-line text of objects, for the log.
 */
public class TextDumpHelper {

    public static String dump(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }
        // A header line holds the count, then each item's toString takes one line. An empty
        // collection gives just "size = 0".
        StringBuilder sb = new StringBuilder("size = ").append(collection.size());
        for (Object item : collection) {
            sb.append('\n').append(item);
        }
        return sb.toString();
    }

    public static String dump(URI uri) {
        if (uri == null) {
            return "null";
        }
        // getPort gives -1 when the URI has no explicit port. Parts that are absent print as null.
        return "uri = " + uri
                + "\nscheme = " + uri.getScheme()
                + "\nhost = " + uri.getHost()
                + "\nport = " + uri.getPort()
                + "\npath = " + uri.getPath()
                + "\nquery = " + uri.getQuery()
                + "\nfragment = " + uri.getFragment();
    }
}
