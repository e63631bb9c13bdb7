/*
 * Resets the system font by calling CustomFontManager.applySystemFont with 0 and an empty name,
 * using the context stored in the receiver.
 */
package com.almero.app.fontagent;

class UninstallFontThread extends Thread {
	final UninstallFontReceiver receiver;
    UninstallFontThread(UninstallFontReceiver r, String name) {
        super(name);
        receiver = r;
    }
    @Override
    public void run() {
        CustomFontManager.applySystemFont(receiver.context, 0, "");
    }
}
