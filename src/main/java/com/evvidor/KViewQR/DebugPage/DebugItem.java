/*
 * A tappable debug-list row made of a fixed title, a subtitle and a number that chooses its click
 * action.
 */
package com.evvidor.KViewQR.DebugPage;

public class DebugItem implements Item{

	public final String main_txt;
	public String sub_txt;
	public int click_numb;

	public DebugItem (String main, String sub, int click_num) {
		this.main_txt = main;
		this.sub_txt = sub;
        this.click_numb = click_num;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isWether() {
		return false;
	}

}
