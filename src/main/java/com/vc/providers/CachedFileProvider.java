/*
 * Lets other apps read files from this app's cache directory through a content URI whose single
 * path segment names the file. attachInfo builds the URI matcher from the declared authority
 * before the framework finishes attaching, so the matcher exists before openFile or getType can
 * run. openFile resolves the name against the cache directory, refuses anything whose canonical
 * path lies outside it, and opens the file read-only. getType guesses a MIME type from the file
 * extension, and the data methods do nothing.
 */
package com.vc.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class CachedFileProvider extends ContentProvider{
	private UriMatcher uriMatcher;
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		String authority = info.authority;
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// The "*" pattern matches exactly one path segment, so deeper paths get NO_MATCH and are
		// refused.
		uriMatcher.addURI(authority, "*", 1);
		super.attachInfo(context, info);
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		switch(uriMatcher.match(uri)){
			case 1:
				
				ParcelFileDescriptor pfd = null;
			
				String fileName = uri.getLastPathSegment();
				File cacheDir = this.getContext().getCacheDir();
				File file = new File(cacheDir,fileName);
				// The segment is already decoded, so a name such as ".." resolves to the cache
				// directory's parent and fails the containment check.
				if (fileName == null || !isInsideDirectory(cacheDir, file)) {
					throw new FileNotFoundException("Unsupported uri: " + uri.toString());
				}
				pfd = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
				return pfd;
			default: throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops "/x/cache2/f" from passing as inside "/x/cache", and
			// also rejects the directory itself.
			return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			// A path that cannot be canonicalized counts as outside.
			return false;
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		switch(uriMatcher.match(uri)){
			case 1:
				String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
				return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			default: return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
