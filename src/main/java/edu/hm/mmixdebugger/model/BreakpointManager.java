/*
 * Keeps the debugger's breakpoints. Each change is sent as a text command through the MMIXAdapter,
 * recorded in an address-to-type map, and then reported to every registered BreakpointListener in
 * the order they were added. The same map answers isBreakpoint and getType, and is saved to or
 * loaded from Properties. typeColor maps a type letter to a display color.
 */
package edu.hm.mmixdebugger.model;

import edu.hm.mmixdebugger.adapter.MMIXAdapter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BreakpointManager {

	private MMIXAdapter mAdapter;

	private ArrayList<BreakpointListener> breakpointListener = null;
	
	/**
	 * Maps an address to its type letter, one entry per address, so setting a second type at the
	 * same address replaces the first.
	 */
	private HashMap<String, String> hashBreaks;

	private HashMap<String, Color> typeColor;
	
	private Logger logger = Logger.getLogger(this.getClass().getCanonicalName());

	public BreakpointManager(MMIXAdapter mAdapter) {
		super();
		this.mAdapter = mAdapter;
		this.breakpointListener = new ArrayList<BreakpointListener>();
		this.hashBreaks = new HashMap<String, String>();
		this.typeColor = new HashMap<String, Color>();
		
		// Type letters x, r and w map to red, blue and green; getTypeColor returns null for any
		// other letter.
		this.typeColor.put("x", new Color(255, 0, 0));
		this.typeColor.put("r", new Color(0, 0, 255));
		this.typeColor.put("w", new Color(0, 255, 0));
	}

	public MMIXAdapter getMMIXAdapter() {
		return mAdapter;
	}

	public void addListener(BreakpointListener l) {
		breakpointListener.add(l);
	}

	public void setBreakpoint(String type, String address) {
		ListIterator<BreakpointListener> li = breakpointListener.listIterator();
		
		// A null address returns before any command is sent, any map change or any notification.
		if (address == null) return;
		
		logger.log(Level.FINER, "BM: Setting Breakpoint at b"+type+address);		
		mAdapter.next("b"+type+address+"\n");
		
		// On a duplicate, put returns the old type. The new type still replaces it and listeners
		// are notified again.
		if(hashBreaks.put(address, type) != null) {
			logger.log(Level.CONFIG, "BM: Warning: there is already a breakpoint at this address. this is at the moment not supported");
		}
		
		while (li.hasNext())
			li.next().setBreakpointNotification(type, address);
	}

	public void unsetBreakpoint(String address) {
		ListIterator<BreakpointListener> li = breakpointListener.listIterator();
		logger.log(Level.FINER, "BM: Unsetting Breakpoint at "+address);		
		// The removal command carries no type letter, unlike the one built in setBreakpoint.
		mAdapter.next("b" + address + "\n");
		hashBreaks.remove(address);
		
		while (li.hasNext())
			li.next().unsetBreakpointNotification(address);
	}

	public void performGoto(String addr) {
		mAdapter.next("@" + addr + "\n");
		mAdapter.next("n\n");
	}

	public void removeAllBkpts() {
		// Iterates over a clone because unsetBreakpoint removes from hashBreaks, and removing
		// while iterating the live key set would throw ConcurrentModificationException.
		Iterator<String> it = ((HashMap<String,String>)hashBreaks.clone()).keySet().iterator();
		
		while(it.hasNext()) {
			String addr = it.next();
			unsetBreakpoint(addr);
		}
	}
	
	public boolean isBreakpoint(String address) {
		if (hashBreaks.get(address) != null) {
			return true;
		}
		return false;
	}
	
	public String getType(String address) {
		return hashBreaks.get(address);
	}
	
	public Color getTypeColor(String type) {
		return typeColor.get(type);
	}

	public void toProperties(Properties prop) {
		int i=0;		
		logger.log(Level.FINER, "Getting props...");
		
		Iterator<String> it = hashBreaks.keySet().iterator();
		while(it.hasNext()) {
			String addr = it.next();
			// Indices run from 0 with no gaps, in HashMap iteration order, which fromProperties
			// depends on.
			prop.setProperty("break."+(i)+".address", addr);
			prop.setProperty("break."+(i)+".type", hashBreaks.get(addr));
			i++;
		}
	}

	public void fromProperties(Properties prop) {
		String addr;
		int i=0;
		
		// Reads indices 0, 1, 2 and so on until an address is missing, so break.0 and break.2
		// without break.1 restores only break.0. An entry without a type is skipped, but the index
		// still advances. Each restored entry goes through setBreakpoint, which sends its command
		// and notifies listeners.
		while((addr = prop.getProperty("break."+i+".address")) != null) {
			String pType = null;
			if ((pType = prop.getProperty("break."+(i++)+".type")) != null)
				setBreakpoint(pType, addr);
		}		
	}
}
