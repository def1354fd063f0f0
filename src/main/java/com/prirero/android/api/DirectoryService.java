package com.prirero.android.api;

/**
 * The directory service, where email accounts live.
 */
public final class DirectoryService {

    private DirectoryService() {
    }

    /**
     * The service's base URL; "/account/exists", "/account/signin" and others are appended to it.
     */
    public static String getDirectoryServiceUrl() {
        throw new UnsupportedOperationException();
    }
}
