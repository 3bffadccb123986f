/*
 * Callback with no arguments, registered on MMIXAdapter through addDisableListener.
 */
package edu.hm.mmixdebugger.adapter;

public interface DisableListener {
	
	public void disableControls();
}
