/*
 * Entry point: switches off logging for the MainWin logger name, then creates the window, calls
 * init(false) and runs the simulation.
 */
package edu.hm.mmixdebugger;

import edu.hm.mmixdebugger.view.MainWin;

import java.util.logging.Level;
import java.util.logging.Logger;

class Mmdebug {

    private static MainWin MMIXMainWin;

    public static void main(final String[] args) {
        final Logger logger = Logger.getLogger(MainWin.class.getCanonicalName());
        logger.setLevel(Level.OFF);
        MMIXMainWin = new MainWin();
        MMIXMainWin.init(false);
        MMIXMainWin.runSimulation();
    }
}
