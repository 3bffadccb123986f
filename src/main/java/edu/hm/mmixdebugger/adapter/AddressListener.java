/*
 * Callback that receives an address as a string.
 */
package edu.hm.mmixdebugger.adapter;

public interface AddressListener {
	
	public void addressNotification(String address);
}
