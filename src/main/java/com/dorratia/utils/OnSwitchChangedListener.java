/*
 * Single-method callback that hands a boolean status to its implementer.
 */
package com.dorratia.utils;

public interface OnSwitchChangedListener {

	void OnChanged(boolean status);
}
