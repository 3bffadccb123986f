/*
 * Reads process output one character at a time into a shared line buffer. readLine returns plain
 * lines. readLineSafe also reports prompts and input requests as exceptions, because those arrive
 * without a newline.
 */
package edu.hm.mmixdebugger.adapter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class MMIXReader {
	
	private final InputStream is;
	
	private String Line  = "";
	
	public MMIXReader(final InputStream is) {
		this.is = is;
	}
	
	/**
	 * Reads up to '\n'. Control characters, including '\r' and '\n', are dropped from the result.
	 * End of stream throws an EOFException.
	 */
	public String readLine() throws IOException {
		char ch='\0';
		while (ch!='\n') {
			final int rr = is.read();
			if (rr == -1) {
				throw new EOFException("Program ended");
			}
			ch=(char)rr; 
			if (!Character.isISOControl(ch)) {
				Line+=ch;
			}
		}
		final String rl = Line;
		Line = "";
		return rl;
	}
	
	/**
	 * Trims the line and reports end of stream as MMIXException rather than EOFException. The
	 * prompt must match the whole buffer exactly, while the input marker may appear anywhere in
	 * it.
	 */
	public String readLineSafe() throws IOException, MMIXException {
		char ch = '\0';
		while (ch != '\n') {
			final int rr = is.read();
			if(rr==-1) {
				throw new MMIXException("Program ended");
			} else {
				ch = (char)rr;
				if (!Character.isISOControl(ch)) {
					Line+=ch;
				}
				if (Line.compareTo("mmix> ")==0) {
					Line = "";
					throw new MMIXException("Prompt encountered");
				}
				if (Line.contains("StdIn> ")) {
					Line = "";
					throw new MMIXException("Input Required");
				}
			}
		}
		final String rl = Line.trim();
		Line = "";
		return rl;
	}

}
