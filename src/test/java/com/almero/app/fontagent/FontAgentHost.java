package com.almero.app.fontagent;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the phone's part for the start and the tests: the Application comes from the manifest,
 * then both providers are created through the ContentResolver, as the phone does at process start.
 */
final class FontAgentHost {
    static FontAgentApplication boot() {
        FontAgentApplication app = (FontAgentApplication) RuntimeEnvironment.getApplication();
        app.getContentResolver().getType(DloadFontsContract.CONTENT_URI);
        app.getContentResolver().getType(PackageFontContract.contentUri);
        return app;
    }
}
