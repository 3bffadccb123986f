/*
 * Holds how a memory view formats its rows. MAddress prefixes the mode to a hex address, DAddress
 * gives bare hex, and the setters choose the type symbol that getDisplayType returns. filterData
 * and showModes pass the data through unchanged and report true, and subclasses override them.
 */
package edu.hm.mmixdebugger.model;

public class DataPresenter {
	protected long maxAddr = -1;
	protected long increment = 8; //Bytes
	protected String type = "#"; 
	protected String mode = "M"; //# or M
	
	public DataPresenter() {

	}
	
	public DataPresenter(long maxAddr, long increment, String mode, String type) {
		this.maxAddr = maxAddr;
		this.increment = increment;
		this.mode = mode;
		this.type = type;
	}
	
	public String MAddress(long address) {
		return mode + Long.toHexString(address);
	}

	public String DAddress(long address) {
		return Long.toHexString(address);
	}
	
	public long getIncrLength() {
		return increment;
	}

	public String filterData(String data) {
		return data;
	}
		
	public String getDisplayType() {
		return type;
	}
	
	public void setDez() {
		type = "!";
	}
	
	public void setHex() {
		type = "#";
	}
	
	public void setFloat() {
		type = ".";
	}
	
	public void setChar() {
		type = "\"";
	}
	
	public boolean showModes() {
		return true;
	}
}
