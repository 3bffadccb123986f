/*
 * Called by MMIXAdapter.next after it finishes reading each command's output.
 */
package edu.hm.mmixdebugger.adapter;

public interface UpdateListener {

	public void update();

}
