package com.caldelix.ucontrol.fragment;

/**
 * A host list that can search again.
 */
public interface Refreshable {
	void refresh();
}
