package edu.hm.mmixdebugger.view;

import edu.hm.mmixdebugger.HashTableDB.HashTableDB;
import edu.hm.mmixdebugger.adapter.AddressListener;
import edu.hm.mmixdebugger.adapter.LineNumberListener;
import edu.hm.mmixdebugger.model.BreakpointListener;
import edu.hm.mmixdebugger.model.BreakpointManager;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Properties;

import javax.swing.JViewport;
import javax.swing.text.DefaultHighlighter;




public class MEditor extends javax.swing.JFrame implements LineNumberListener, BreakpointListener {







    private DefaultHighlighter high;


    private DefaultHighlighter.DefaultHighlightPainter highP ;
    private HashMap breakHigh = null;
    private ArrayList addressListener = null;
    private ArrayList BreakpointLines = null;

    private ArrayList oldBreakpointHighlights;
    private Object oldHighlight;

    private int lastHighLineNumber = 0 ;


    private HashTableDB db;

    private BreakpointManager breakpointMan = null;


    private Point lastPopupPoint;
    private Properties config = null;

    private static int verbose = 0;
    private boolean debug = false;

/** Creates a new instance of MEditor
 * @param p Config
 * @param SL SourceFileLocation
 * @param LL ListFileLocation
 *
 */

     public MEditor(Properties p,String SL, String LL) throws IOException {

        // The order of these addField calls fixes the field indices used throughout the class: 0
        // listingLine, 1 sourceLine, 2 start, 3 end, 4 address, 5 highlighter, 6 breakpoint_type.
        // Inserting a field shifts every later index.
        db = new HashTableDB();

        db.addField("listingLine",true);
        db.addField("sourceLine",true);


        db.addField("start",false);
        db.addField("end",false);
        db.addField("address",true);

        db.addField("highlighter",false);
        db.addField("breakpoint_type",false);

        initFile(SL,LL);
        initPane(p, LL);

    }


    private void initPane(Properties p,String LL){
        // config is assigned before initComponents because the move and resize listeners added
        // there save the window bounds into it.
        config=p;
        initComponents();




        if(config==null) {
            System.out.println("Error: no config given!");
            System.exit(-1);
        }
        this.setBounds(WindowBoundConfig.loadBounds(config, "meditor", new Rectangle(0,0,395,600)));
        try {
            editorPane.setPage(new File(LL).toURI().toURL());
        } catch (Exception e) { e.printStackTrace();}






    }

    private void initFile(String SL,String LL) throws IOException {

    BufferedReader Sbr = new BufferedReader (new InputStreamReader (new FileInputStream(SL)));
    BufferedReader Lbr = new BufferedReader (new InputStreamReader (new FileInputStream(LL)));




          // These are sixteen zeros, so an abbreviated line seen before any full one still yields
          // a 16-digit address.
          String lastLongAddress = "0000000000000000";



        int starts = 0,begins = 0;
        int sourceLine = 1;
        int listingLine = 0;


        String Sln = Sbr.readLine();
        // The loop is driven by the source file, so it stops once the source is exhausted. Listing
        // lines after that point get no row. It also stops at the end of the listing, where
        // source lines that it does not hold get no row.
        while(Sln!=null){


             String Lln = Lbr.readLine();
            if (Lln == null) break;
            listingLine++;

            String address = null;





            begins = starts;
            // Offsets count one character per line terminator, matching how the pane's document
            // stores newlines. Example: listing lines of 20 and 30 characters give rows with
            // start/end 0/21 and 21/52.
            starts+= Lln.length()+1; // +1 for newline






        db.createNewRow();

        db.setField(0, new Integer(listingLine));

        // the listing line contains the current source line
        if(Lln.indexOf(Sln)>=0) {
                      // A source line is matched only to the first listing line containing its
                      // text. Until that happens, each listing line leaves sourceLine unset.
                      db.setField(1, new Integer(sourceLine));

                Sln = Sbr.readLine();

                sourceLine++;
        }
        db.setField(2, new Integer(begins));
        db.setField(3, new Integer(starts));


        // full address "XXXXXXXXXXXXXXXX:" or abbreviated " ...XXX:" continuing the last full one
        // A full address needs a colon at index 16 and a hex digit at index 0. A line matching
        // neither this nor the abbreviated form, a shorter one too, leaves the address null.
        if (Lln.length() > 16 && Lln.charAt(16) == ':' && isHexChar(Lln.charAt(0))) {
            address = lastLongAddress = Lln.substring(0,16);
        } else if (Lln.length() > 7 && Lln.charAt(7) == ':' && Lln.startsWith(" ...")) {

            // An abbreviated line keeps the upper 13 digits of the last full address and replaces
            // the lowest 3. Example: after "0000000000000100", " ...104:" gives
            // "0000000000000104".
            address = lastLongAddress.substring(0,13) + Lln.substring(4,7);

        }
        db.setField(4, normalizeAddress(address));

    }
    Sbr.close();
    Lbr.close();
    }

    /**
     * Only leading zeros are removed and letter case is kept, so "00000000000001A4" becomes "1A4".
     * Addresses passed to the address lookups must be in this same form to be found.
     */
    public String normalizeAddress(String address) {
        if (address == null) return null;
        int i;

        // strip leading zeros
        for (i = 0; i < address.length(); i++) {
            if (address.charAt(i) != '0') break;
        }
        return address.substring(i);
    }



    /**
    *Setter-Funktion um ein breakpointmaneger zu mit zu benutzen und um sich an ihn an zu melden

   *@param breakpointman der zu benutze breakpointmanager
   */
    public void setBreakpointManager(BreakpointManager breakpointman) {
        breakpointMan = breakpointman;
        breakHigh = new HashMap();
        breakHigh.put("x", new DefaultHighlighter.DefaultHighlightPainter(breakpointman.getTypeColor("x")));
        breakHigh.put("w", new DefaultHighlighter.DefaultHighlightPainter(breakpointman.getTypeColor("w")));
        breakHigh.put("r", new DefaultHighlighter.DefaultHighlightPainter(breakpointman.getTypeColor("r")));

        // The listener is registered only after breakHigh is filled, because set notifications
        // look up the painter by type "x", "w" or "r".
        breakpointMan.addListener(this);
    }

    public void addAddressListener(AddressListener al) {
        if (addressListener == null) addressListener = new ArrayList();
        addressListener.add(al);

    }

    public void notifyAddressListener(String address) {
        // Listeners are called in the order they were added.
        ListIterator li = addressListener.listIterator();

        while (li.hasNext()) ((AddressListener) li.next()).addressNotification(address);
    }

    /**
    initialisiere die Komponenten des meditor
    */
    private void initComponents() {
        BreakpointPopup = new javax.swing.JPopupMenu();
        BreakBX = new javax.swing.JMenuItem();
        BreakBR = new javax.swing.JMenuItem();
        BreakBW = new javax.swing.JMenuItem();
        BreakRM = new javax.swing.JMenuItem();
        GoTo = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();

        BreakBX.setText("Break on Execution");
        BreakBX.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BreakBXActionPerformed(evt);
            }
        });

        BreakpointPopup.add(BreakBX);

        BreakBR.setText("Break on Read");
        BreakBR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BreakBRActionPerformed(evt);
            }
        });

        BreakpointPopup.add(BreakBR);

        BreakBW.setText("Break on write");
        BreakBW.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BreakBWActionPerformed(evt);
            }
        });

        BreakpointPopup.add(BreakBW);

        BreakRM.setText("Remove Breakpoint");
        BreakRM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BreakRMActionPerformed(evt);
            }
        });

        BreakpointPopup.add(BreakRM);

        GoTo.setText("Goto this location");
        GoTo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GoToActionPerformed(evt);
            }
        });

        BreakpointPopup.add(GoTo);

        setTitle("Source Code Window");
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 0));
        editorPane.setEditable(false);
        editorPane.setFont(new java.awt.Font("Courier New", 0, 12));
        editorPane.setMinimumSize(new java.awt.Dimension(10000, 1000));



        editorPane.setPreferredSize(new java.awt.Dimension(10000, 100));
        // The pane uses this highlighter instance, so handles returned by high.addHighlight can be
        // removed through it.
        high = new DefaultHighlighter();
        highP= new DefaultHighlighter.DefaultHighlightPainter(new java.awt.Color(255, 255, 0));
        editorPane.setHighlighter(high);
        editorPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                editorPaneMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                editorPaneMouseReleased(evt);
            }
        });

        jScrollPane1.setViewportView(editorPane);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }

    /**
    reagiere auf die auswahl von "goto" im breakpoint-men im meditor

    *@param evt das event was eingetreten ist
    */
    private void GoToActionPerformed(java.awt.event.ActionEvent evt)
    {
        int ln = getLineNumber(lastPopupPoint);
        if (ln == -1) return;

        // This re-selects the row for this listing line, since getField reads whichever row the
        // last search left current.
        db.searchRow(0, new Integer(ln));
        breakpointMan.performGoto((String) db.getField(4));



    }

    /**
    Reagiere auf die auswahl von "remove" im breakpoint-men im meditor

    *@param evt das event was eingetreten ist
    */
    private void BreakRMActionPerformed(java.awt.event.ActionEvent evt) {
        int ln = getLineNumber(lastPopupPoint);
        if (ln == -1) return;

        db.searchRow(0, new Integer(ln));
        breakpointMan.unsetBreakpoint((String) db.getField(4));
    }

    /**
    reagiere auf die auswahl von "write" im breakpoint-men im meditor

    *@param evt das event was eingetreten ist
    */
    private void BreakBWActionPerformed(java.awt.event.ActionEvent evt)
    {
        int ln = getLineNumber(lastPopupPoint);
        if (ln == -1) return;

        db.searchRow(0, new Integer(ln));
        breakpointMan.setBreakpoint("w", (String) db.getField(4));

    }

    /**
    reagiere auf die auswahl von "read" im breakpoint-men im meditor

    *@param evt das event was eingetreten ist
    */
    private void BreakBRActionPerformed(java.awt.event.ActionEvent evt)
    {
        int ln = getLineNumber(lastPopupPoint);
        if (ln == -1) return;

        db.searchRow(0, new Integer(ln));
        breakpointMan.setBreakpoint("r", (String) db.getField(4));

    }

    /**
    reagiere auf die auswahl von "execution" im breakpoint-men im meditor

    *@param evt das event was eingetreten ist
    */
    private void BreakBXActionPerformed(java.awt.event.ActionEvent evt)
    {
        int ln = getLineNumber(lastPopupPoint);
        if (ln == -1) return;

        db.searchRow(0, new Integer(ln));
        breakpointMan.setBreakpoint("x", (String) db.getField(4));

    }

    /**
    reagiere auf das loslassen einer maustaste im meditor

    *@param evt das event was eingetreten ist
    */
    private void editorPaneMouseReleased(java.awt.event.MouseEvent evt)
    {
        checkBreakPopupTrigger(evt);
    }

    /**
    reagiere auf das verschieben des meditor fenster

    *@param evt das event was eingetreten ist
    */
    private void formComponentMoved(java.awt.event.ComponentEvent evt)
    {
        WindowBoundConfig.saveBounds(config, "meditor", this.getBounds());
    }

    /**
    reagiere auf die Größenänderung des meditor

    *@param evt das event was eingetreten ist
    */
    private void formComponentResized(java.awt.event.ComponentEvent evt)
    {
        WindowBoundConfig.saveBounds(config, "meditor", this.getBounds());
    }

    /**
    reagiere auf das drücken einer maustaste im meditor

    *@param evt das event was eingetreten ist
    */
    private void editorPaneMousePressed(java.awt.event.MouseEvent evt)
    {
        checkBreakPopupTrigger(evt);
    }

    /**
    öffnet das breakpoint-men wenn es von einem MouseEvent getriggert wird

    *@param evt das event was eingetreten ist
    */
    private void checkBreakPopupTrigger(java.awt.event.MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            lastPopupPoint = new Point(evt.getX(), evt.getY());

            BreakpointPopup.show(evt.getComponent(), evt.getX(), evt.getY());

        }

    }

    /**
    Sucht die Zeilennummer die zu einem Cursor position gehört

    *@param p der mauszeiger
    *@return liefert die zeilennummer zurück oder -1 wenn keine gefunden wurde
    */
    private int getLineNumber(Point p) {
        int pos = editorPane.viewToModel(p);
        // db.getField reads the row selected by the last search, so each getField here relies on
        // the search just before it. A position past the end offset of the found row lies outside
        // that listing line.
        if (!db.searchIntFloorField(2, pos)) return -1;

        if (((Integer) db.getField(3)).intValue() < pos) return -1;


        return ((Integer) db.getField(0)).intValue();
    }

    /**
    Prüft ob das ein ein gültiges Hexadezimal Zeichen ist

    *@param c das zu prüfende Zeichen
    *@return true oder false, je nach dem
    */
    private boolean isHexChar(char c) {
        if (Character.isDigit(c) || (Character.toUpperCase(c) >= 'A' && Character.toUpperCase(c) <= 'F')) return true;

        return false;
    }

    /**
     * Sucht die Zeilennummer des Listings, die zu einer Adresse gehört
     * @param     address die Adresse
     * @return     die Zeilennummer oder -1 wenn keine gefunden wurde
     */
    private int getLineNumberFromAddress(String address) {
        if (!db.searchRow(4, address)) return -1;

        return ((Integer) db.getField(0)).intValue();
    }

    /**
    Unbekannt, momentan unbenutzt
    */
    private void SetBreakpointPopupItemActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
    Wird aufgerufen wenn ein breakpoint gelöscht wurde
    Entfernt die Markierung der zugehörigen Zeile

    * @param address die address der breakpoint
    */
    public void unsetBreakpointNotification(String address) {
        int ln = getLineNumberFromAddress(address);
        if (ln == -1) return;

        try {
            if (debug) System.out.println("ME: received unset Breakpoint at Line "+ln+" with address "+address+" removing highlighter "+db.getField(5));
            high.removeHighlight(db.getField(5));
            db.setField(5, null);

            db.setField(6, null);
        } catch (Exception e) {}
    }

    /**
    Wird aufgerufen wenn ein breakpoint gesetzt wurde
    Markiert die zugehörige Zeile in der Farbe des breakpoint typs

    * @param type der breakpoint typ
    * @param address die address der breakpoint
    */
    public void setBreakpointNotification(String type, String address) {
        int ln = getLineNumberFromAddress(address);
        if (ln == -1) return;


        try {
            if (debug) System.out.println("ME: received set Breakpoint at Line "+ln+" with address "+address+" and type "+type);
            // The highlight handle is kept in field 5 of the row so unsetBreakpointNotification
            // can remove exactly this highlight. Any exception is ignored.
            db.setField(5, high.addHighlight(((Integer) db.getField(2)).intValue(), ((Integer) db.getField(3)).intValue(), (DefaultHighlighter.DefaultHighlightPainter) breakHigh.get(type)));

            db.setField(6, type);
        } catch (Exception e) {}
    }

    /**
    Beendet das programm
    */
    private void exitForm (java.awt.event.WindowEvent evt)    {
        // Closing this window ends the whole program, not just the editor.
        System.exit (0);



    }

    public void notifyLineNumber (int ln)    {

        // Bit 2 of verbose turns on line tracing.
        if ( (verbose & 2) > 0)            System.out.println ("at line " + ln);

        try  {
            // Only one current-line highlight exists at a time, because the previous one is
            // removed before the new one is added.
            if (oldHighlight!=null) {
                high.removeHighlight (oldHighlight);

            }
            lastHighLineNumber = ln;

            // ln is a source line number, so the lookup is on field 1. Address listeners are told
            // before the pane highlights and scrolls.
            db.searchRow (1, new Integer (ln));
                notifyAddressListener ((String) db.getField (4));
            oldHighlight = high.addHighlight (((Integer) db.getField (2)).intValue(), ((Integer) db.getField (3)).intValue(), highP);
            ensureCharVisible(((Integer) db.getField (2)).intValue());
        } catch (Exception e) {
          e.printStackTrace();
        }


    }

    void ensureCharVisible (int pos) {

        try{
            // getGraphics returns null while the pane is not displayable. The resulting exception
            // is printed and no scrolling happens.
            FontMetrics fm = editorPane.getGraphics().getFontMetrics();

            JViewport vj = jScrollPane1.getViewport();
            Rectangle r = editorPane.modelToView (pos);
            Rectangle ar = vj.getViewRect();
                int fontHeight = fm.getHeight();

            // If the line is above the view, the view scrolls so the line sits about five lines
            // below the top edge.
            if (r.getY() < ar.getY())  {
                vj.setViewPosition(new Point(0, (int)r.getY()-fontHeight*5));
                jScrollPane1.setViewport(vj);
            }

            // If the line is below the view, the new top is r.y minus the view height plus six
            // lines, so the line sits about six lines above the bottom. Example: with font height
            // 15, view height 600 and a line at y 2000, the view position becomes 1490.
            if (r.getY() + fontHeight > ar.getY() + ar.getHeight())  {
                vj.setViewPosition(new Point(0, (int)(r.getY()-ar.getHeight())+fontHeight*6));
                jScrollPane1.setViewport(vj);
            }
        } catch (Exception e) {
            System.out.println ("Exception:" + e);
        }
    }
    // Variables declaration
    private javax.swing.JMenuItem BreakBX;
    private javax.swing.JMenuItem BreakBR;
    private javax.swing.JMenuItem BreakBW;
    private javax.swing.JMenuItem BreakRM;
    private javax.swing.JMenuItem GoTo;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JPopupMenu BreakpointPopup;
}
