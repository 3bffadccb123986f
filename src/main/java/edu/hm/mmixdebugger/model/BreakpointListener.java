/*
 * Callback interface that BreakpointManager notifies after each breakpoint is set or removed.
 */
package edu.hm.mmixdebugger.model;

public interface BreakpointListener {
	public void unsetBreakpointNotification(String addr);
	
	public void setBreakpointNotification(String type, String addr);
}
