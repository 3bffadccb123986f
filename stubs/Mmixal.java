/*
 * Stand-in for the MMIX assembler "mmixal", for the MMIX debugger: it is not the real assembler.
 * Written from what the debugger sends and reads and from the MMIX architecture, it covers labels,
 * the expressions decimal, #hex, 'c', symbols, @ and $n joined by + and -, the pseudo-operations
 * LOC, IS, GREG, BYTE (with strings), WYDE, TETRA, OCTA, SET and LDA, and every opcode with its
 * usual operand forms. It writes the listing that MEditor and ListFileParser read and an object
 * file in its own text format, read only by the simulator stand-in (Mmix.java):
 *   G rG | E mainHex | R register valueHex | B addressHex bytesHex | L addressHex line sourceText
 * Usage: mmixal [-b N] [-x] [-l LISTFILE] SOURCE
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Assembles MMIX source in two passes over the same lines: pass 1 defines labels and reserves
 * global registers for GREG lines, and pass 2 encodes the words and records the listing and object
 * lines, with the rG, entry and register records added once both passes are done.
 */
public class Mmixal {

    static final List<String> OPS = List.of(("TRAP FCMP FUN FEQL FADD FIX FSUB FIXU FLOT FLOTI "
            + "FLOTU FLOTUI SFLOT SFLOTI SFLOTU SFLOTUI FMUL FCMPE FUNE FEQLE FDIV FSQRT FREM FINT "
            + "MUL MULI MULU MULUI DIV DIVI DIVU DIVUI ADD ADDI ADDU ADDUI SUB SUBI SUBU SUBUI 2ADDU "
            + "2ADDUI 4ADDU 4ADDUI 8ADDU 8ADDUI 16ADDU 16ADDUI CMP CMPI CMPU CMPUI NEG NEGI NEGU "
            + "NEGUI SL SLI SLU SLUI SR SRI SRU SRUI BN BNB BZ BZB BP BPB BOD BODB BNN BNNB BNZ BNZB "
            + "BNP BNPB BEV BEVB PBN PBNB PBZ PBZB PBP PBPB PBOD PBODB PBNN PBNNB PBNZ PBNZB PBNP "
            + "PBNPB PBEV PBEVB CSN CSNI CSZ CSZI CSP CSPI CSOD CSODI CSNN CSNNI CSNZ CSNZI CSNP "
            + "CSNPI CSEV CSEVI ZSN ZSNI ZSZ ZSZI ZSP ZSPI ZSOD ZSODI ZSNN ZSNNI ZSNZ ZSNZI ZSNP "
            + "ZSNPI ZSEV ZSEVI LDB LDBI LDBU LDBUI LDW LDWI LDWU LDWUI LDT LDTI LDTU LDTUI LDO LDOI "
            + "LDOU LDOUI LDSF LDSFI LDHT LDHTI CSWAP CSWAPI LDUNC LDUNCI LDVTS LDVTSI PRELD PRELDI "
            + "PREGO PREGOI GO GOI STB STBI STBU STBUI STW STWI STWU STWUI STT STTI STTU STTUI STO "
            + "STOI STOU STOUI STSF STSFI STHT STHTI STCO STCOI STUNC STUNCI SYNCD SYNCDI PREST "
            + "PRESTI SYNCID SYNCIDI PUSHGO PUSHGOI OR ORI ORN ORNI NOR NORI XOR XORI AND ANDI ANDN "
            + "ANDNI NAND NANDI NXOR NXORI BDIF BDIFI WDIF WDIFI TDIF TDIFI ODIF ODIFI MUX MUXI SADD "
            + "SADDI MOR MORI MXOR MXORI SETH SETMH SETML SETL INCH INCMH INCML INCL ORH ORMH ORML "
            + "ORL ANDNH ANDNMH ANDNML ANDNL JMP JMPB PUSHJ PUSHJB GETA GETAB PUT PUTI POP RESUME "
            + "SAVE UNSAVE SYNC SWYM GET TRIP").split(" "));

    static final String SPECIAL = "rB rD rE rH rJ rM rR rBB rC rN rO rS rI rT rTT rK rQ rU rV rG "
            + "rL rA rF rP rW rX rY rZ rWW rXX rYY rZZ";

    static final String ACTIONS = "Halt Fopen Fclose Fread Fgets Fgetws Fwrite Fputs Fputws Fseek "
            + "Ftell";

    /** A value and whether it names a register. */
    static class Val {
        long value;
        boolean reg;

        Val(long value, boolean reg) {
            this.value = value;
            this.reg = reg;
        }
    }

    /** A user symbol: its value, whether it is a register, and the line that defines it. */
    static class Sym extends Val {
        int line;

        Sym(long value, boolean reg, int line) {
            super(value, reg);
            this.line = line;
        }
    }

    static class AsmError extends Exception {
        AsmError(String message) {
            super(message);
        }
    }

    final Map<String, Long> predefined = new HashMap<String, Long>();
    final Map<String, Sym> symbols = new TreeMap<String, Sym>();
    /** Global registers and their initial values; GREG lines keep their register for pass 2. */
    final Map<Integer, Long> gregs = new TreeMap<Integer, Long>();
    final Map<Integer, Integer> gregOfLine = new HashMap<Integer, Integer>();
    final Map<Integer, String[]> gregPending = new HashMap<Integer, String[]>();
    int rG = 255;
    int lineNo;
    int pass;
    long at;

    /** What the current line placed: its address and bytes, and whether it is an instruction. */
    long placedAt;
    List<Byte> bytes = new ArrayList<Byte>();
    boolean instruction;

    final List<String> listing = new ArrayList<String>();
    final List<String> object = new ArrayList<String>();

    Mmixal() {
        predefined.put("Data_Segment", 0x2000000000000000L);
        predefined.put("Pool_Segment", 0x4000000000000000L);
        predefined.put("Stack_Segment", 0x6000000000000000L);
        // Only these names and the three segment addresses are predefined here, whereas real
        // mmixal also predefines names such as TextRead, BinaryWrite, ROUND_OFF and Inf, which
        // count as undefined symbols in this stub.
        predefine(ACTIONS);
        predefine("StdIn StdOut StdErr");
        predefine(SPECIAL);
    }

    /** Numbers the names from 0 on. */
    void predefine(String names) {
        String[] name = names.split(" ");
        for (int i = 0; i < name.length; i++) {
            predefined.put(name[i], (long) i);
        }
    }

    public static void main(String[] args) throws IOException {
        String listFile = null;
        String source = null;
        for (int i = 0; i < args.length; i++) {
            // The -b option with its number, and -x, are accepted and ignored here, while in real
            // mmixal -b sets the size of the buffer for source lines and -x expands memory
            // instructions that cannot be assembled as a single instruction.
            if (args[i].equals("-b")) {
                i++;
            } else if (args[i].equals("-l")) {
                listFile = args[++i];
            } else if (!args[i].equals("-x")) {
                source = args[i];
            }
        }
        if (source == null) {
            System.err.println("usage: mmixal [-b N] [-x] [-l LISTFILE] SOURCE");
            System.exit(1);
        }
        List<String> lines = Files.readAllLines(Paths.get(source), StandardCharsets.ISO_8859_1);
        Mmixal asm = new Mmixal();
        try {
            asm.assemble(lines);
        } catch (AsmError e) {
            System.err.println(source + ":" + asm.lineNo + ": " + e.getMessage());
            System.exit(1);
        }
        int dot = source.lastIndexOf('.');
        String base = dot > source.lastIndexOf('/') ? source.substring(0, dot) : source;
        Files.write(Paths.get(base + ".mmo"), asm.object, StandardCharsets.ISO_8859_1);
        if (listFile != null) {
            Files.write(Paths.get(listFile), asm.listing, StandardCharsets.ISO_8859_1);
        }
    }

    void assemble(List<String> lines) throws AsmError {
        for (pass = 1; pass <= 2; pass++) {
            at = 0;
            for (lineNo = 1; lineNo <= lines.size(); lineNo++) {
                placedAt = at;
                bytes.clear();
                instruction = false;
                String text = lines.get(lineNo - 1);
                line(text);
                if (pass == 2) {
                    list(text);
                }
            }
            if (pass == 1) {
                // GREG values may name labels further down, so they are known only now.
                for (Map.Entry<Integer, String[]> e : gregPending.entrySet()) {
                    lineNo = e.getKey();
                    at = Long.parseLong(e.getValue()[1]);
                    gregs.put(gregOfLine.get(lineNo), eval(e.getValue()[0], true).value);
                }
            }
        }
        lineNo = lines.size();
        Sym main = symbols.get("Main");
        if (main == null || main.reg) {
            throw new AsmError("Main is not defined");
        }
        object.add(0, "E " + Long.toHexString(main.value));
        object.add(0, "G " + rG);
        for (Map.Entry<Integer, Long> e : gregs.entrySet()) {
            object.add("R " + e.getKey() + " " + Long.toHexString(e.getValue()));
        }
        listing.add("Symbol table:");
        for (Map.Entry<String, Sym> e : symbols.entrySet()) {
            Sym s = e.getValue();
            listing.add(" " + e.getKey() + " = " + (s.reg ? "$" + s.value : "#" + Long.toHexString(s.value))
                    + " (" + s.line + ")");
        }
    }

    /** Adds the line's listing line and its object records. */
    void list(String text) {
        if (bytes.isEmpty()) {
            listing.add(" ".repeat(27) + text);
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        listing.add(String.format("%016x: %-9s", placedAt, hex.substring(0, Math.min(8, hex.length()))) + text);
        object.add("B " + Long.toHexString(placedAt) + " " + hex);
        if (instruction) {
            object.add("L " + Long.toHexString(placedAt) + " " + lineNo + " " + text);
        }
    }

    void line(String text) throws AsmError {
        if (text.isEmpty() || !(Character.isLetterOrDigit(text.charAt(0)) || isBlank(text.charAt(0)))) {
            return;
        }
        int i = 0;
        while (i < text.length() && !isBlank(text.charAt(i))) {
            i++;
        }
        String label = i > 0 ? text.substring(0, i) : null;
        int start = skipBlanks(text, i);
        i = start;
        while (i < text.length() && !isBlank(text.charAt(i))) {
            i++;
        }
        String op = text.substring(start, i);
        start = skipBlanks(text, i);
        List<String> operands = split(text.substring(start, unquoted(text, start, " \t")));
        if (op.isEmpty()) {
            define(label, at, false);
        } else if (op.equals("LOC")) {
            at = eval(operand(operands, 0), true).value;
            define(label, at, false);
        } else if (op.equals("IS")) {
            Val v = eval(operand(operands, 0), true);
            define(label, v.value, v.reg);
        } else if (op.equals("GREG")) {
            if (pass == 1) {
                gregOfLine.put(lineNo, --rG);
                gregPending.put(lineNo, new String[] {operands.isEmpty() ? "0" : operands.get(0), Long.toString(at)});
            }
            define(label, gregOfLine.get(lineNo), true);
        } else if (op.equals("BYTE") || op.equals("WYDE") || op.equals("TETRA") || op.equals("OCTA")) {
            int size = op.equals("BYTE") ? 1 : op.equals("WYDE") ? 2 : op.equals("TETRA") ? 4 : 8;
            align(size);
            define(label, at, false);
            for (String operand : operands) {
                if (size == 1 && operand.length() >= 2 && operand.startsWith("\"") && operand.endsWith("\"")) {
                    for (char c : operand.substring(1, operand.length() - 1).toCharArray()) {
                        bytes.add((byte) c);
                    }
                } else {
                    long v = eval(operand, pass == 2).value;
                    for (int k = size - 1; k >= 0; k--) {
                        bytes.add((byte) (v >>> (8 * k)));
                    }
                }
            }
            at += bytes.size();
        } else {
            // PREFIX, LOCAL, BSPEC and ESPEC, which real mmixal accepts, reach this point and fail
            // as unknown opcodes.
            int opcode = op.equals("SET") || op.equals("LDA") ? 0 : OPS.indexOf(op);
            if (opcode < 0) {
                throw new AsmError("unknown opcode " + op);
            }
            align(4);
            define(label, at, false);
            instruction = true;
            long word = pass == 2 ? encode(op, opcode, operands) : 0;
            for (int k = 3; k >= 0; k--) {
                bytes.add((byte) (word >>> (8 * k)));
            }
            at += 4;
        }
    }

    long encode(String op, int opcode, List<String> operands) throws AsmError {
        int n = operands.size();
        if (op.equals("SET")) {
            Val v = eval(operand(operands, 1), true);
            return v.reg ? word(0xc1, reg(operands.get(0)), v.value, 0) : word(0xe3, reg(operands.get(0)), 0, 0) | yz(v);
        }
        if (op.equals("LDA")) {
            opcode = 0x22;
        }
        if (opcode > 0 && OPS.get(opcode).equals(OPS.get(opcode - 1) + "I")) {
            opcode--;
        }
        if ((opcode >= 0x40 && opcode < 0x60) || (opcode >= 0xf0 && opcode < 0xf6)) {
            opcode &= ~1;
        }
        if (opcode == 0xf0) {
            long offset = relative(operand(operands, 0));
            if (offset < -(1 << 24) || offset >= (1 << 24)) {
                throw new AsmError("jump too far");
            }
            return offset < 0 ? (0xf1L << 24) | (offset + (1 << 24)) : (0xf0L << 24) | offset;
        }
        if ((opcode >= 0x40 && opcode < 0x60) || opcode == 0xf2 || opcode == 0xf4) {
            long offset = relative(operand(operands, 1));
            if (offset < -0x10000 || offset >= 0x10000) {
                throw new AsmError("branch too far");
            }
            long x = reg(operands.get(0));
            return offset < 0 ? word(opcode + 1, x, 0, 0) | (offset + 0x10000) : word(opcode, x, 0, 0) | offset;
        }
        if (opcode >= 0xe0 && opcode < 0xf0) {
            return word(opcode, reg(operands.get(0)), 0, 0) | yz(eval(operand(operands, 1), true));
        }
        if (opcode == 0xfe) {
            return word(opcode, reg(operands.get(0)), 0, number(operand(operands, 1), 31));
        }
        if (opcode == 0xf6) {
            Val z = eval(operand(operands, 1), true);
            return word(z.reg ? 0xf6 : 0xf7, number(operands.get(0), 31), 0, z.value);
        }
        if (opcode == 0 || opcode >= 0xf8) {
            // TRAP, TRIP, POP, RESUME, SAVE, UNSAVE, SYNC, SWYM: X,Y,Z or X,YZ or XYZ.
            long[] v = new long[n];
            for (int k = 0; k < n; k++) {
                v[k] = eval(operands.get(k), true).value;
            }
            return (long) opcode << 24 | (n == 3 ? word(0, v[0], v[1], v[2]) : n == 2 ? word(0, v[0], 0, 0) | (v[1] & 0xffff)
                    : n == 1 ? v[0] & 0xffffff : 0);
        }
        // $X,$Y,$Z or $X,$Y,Z (immediate form = opcode + 1), $X,$Z or $X,Z, and for loads, stores,
        // GO, PUSHGO and LDA also $X,address.
        long x = reg(operand(operands, 0));
        if (n == 2 && ((opcode >= 0x80 && opcode < 0xc0) || op.equals("LDA"))) {
            Val a = eval(operands.get(1), true);
            if (a.reg) {
                return word(opcode + 1, x, a.value, 0);
            }
            int base = base(a.value);
            return word(opcode + 1, x, base, a.value - gregs.get(base));
        }
        if (n != 2 && n != 3) {
            throw new AsmError("bad operand count for " + op);
        }
        long y = n == 3 ? eval(operands.get(1), true).value : 0;
        Val z = eval(operands.get(n - 1), true);
        boolean immediate = OPS.get(opcode + 1).equals(OPS.get(opcode) + "I");
        if (!z.reg && !immediate) {
            throw new AsmError("register expected: " + operands.get(n - 1));
        }
        return word(z.reg ? opcode : opcode + 1, x, y, z.value);
    }

    /** The global register that reaches address with an offset below 256, allocated if none does. */
    int base(long address) {
        for (Map.Entry<Integer, Long> e : gregs.entrySet()) {
            if (e.getValue() != 0 && Long.compareUnsigned(address - e.getValue(), 256) < 0) {
                return e.getKey();
            }
        }
        // Where no global register reaches the address, real mmixal reports that no base address
        // is close enough (or, with -x, expands the instruction), while this stub takes a new
        // global register whose value is the address itself.
        gregs.put(--rG, address);
        return rG;
    }

    long word(long opcode, long x, long y, long z) throws AsmError {
        if (x < 0 || x > 255 || y < 0 || y > 255 || z < 0 || z > 255) {
            throw new AsmError("operand out of range");
        }
        return opcode << 24 | x << 16 | y << 8 | z;
    }

    long yz(Val v) throws AsmError {
        if (v.reg || v.value < 0 || v.value > 0xffff) {
            throw new AsmError("bad operand: 16-bit value expected");
        }
        return v.value;
    }

    long reg(String operand) throws AsmError {
        Val v = eval(operand, true);
        if (!v.reg) {
            throw new AsmError("register expected: " + operand);
        }
        return v.value;
    }

    long number(String operand, long max) throws AsmError {
        Val v = eval(operand, true);
        if (v.reg || v.value < 0 || v.value > max) {
            throw new AsmError("bad operand: " + operand);
        }
        return v.value;
    }

    /** The distance in tetrabytes from this instruction to the operand's address. */
    long relative(String operand) throws AsmError {
        Val v = eval(operand, true);
        if (v.reg || ((v.value - at) & 3) != 0) {
            throw new AsmError("bad operand: " + operand);
        }
        return (v.value - at) >> 2;
    }

    String operand(List<String> operands, int index) throws AsmError {
        if (index >= operands.size()) {
            throw new AsmError("missing operand");
        }
        return operands.get(index);
    }

    void define(String label, long value, boolean reg) throws AsmError {
        if (label == null || pass == 2) {
            return;
        }
        if (symbols.containsKey(label) || predefined.containsKey(label)) {
            throw new AsmError("symbol " + label + " is defined twice");
        }
        symbols.put(label, new Sym(value, reg, lineNo));
    }

    void align(int size) {
        at = (at + size - 1) & -size;
        placedAt = at;
    }

    /** Terms joined by + and -; an undefined symbol counts 0 unless strict. */
    Val eval(String e, boolean strict) throws AsmError {
        Val result = new Val(0, false);
        int i = 0;
        int sign = 1;
        if (e.startsWith("-") || e.startsWith("+")) {
            sign = e.charAt(0) == '-' ? -1 : 1;
            i++;
        }
        while (true) {
            int start = i;
            long value;
            if (i >= e.length()) {
                throw new AsmError("bad operand: " + e);
            }
            char c = e.charAt(i);
            if (c == '#') {
                do {
                    i++;
                } while (i < e.length() && Character.digit(e.charAt(i), 16) >= 0);
                value = parse(e.substring(start + 1, i), 16, e);
            } else if (c == '$' || Character.isDigit(c)) {
                do {
                    i++;
                } while (i < e.length() && Character.isDigit(e.charAt(i)));
                value = parse(e.substring(c == '$' ? start + 1 : start, i), 10, e);
                if (c == '$') {
                    result.reg = true;
                    if (value > 255) {
                        throw new AsmError("bad register: " + e);
                    }
                }
            } else if (c == '\'' && i + 2 < e.length() && e.charAt(i + 2) == '\'') {
                value = e.charAt(i + 1);
                i += 3;
            } else if (c == '@') {
                value = at;
                i++;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < e.length() && (Character.isLetterOrDigit(e.charAt(i)) || e.charAt(i) == '_' || e.charAt(i) == ':')) {
                    i++;
                }
                String name = e.substring(start, i);
                Sym s = symbols.get(name);
                if (s != null) {
                    value = s.value;
                    result.reg |= s.reg;
                } else if (predefined.containsKey(name)) {
                    value = predefined.get(name);
                } else if (strict) {
                    throw new AsmError("undefined symbol " + name);
                } else {
                    value = 0;
                }
            } else {
                throw new AsmError("bad operand: " + e);
            }
            result.value += sign * value;
            if (i == e.length()) {
                return result;
            }
            if (e.charAt(i) != '+' && e.charAt(i) != '-') {
                throw new AsmError("bad operand: " + e);
            }
            sign = e.charAt(i++) == '-' ? -1 : 1;
        }
    }

    static long parse(String digits, int radix, String e) throws AsmError {
        try {
            return Long.parseUnsignedLong(digits, radix);
        } catch (NumberFormatException ex) {
            throw new AsmError("bad operand: " + e);
        }
    }

    /** Splits the operand field on the commas outside quotes. */
    static List<String> split(String field) {
        List<String> parts = new ArrayList<String>();
        for (int start = 0, end; !field.isEmpty() && start <= field.length(); start = end + 1) {
            end = unquoted(field, start, ",");
            parts.add(field.substring(start, end));
        }
        return parts;
    }

    /** The index of the first of the stop characters outside quotes, or the length of text. */
    static int unquoted(String text, int i, String stops) {
        char quote = 0;
        for (; i < text.length() && (quote != 0 || stops.indexOf(text.charAt(i)) < 0); i++) {
            char c = text.charAt(i);
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
        }
        return i;
    }

    static int skipBlanks(String text, int i) {
        while (i < text.length() && isBlank(text.charAt(i))) {
            i++;
        }
        return i;
    }

    static boolean isBlank(char c) {
        return c == ' ' || c == '\t';
    }
}
