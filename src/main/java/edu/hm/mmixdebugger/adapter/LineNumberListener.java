/*
 * Receives the line number that MMIXAdapter.next parses from output lines that start with "line ".
 */
package edu.hm.mmixdebugger.adapter;

public interface LineNumberListener {
	
	public void notifyLineNumber(int line);
}
