package edu.hm.mmixdebugger.view;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

/**
 * lets hear good or bad hints
 *
 */
public class LetHear {
    static private AudioClip auGood, auBad;

    static { // Lade die Sounds:
        try {
            // The sound files are taken from the working directory.
            auGood = Applet.newAudioClip(new URL("file:///" + System.getProperty("user.dir") + "/" + "Good.wav"));
            System.out.println("file:///" + System.getProperty("user.dir") + "/" + "Good.wav");
            auBad = Applet.newAudioClip(new URL("file:///" + System.getProperty("user.dir") + "/" + "Bad.wav"));
        } catch (Exception e) {
            // If loading fails, the clips stay null and good() or bad() throw
            // NullPointerException.
            System.out.println(e);
        }
    }

    public static void bad() {
        auBad.play();
    }

    public static void good() {
        auGood.play();
    }

}
