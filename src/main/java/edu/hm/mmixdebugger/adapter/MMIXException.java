/*
 * Checked exception whose message names the simulator event that ended reading.
 */
package edu.hm.mmixdebugger.adapter;

public class MMIXException extends Exception {

	public MMIXException() {
	}
	
	public MMIXException(final String msg) {
		super(msg);
	}
}
