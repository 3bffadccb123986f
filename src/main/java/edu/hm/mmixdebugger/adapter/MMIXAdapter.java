/*
 * Drives an external simulator process over its standard streams. Each command is written as a
 * text line, and the reply lines are read back and routed to listener callbacks according to their
 * content. getData reads exactly one reply line, while next reads until the reader throws on a
 * prompt, an input request or end of output. isClean records whether the trailing prompt was
 * already consumed, which lets the two methods be mixed.
 */
package edu.hm.mmixdebugger.adapter;

import edu.hm.mmixdebugger.model.ErrorHandler;
import edu.hm.mmixdebugger.view.GraphicsOutput;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MMIXAdapter {
	
	public static final String TYPE_CHAR = "\"";
	
	public static final String TYPE_HEX = "#";
	
	public static final String TYPE_DEC = "!";
	
	public static final String TYPE_FLOAT = ".";
	
	public static final String MODE_REG = "$";
	
	public static final String MODE_MEM = "M";
	
	public static final String MODE_GLOB = "g";
	
	public static final String MODE_LOC = "l";
	
	
	private Logger logger = Logger.getLogger(getClass().getCanonicalName());
	
	private Process mSim;
	
	private InputStreamReader mes;
	
	/**
	 * False after getData, whose reply leaves the following prompt unread; next then reads and
	 * drops that prompt before sending.
	 */
	private boolean isClean = false;
	
	private MMIXReader mis;
	
	private OutputStreamWriter mos;
	
	private ErrorHandler eh;
	
	private ArrayList <LineNumberListener> lna = null;
	
	private UpdateListener updl = null;
	
	private ProgressListener progl = null;
	
	private List<DisableListener> disableListeners = new ArrayList<DisableListener>(); 
	
	private GraphicsOutput gOut = null;
	
	private boolean updateGraphics = false;
	
	private Component CallingComponent = null;   
    
    private long previousLocation = 0;
	
	private long currentLocation = 0;
	
	

	/**
	 * Starts the process from command; the stderr thread begins at once, before any listener is
	 * registered.
	 */
	public MMIXAdapter(final List <String> command, final Component ccp) throws IOException {
		CallingComponent = ccp;
		mSim = new ProcessBuilder(command).start();
		mes= new InputStreamReader(mSim.getErrorStream());
		mis= new MMIXReader(mSim.getInputStream());
		mos= new OutputStreamWriter(mSim.getOutputStream());
		eh = new ErrorHandler(mes);
		eh.start();

		
	}
	
	public void setUpdateListener(final UpdateListener updl) {
		this.updl = updl;
	}

	public void setProgressListener(final ProgressListener progl) {
		this.progl = progl;
	}

	public void addDisableListener(final DisableListener disl) {
		disableListeners.add(disl);
	}
	
	public void addLineNumberListener(final LineNumberListener lnl) {
		if (lna==null) {
			lna = new  ArrayList <LineNumberListener>();
		}
		lna.add(lnl);
	}
	
	/**
	 * Sends address followed by mode and returns the text after the last '=' in the single reply
	 * line, e.g. "a=b=c" gives "c". A line without '=' comes back whole. End of output throws
	 * EOFException.
	 */
	public String getData(final String address, final String mode) throws IOException {
		String t = "";
		logger.log(Level.FINEST, "getData( " + address + " )");
		final String cmd = address+mode+"\n";
		logger.log(Level.FINEST, "Executing Command /" + cmd + "/");	
		setNextInput(cmd);
		logger.log(Level.FINEST,"reading answer...");
		final String r = mis.readLine();
		logger.log(Level.FINEST, "read line /" + r + "/");
		isClean = false;
		final StringTokenizer st = new StringTokenizer(r,"=");
		while(st.hasMoreTokens()) {
			t = st.nextToken();
		}
		return t;
	}
	
	/**
	 * Empty commands write nothing; flush makes the process see the line at once.
	 */
	private void setNextInput(final String cmd) throws IOException {
		logger.log(Level.FINEST, cmd);
		if (cmd.length() > 0) {
			mos.write(cmd,0,cmd.length());
			mos.flush();
		}
	}
	
	public long getCurrentLocation() {
		return currentLocation;
	}
	
	public long getPreviousLocation(){
		return previousLocation;
	}
	
	public void notifyLineNumberListener(final int lineNumber, final String address) {
		if (lna==null) {
			return;
		}
		final ListIterator <LineNumberListener> li = lna.listIterator();
		while(li.hasNext()) {
			li.next().notifyLineNumber(lineNumber);
		}
		
	}
	
	/**
	 * Sends cmd and parses reply lines until the reader throws, then refreshes the update listener
	 * and, if flagged, the graphics output.
	 */
	public void next(final String cmd) {
		String line = null;
    	
	    	try {
			    	// Drops the prompt left by getData; if a real line arrives instead, it is
			    	// discarded too.
			    	if (!isClean) {
			    		try {
			    				mis.readLineSafe();
			    		}
			    		catch (MMIXException mme) {
			    				isClean=true;
			    		}
			    	}
			    	setNextInput (cmd);
				    		try {
				    			// Ends only through MMIXException (prompt, input request, end of
				    			// output) or another exception caught below.
				    			while(true) { 
				    					line=mis.readLineSafe();
				    					logger.log(Level.FINEST, line);
				    					if ((lna!=null)&&(line.indexOf("line ")==0)) {
					    					final StringTokenizer st = new StringTokenizer(line,": ");
					    					st.nextToken();
					    					notifyLineNumberListener(Integer.parseInt(st.nextToken()), "0");
				    					}
				    					else if ((progl!=null)&&(line.indexOf("privileged")>=0)) {
				    								progl.setPrivileged();
				    						// Creates the graphics output once and only sets a
				    						// flag here; the update happens after the loop.
				    						if (line.indexOf("00009900") >=0){
					    							if (gOut==null) {
					    								gOut = new GraphicsOutput(this);
					    				
					    							}
					    							updateGraphics = true;
				    						}
				    					}
				    					
				    					else if ((progl!=null)&&(line.indexOf("illegal")>=0)) {
				    							progl.setIllegal();
				    					}
				    					
				    					else if ((progl!=null)&&(line.indexOf("instruction")>=0)) {						
				    						// Needs five tokens split on ',' and ';'; fewer
				    						// throws, and the outer catch prints the error.
				    						final StringTokenizer st = new StringTokenizer(line,",;");
				    						progl.setProgress(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken());
				    					}
		
				    					else if ((line.indexOf("(now at location ")>=0) || (line.indexOf("(halted at")>=0)) {
				    						previousLocation = currentLocation;
				    						// Parses the hex between '#' and ')', e.g. "(now at
				    						// location #100)" gives 256.
				    						currentLocation = Long.parseLong(line.substring(line.indexOf("#")+1,line.indexOf(")")),16);
				    						
				    					}
		
				    					else if ((line.indexOf("--------") >=0) || (line.indexOf("...") >=0)){
				    						
				    					}
				    					
				    					
				    					else {
				    						System.out.println("::" + line);
				    						logger.log(Level.FINE, "::" + line);
				    					}
				    			}
				    		}
				    		catch(MMIXException mme) {
				    			// Restarts only if the user agrees and a progress listener exists;
				    			// otherwise the JVM exits.
				    			if(mme.getMessage().equals("Program ended")) {
				    				if (JOptionPane.showConfirmDialog(CallingComponent, "Restart?", "Program ended", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION && progl != null) {
						            	progl.restart();
						            } else {
						            	System.exit(0);
						            }
				    			}
				    			if(mme.getMessage().equals("Input Required")) {
				    				
					    			    final String input = JOptionPane.showInputDialog(CallingComponent, "MMIX requests your input:");
					    			    // Recurses to send the typed line. A cancelled dialog
					    			    // yields null, which is sent as an empty line.
					    			    next((input == null ? "" : input) + "\n");
				    			}
				    			isClean=true;
				    		}
		
	
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		if(updl != null) {
			updl.update();
		}

		// The flag is cleared before updating, so each privileged match causes one refresh.
		if(updateGraphics && gOut !=null) {
			updateGraphics = false;
			gOut.update();
		}
		
	}


	public void stop() {
		eh.stop();
		mSim.destroy();
	}
}
