package edu.hm.mmixdebugger.model;

/**
 * Reformats the data to "static register"-format, like $15 or rB
 */
public class RegisterPresenter extends DataPresenter {


    public RegisterPresenter(long maxAddr, long Increment, String mode, String type) {
        super(maxAddr, Increment, mode, type);
    }

    public String MAddress(long address) {
        return mode + Long.toString(trimAddress(address));
    }

    public String DAddress(long address) {
        return Long.toString(trimAddress(address));
    }

    /** Maps the given address to a valid register number (modulo maxAddr).
     */
    private long trimAddress(long address) {
        // Negatives map into the positive range first. With maxAddr 256, -1 becomes Long.MAX_VALUE
        // % 256 = 255.
        return ((((address < 0) ? (Long.MAX_VALUE + address + 1) : address) % maxAddr));
    }
}
