package com.evvidor.KViewQR.DebugPage;

/**
 * A header row of the debug list, such as "UI" or "Database". It takes no clicks.
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public boolean isWether() {
		return false;
	}
}
