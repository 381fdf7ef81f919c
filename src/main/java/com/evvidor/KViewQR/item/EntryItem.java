/*
 * Plain list-entry record with an image resource id and four strings, all public and defaulting to
 * 0 and empty strings; it reports itself as a non-section SubItem.
 */
package com.evvidor.KViewQR.item;

public class EntryItem implements SubItem {

	public int imageID = 0; 
	public String title = ""; 
	public String content = ""; 
	public String selected = "";
	public String id = "";

	public EntryItem(){
		imageID = 0;
		title = "";
		content = "";
		selected = "";
		id = "";
	}
	
	public EntryItem(int _imageid, String _title, String _content, String _selected, String _id) {
		imageID = _imageid;
		title = _title;
		content = _content;
		selected = _selected;
		id = _id;
	}
	
	public boolean isSection() {
		return false;
	}
}
