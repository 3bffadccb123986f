/*
 * Checks Disass.dis against fixed instruction words: each case passes eight hex digits and expects
 * the mnemonic padded to eight columns, followed by the operands.
 */
package edu.hm.mmixdebugger.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Test suite for Disass.dis. Asserts the method decodes the requested opcode.
 */
public class DisassTest {

    // Tests run Disass.dis with a HEXADEZIMAL string holding an instruction word, eg "fd000000" for SWYM
    // and will assert the expected result vs. the resulting one

    @Test
    public void testDis() {
        assertEquals("SWYM    0",Disass.dis("fd000000"));
        assertEquals("ADD     $254,$254,$9", Disass.dis("20fefe09"));
        assertEquals("DIVI    $3,$1,100", Disass.dis("1d030164"));
        // Immediates print as unsigned decimal: 0x8000 becomes 32768, not a negative value.
        assertEquals("SETH    $1,32768", Disass.dis("e0018000"));
        assertEquals("INCL    $252,65280", Disass.dis("e7fcff00"));
        assertEquals("CMPI    $10,$7,24", Disass.dis("310a0718"));
        // YZ is 0x0009 = 9 tetrabytes, printed as a byte offset: 9 × 4 = 36.
        assertEquals("PBN     $10,@+36", Disass.dis("500a0009"));
        assertEquals("GET     $10,rR", Disass.dis("fe0a0006"));
        assertEquals("PUT     rA,$0", Disass.dis("f6150000"));
        assertEquals("ADDUI   $10,$254,10", Disass.dis("230afe0a"));
        assertEquals("JMP     @+8", Disass.dis("f0000002"));
        // Backward forms subtract 2^24 (2^16 for YZ offsets): 0xfffffe − 0x1000000 = −2
        // tetrabytes, times 4 gives −8.
        assertEquals("JMPB    @-8", Disass.dis("f1fffffe"));
        assertEquals("GETAB   $255,@-36", Disass.dis("f5fffff7"));
        // 0xffc8 − 0x10000 = −56 tetrabytes, which is −224 bytes.
        assertEquals("PBNB    $10,@-224", Disass.dis("510affc8"));
        assertEquals("GETA    $0,@+12", Disass.dis("f4000003"));
        assertEquals("PBZ     $251,@+12", Disass.dis("52fb0003"));
        assertEquals("FLOT    $4,$4", Disass.dis("08040004"));
        assertEquals("FSQRT   $4,$4", Disass.dis("15040004"));
        assertEquals("TRAP    0,Fputs,StdOut", Disass.dis("00000701"));
        assertEquals("GOI     $0,$0,0", Disass.dis("9f000000"));
        assertEquals("POP     1,0", Disass.dis("f8010000"));
        assertEquals("RESUME  0", Disass.dis("f9000000"));
    }

    @Test
    public void testPushjb() {
        // 0xffe9 − 0x10000 = −23 tetrabytes, −92 bytes.
        assertEquals("PUSHJB  $6,@-92", Disass.dis("f306ffe9"));
    }

    @Test
    public void testTrip() {
        assertEquals("TRIP    1,$11,0", Disass.dis("ff010b00"));
    }

    @Test
    public void testNeg() {
        // NEG prints its Y field as the plain number 0, while Z stays a register.
        assertEquals("NEG     $1,0,$2", Disass.dis("34010002"));
    }
}
