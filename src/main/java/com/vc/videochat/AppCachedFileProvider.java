package com.vc.videochat;

import com.vc.providers.CachedFileProvider;

/**
 * The manifest entry of the cache file provider.
 */
public class AppCachedFileProvider extends CachedFileProvider {
}
