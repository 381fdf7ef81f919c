/*
 * Lets list rows report whether they are section headings and whether they are isWether.
 */
package com.evvidor.KViewQR.DebugPage;

public interface Item {

	public boolean isSection();

	public boolean isWether();

}
