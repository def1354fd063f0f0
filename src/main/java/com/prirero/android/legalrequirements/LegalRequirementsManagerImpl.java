package com.prirero.android.legalrequirements;

/**
 * The app's LegalRequirementsManager, which asks the server for an event's legal requirements.
 */
public class LegalRequirementsManagerImpl implements LegalRequirementsManager {

    private static final LegalRequirementsManagerImpl INSTANCE = new LegalRequirementsManagerImpl();

    private LegalRequirementsManagerImpl() {
    }

    public static LegalRequirementsManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void getLegalRequirementsForBrandAndShortCode(String brand, String shortCode, LoadLegalRequirementsCallback callback) {
        throw new UnsupportedOperationException();
    }
}
