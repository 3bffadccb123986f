/*
 * Receives per-instruction progress fields, illegal and privileged notices, and restart requests
 * from MMIXAdapter.next.
 */
package edu.hm.mmixdebugger.adapter;

public interface ProgressListener {

	public void setProgress(final String binary, final String location, final String instructionHex,
			final String instruction, final String registers);

	public void setIllegal();

	public void setPrivileged();

	public void restart();
}
