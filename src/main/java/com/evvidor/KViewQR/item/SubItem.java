/*
 * Lets list entries report whether they are section rows; EntryItem always answers false.
 */
package com.evvidor.KViewQR.item;

public interface SubItem {
	public boolean isSection(); 
}
