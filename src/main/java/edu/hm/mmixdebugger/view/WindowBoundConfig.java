package edu.hm.mmixdebugger.view;

import java.awt.Rectangle;
import java.util.Properties;

/**
 *  Abstrakte Klasse zum persistenten Abspeichern von Fenstergroessen und
 *  Positionen.
 */
public abstract class WindowBoundConfig {

    /**
     *  Speichert die Grösse des Fensters persistent in den übergebenen
     *  Properties.
     *
     *@param  props  Die Klasse, in welche die Daten gespeichert werden.
     *@param  key    Präfix für den Properties-Schlüssel.
     *@param  bounds Informationen über die Fenster-Grösse.
     */
    static void saveBounds(Properties props, String key, Rectangle bounds) {

        // Without properties nothing is stored.
        if (props == null) {
            return;
        }

        // Keys are the prefix plus a suffix: "main" gives "main_width", "main_height", "main_x"
        // and "main_y". Fractional values are truncated to int.
        props.setProperty(key + "_width",
                           (int) bounds.getWidth() + "");
        props.setProperty(key + "_height",
                           (int) bounds.getHeight() + "");
        props.setProperty(key + "_x",
                           (int) bounds.getX() + "");
        props.setProperty(key + "_y",
                           (int) bounds.getY() + "");
    }


    /**
     *  Lies die Informationen über die Grösse und Lage eines Fensters aus den
     *  Properties. Wenn keine Daten gefunden werden, wird lediglich
     *  defaultSize ohne Änderungen zurückgegeben. Beim Lesen müssen die
     *  Schlüssel bekannt sein, mit denen auch gespeichert wurde.
     *
     *@param  props        Die Klasse in der die Grösse abgespeichert ist.
     *@param  key          Präfix für den Properties-Schlüssel.
     *@param  defaultSize  vorgegebene Defaultgrösse, die bei Misserfolg
     *      verwendet wird.
     *@return              Gefüllte Klasse mit den Informationen über die Lage
     *      des Fensters.
     */
    static Rectangle loadBounds(Properties props, String key,
                                 Rectangle defaultSize) {

        Rectangle result;
        // Only the height entry is checked. If x, y or width is missing or not numeric,
        // Integer.parseInt throws NumberFormatException.
        if ((props == null) || (props.getProperty(key + "_height") == null)) {

            if (debug) {
                System.out.println("Standard Size for " + key);
            }
            // The caller receives its own defaultSize object back, not a copy.
            result = defaultSize;
        } else {

            result = new Rectangle(Integer.parseInt(props.getProperty(key + "_x")),
                                   Integer.parseInt(props.getProperty(key + "_y")),
                                   Integer.parseInt(props.getProperty(key + "_width")),
                                   Integer.parseInt(props.getProperty(key + "_height")));
        }
        return result;
    }

    /**  Globale Steuervariable für Debugging. */
    static boolean debug = false;
}
