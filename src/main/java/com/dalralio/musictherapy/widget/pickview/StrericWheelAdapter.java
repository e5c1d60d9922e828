package com.dalralio.musictherapy.widget.pickview;

/**
 * The items of a WheelView, given as strings.
 */
public class StrericWheelAdapter {

	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		if (index >= 0 && index < strContents.length) {
			return strContents[index];
		}
		return null;
	}

	/** The length of the longest item, used to size the wheel. */
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			if (s != null && s.length() > max) {
				max = s.length();
			}
		}
		return max;
	}
}
