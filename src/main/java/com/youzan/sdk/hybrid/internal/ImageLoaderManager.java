package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;

/**
 * Holds the app's image loader factory for the SDK's native views.
 */
public final class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    private ImageLoaderFactory factory;

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void setFactory(ImageLoaderFactory factory) {
        this.factory = factory;
    }
}
