/*
 * Echoes a reader's characters to standard output on a thread of its own, starting each output
 * line with "Error:". start() launches the thread, which reads until end of stream.
 */
package edu.hm.mmixdebugger.model;

import java.io.IOException;
import java.io.InputStreamReader;

public class ErrorHandler implements Runnable {
    private final InputStreamReader mer;  // der Reader der aktuellen Instanz

    private Thread thread;

    private boolean halt = false; // Abbruch-Flag

    public ErrorHandler(InputStreamReader mer) {
        this.mer=mer;
        this.thread = new Thread(this);
    }

    public void start() {thread.start();}

    public void stop() {thread.stop();}

    public void run() {
        try {
            // new_line starts true so the first character gets the prefix. Each newline sets it
            // again, so the next character gets the prefix too.
            boolean new_line = true;
            while (!this.halt) {
                int r = mer.read();

                if (r==-1) { halt=true; this.stop();};

                char c = (char)r;
                if (new_line) {System.out.print("Error:"); new_line=false;}
                System.out.print(c);
                if (c == '\n') {new_line = true;}
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
