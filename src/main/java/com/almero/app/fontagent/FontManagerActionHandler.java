/*
 * Maps header button ids to font manager actions. Id 0 deletes the selected fonts and closes the
 * manager. Id 1 closes it in delete mode, or returns from storage-delete mode to storage mode. Any
 * other id or mode does nothing.
 */
package com.almero.app.fontagent;

class FontManagerActionHandler implements OnHeaderButtonListener {
	final CustomFontManager fontManager;
	FontManagerActionHandler(CustomFontManager f) {
		fontManager = f;
	}
	
	@Override
	public void onButtonClick(int buttonId) {
		switch (buttonId) {
		case 0:
			fontManager.deleteSelectedFonts();
			fontManager.finish();
			break;
		case 1:
			if (fontManager.mode == CustomFontManager.modeDelete) {
				fontManager.finish();
			}
			else if (fontManager.mode == CustomFontManager.modeStorageDelete) {
				fontManager.changeMode(CustomFontManager.modeStorage);
			}
			break;
		}
	}
	
}
