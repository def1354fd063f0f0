package com.prirero.android.legalrequirements;

import android.support.annotation.NonNull;

import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;

/**
 * Looks up the legal requirements of an event by app branding and the short code (the first three
 * characters of the activation code).
 */
public interface LegalRequirementsManager {

    void getLegalRequirementsForBrandAndShortCode(String brand, String shortCode, LoadLegalRequirementsCallback callback);

    /**
     * Result of a lookup: some requirements, a failure, or none for that event.
     */
    interface LoadLegalRequirementsCallback {

        void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements);

        void onDownloadFailed(@NonNull Throwable error);

        void onDownloadMissing();
    }
}
