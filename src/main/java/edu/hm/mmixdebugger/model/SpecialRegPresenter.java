/*
 * Shows special registers: the index, wrapped modulo maxAddr, selects a Disass.srn entry. That
 * entry gives both the adapter address after the mode prefix and the displayed name from
 * Disass.special.
 */
package edu.hm.mmixdebugger.model;

/**
 * Formatiert die Daten fuer Spezialregister
 * nimmt dazu das Disass.srn Register
 */
public class SpecialRegPresenter extends RegisterPresenter {

    public SpecialRegPresenter(String type) {
        super(32, 1, "g", type);
    }

    public String MAddress(long address) {
        return mode + Integer.toString(Disass.srn[(int) trimAddress(address)]);
    }

    public String DAddress(long address) {
        return Disass.special[Disass.srn[(int) trimAddress(address)]];
    }

    /**
     * Negative indices are shifted by Long.MAX_VALUE + 1, so -1 becomes Long.MAX_VALUE, which
     * modulo a maxAddr of 32 is 31.
     */
    private long trimAddress(long address) {
        return ((((address < 0) ? (Long.MAX_VALUE + address + 1) : address) % maxAddr));
    }

}
