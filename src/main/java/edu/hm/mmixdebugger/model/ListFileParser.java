package edu.hm.mmixdebugger.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Parser for MMIXAL-generated .lst files. Reads the symbol table.
 */
public class ListFileParser {

    /**
     * Liest aus einer mit MMIXAL assemblierten Datei alle Symbolnamen und deren Bedeutung aus
     *
     * @param ListFileName Name der LST-Datei
     */
    public static HashMap<String, String> parseSymbols(String ListFileName) {
        HashMap<String, String> symbols = new HashMap<String, String>();
        try (InputStream is = new FileInputStream(ListFileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String ln = br.readLine(); // First line
            // Lines before the "Symbol table:" header are skipped. If there is no header, the
            // result is an empty map.
            while ((ln != null) &&
                    (ln.indexOf("Symbol table:") < 0)) {
                ln = br.readLine(); // überspringe
            }
            if (ln != null) ln = br.readLine(); //Nimm ersten echten Eintrag
            while (ln != null) {
                // Only lines containing '$' are parsed; all other lines are ignored.
                if (ln.indexOf("$") >= 0) { // Beginnt mit Symbolnamen!
                    // With ' ', '=' and '$' as delimiters, "x = $5" yields the tokens "x" and "5".
                    StringTokenizer st = new StringTokenizer(ln, " =$");
                    String sym = st.nextToken();
                    // parseInt then toString normalises the key, e.g. "005" becomes "5". A
                    // non-numeric token throws NumberFormatException, which is not caught here.
                    String sp, reg = Integer.toString(Integer.parseInt(st.nextToken())); // Registernummer normalisiert
                    // Several names for one register give "<html>a<BR>b". Only the first name gets
                    // the <html> prefix.
                    if ((sp = symbols.remove(reg)) != null)         // mehrere Symbole je Register
                        sym = sp + "<BR>" + sym;                    // als HTML-Zeilen anhaengen
                    else sym = "<html>" + sym;
                    symbols.put(reg, sym);
                }
                ln = br.readLine();
            }
            return symbols;
        } catch (IOException e) {
            System.out.println("sorry, I had troubles to read the Symbol table");
            // Any IOException, including a missing file, returns null instead of a map.
            return null;
        }
    }
}
