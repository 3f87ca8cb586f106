package com.youzan.sdk.loader.image.interfaces;

/**
 * Marks the app's image loading that the SDK's native views are to use.
 */
public interface ImageLoaderFactory {
}
