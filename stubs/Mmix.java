/*
 * Stand-in for the MMIX simulator "mmix", for the MMIX debugger: it is not the real simulator.
 * Written from what the debugger sends and parses and from the MMIX architecture, it loads the
 * object files of the assembler stand-in (Mmixal.java) and covers: the register stack (a ring of
 * 256 local registers with rO and rL, globals from rG), the integer instructions (arithmetic,
 * compare, shifts, bitwise, wyde immediates, conditional sets, branches, loads and stores, JMP,
 * GO, GETA, PUSHJ, PUSHGO, POP, GET, PUT), FADD, FSUB, FMUL, FDIV, FCMP, FIX, FLOT by Java
 * doubles, TRAP (Halt, Fputs to StdOut or StdErr, Fgets from StdIn), TRIP, RESUME and SWYM; any
 * other instruction is illegal. With -i it reads the commands n, c, s, b, @, the queries
 * M, $, l, g and q at the prompt "mmix> ".
 * Usage: mmix [-i] [-l] OBJECT [ARG...]
 */
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mmix {

    static final String[] OPS = ("TRAP FCMP FUN FEQL FADD FIX FSUB FIXU FLOT FLOTI FLOTU FLOTUI "
            + "SFLOT SFLOTI SFLOTU SFLOTUI FMUL FCMPE FUNE FEQLE FDIV FSQRT FREM FINT MUL MULI MULU "
            + "MULUI DIV DIVI DIVU DIVUI ADD ADDI ADDU ADDUI SUB SUBI SUBU SUBUI 2ADDU 2ADDUI 4ADDU "
            + "4ADDUI 8ADDU 8ADDUI 16ADDU 16ADDUI CMP CMPI CMPU CMPUI NEG NEGI NEGU NEGUI SL SLI SLU "
            + "SLUI SR SRI SRU SRUI BN BNB BZ BZB BP BPB BOD BODB BNN BNNB BNZ BNZB BNP BNPB BEV BEVB "
            + "PBN PBNB PBZ PBZB PBP PBPB PBOD PBODB PBNN PBNNB PBNZ PBNZB PBNP PBNPB PBEV PBEVB CSN "
            + "CSNI CSZ CSZI CSP CSPI CSOD CSODI CSNN CSNNI CSNZ CSNZI CSNP CSNPI CSEV CSEVI ZSN ZSNI "
            + "ZSZ ZSZI ZSP ZSPI ZSOD ZSODI ZSNN ZSNNI ZSNZ ZSNZI ZSNP ZSNPI ZSEV ZSEVI LDB LDBI LDBU "
            + "LDBUI LDW LDWI LDWU LDWUI LDT LDTI LDTU LDTUI LDO LDOI LDOU LDOUI LDSF LDSFI LDHT LDHTI "
            + "CSWAP CSWAPI LDUNC LDUNCI LDVTS LDVTSI PRELD PRELDI PREGO PREGOI GO GOI STB STBI STBU "
            + "STBUI STW STWI STWU STWUI STT STTI STTU STTUI STO STOI STOU STOUI STSF STSFI STHT "
            + "STHTI STCO STCOI STUNC STUNCI SYNCD SYNCDI PREST PRESTI SYNCID SYNCIDI PUSHGO PUSHGOI "
            + "OR ORI ORN ORNI NOR NORI XOR XORI AND ANDI ANDN ANDNI NAND NANDI NXOR NXORI BDIF "
            + "BDIFI WDIF WDIFI TDIF TDIFI ODIF ODIFI MUX MUXI SADD SADDI MOR MORI MXOR MXORI SETH "
            + "SETMH SETML SETL INCH INCMH INCML INCL ORH ORMH ORML ORL ANDNH ANDNMH ANDNML ANDNL JMP "
            + "JMPB PUSHJ PUSHJB GETA GETAB PUT PUTI POP RESUME SAVE UNSAVE SYNC SWYM GET TRIP")
            .split(" ");

    /** Special register numbers, as in Disass.special. */
    static final int rD = 1, rH = 3, rJ = 4, rR = 6, rO = 10, rS = 11, rG = 19, rL = 20, rW = 24,
            rX = 25, rY = 26, rZ = 27;

    final Map<Long, Long> memory = new HashMap<Long, Long>();
    final long[] ring = new long[256];
    final long[] global = new long[256];
    final long[] special = new long[32];
    /** "N: source text" of the instruction at each address. */
    final Map<Long, String> sourceLines = new HashMap<Long, String>();
    /** The kinds among r, w, x set at each address. */
    final Map<Long, String> breakpoints = new HashMap<Long, String>();

    long pc;
    long instructions, mems, oops, good, bad;
    boolean halted, privileged, illegal, watched;
    String trace;
    StringBuilder result;

    final boolean interactive, showLines;
    final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), false,
            StandardCharsets.ISO_8859_1);
    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in,
            StandardCharsets.ISO_8859_1));
    boolean lastEndedLine = true;

    Mmix(boolean interactive, boolean showLines) {
        this.interactive = interactive;
        this.showLines = showLines;
    }

    public static void main(String[] args) throws IOException {
        int i = 0;
        boolean interactive = false, showLines = false;
        for (; i < args.length && args[i].startsWith("-"); i++) {
            interactive |= args[i].equals("-i");
            showLines |= args[i].equals("-l");
        }
        if (i == args.length) {
            System.err.println("usage: mmix [-i] [-l] OBJECT [ARG...]");
            System.exit(1);
        }
        Mmix mmix = new Mmix(interactive, showLines);
        List<String> argv = new ArrayList<String>();
        for (int k = i; k < args.length; k++) {
            argv.add(args[k]);
        }
        Path object = Paths.get(args[i]);
        if (!Files.exists(object)) {
            object = Paths.get(args[i] + ".mmo");
        }
        mmix.load(Files.readAllLines(object, StandardCharsets.ISO_8859_1), argv);
        mmix.run();
    }

    void load(List<String> object, List<String> argv) {
        special[rO] = special[rS] = 0x6000000000000000L;
        for (String record : object) {
            String[] f = record.split(" ", 4);
            if (f[0].equals("G")) {
                special[rG] = Long.parseLong(f[1]);
            } else if (f[0].equals("E")) {
                pc = Long.parseUnsignedLong(f[1], 16);
            } else if (f[0].equals("R")) {
                global[Integer.parseInt(f[1])] = Long.parseUnsignedLong(f[2], 16);
            } else if (f[0].equals("B")) {
                long address = Long.parseUnsignedLong(f[1], 16);
                for (int k = 0; k < f[2].length(); k += 2) {
                    store(address++, 1, Long.parseLong(f[2].substring(k, k + 2), 16));
                }
            } else if (f[0].equals("L")) {
                sourceLines.put(Long.parseUnsignedLong(f[1], 16), f[2] + ": " + (f.length > 3 ? f[3] : ""));
            }
        }
        // argv pointers from Pool_Segment+8, a zero after them, then the strings, octa-aligned.
        long pointer = 0x4000000000000008L;
        long text = pointer + 8L * (argv.size() + 1);
        for (String arg : argv) {
            store(pointer, 8, text);
            pointer += 8;
            for (char c : arg.toCharArray()) {
                store(text++, 1, c);
            }
            text = (text + 8) & -8L;
        }
        special[rL] = 2;
        setRegister(0, argv.size());
        setRegister(1, 0x4000000000000008L);
    }

    void run() throws IOException {
        while (true) {
            if (interactive) {
                print(lastEndedLine ? "mmix> " : "\nmmix> ");
                out.flush();
                lastEndedLine = true;
            } else {
                command("c");
                continue;
            }
            String command = in.readLine();
            if (command == null || command.trim().equals("q")) {
                out.flush();
                return;
            }
            try {
                command(command.trim());
            } catch (RuntimeException e) {
                println("cannot do " + command.trim());
            }
        }
    }

    void command(String command) {
        if (command.isEmpty()) {
            return;
        }
        char c = command.charAt(0);
        char type = command.charAt(command.length() - 1);
        if (command.equals("n") || command.equals("c")) {
            do {
                step();
            } while (command.equals("c") && !halted && !privileged && !illegal && !watched
                    && breakpoints.getOrDefault(pc, "").indexOf('x') < 0);
            println(trace);
            if (halted) {
                println(statistics());
                println(String.format("(halted at location #%016x)", pc - 4));
                out.flush();
                System.exit(0);
            }
            if (showLines && sourceLines.containsKey(pc)) {
                println("line " + sourceLines.get(pc));
            }
            println(String.format("(now at location #%016x)", pc));
        } else if (command.equals("s")) {
            println(statistics());
        } else if (c == 'b') {
            int k = 1;
            while (Character.digit(command.charAt(k), 16) < 0) {
                k++;
            }
            String kinds = command.substring(1, k).replaceAll("[^rwx]", "");
            long address = Long.parseUnsignedLong(command.substring(k), 16);
            if (kinds.isEmpty()) {
                breakpoints.remove(address);
            } else {
                breakpoints.put(address, kinds);
            }
        } else if (c == '@') {
            pc = Long.parseUnsignedLong(command.substring(1), 16) & -4L;
        } else if ("M$lg".indexOf(c) >= 0 && "#!.\"".indexOf(type) >= 0) {
            String query = command.substring(0, command.length() - 1);
            String number = query.substring(1);
            long value = c == 'M' ? load(Long.parseUnsignedLong(number, 16), 8)
                    : c == '$' ? register(Integer.parseInt(number) & 255)
                    : c == 'l' ? ring[Integer.parseInt(number) & 255] : special[Integer.parseInt(number) & 31];
            println(query + "=" + show(value, type));
        } else {
            println("unknown command " + command);
        }
    }

    static String show(long value, char type) {
        if (type == '#') {
            return String.format("#%016x", value);
        } else if (type == '!') {
            return Long.toString(value);
        } else if (type == '.') {
            return Double.toString(Double.longBitsToDouble(value));
        }
        StringBuilder text = new StringBuilder("\"");
        for (int k = 56; k >= 0; k -= 8) {
            char c = (char) ((value >>> k) & 0xff);
            text.append(c >= 32 && c < 127 ? c : '.');
        }
        return text.append('"').toString();
    }

    String statistics() {
        return instructions + " instructions, " + mems + " mems, " + oops + " oops; " + good
                + " good guesses, " + bad + " bad";
    }

    void print(String text) {
        out.print(text);
        if (!text.isEmpty()) {
            lastEndedLine = text.endsWith("\n");
        }
    }

    /** Writes a line, starting it on a new line when the program's output left one open. */
    void println(String text) {
        print(lastEndedLine ? text + "\n" : "\n" + text + "\n");
    }

    // ----- memory and registers -----

    long load(long address, int size) {
        address &= -size;
        long octa = memory.getOrDefault(address & -8L, 0L);
        if (size == 8) {
            return octa;
        }
        return (octa >>> (8 * (8 - size - (address & 7)))) & ((1L << (8 * size)) - 1);
    }

    void store(long address, int size, long value) {
        address &= -size;
        int shift = (int) (8 * (8 - size - (address & 7)));
        long mask = size == 8 ? -1L : ((1L << (8 * size)) - 1) << shift;
        long octa = memory.getOrDefault(address & -8L, 0L);
        memory.put(address & -8L, (octa & ~mask) | ((value << shift) & mask));
    }

    /** A load or store of the program: counted, and checked against read or write breakpoints. */
    void access(long address, int size, char kind) {
        mems++;
        address &= -size;
        for (int k = 0; k < size; k++) {
            watched |= breakpoints.getOrDefault(address + k, "").indexOf(kind) >= 0;
        }
    }

    int alpha() {
        return (int) (special[rO] >>> 3) & 255;
    }

    long register(int x) {
        if (x >= special[rG]) {
            return global[x];
        }
        return x < special[rL] ? ring[(alpha() + x) & 255] : 0;
    }

    void setRegister(int x, long value) {
        if (x >= special[rG]) {
            global[x] = value;
        } else {
            while (special[rL] <= x) {
                ring[(alpha() + (int) special[rL]++) & 255] = 0;
            }
            ring[(alpha() + x) & 255] = value;
        }
        if (result != null) {
            result.append(String.format(" $%d=#%x", x, value));
        }
    }

    // ----- execution -----

    void step() {
        long location = pc;
        long word = load(location, 4);
        int op = (int) (word >>> 24), x = (int) (word >>> 16) & 255, y = (int) (word >>> 8) & 255,
                z = (int) word & 255, yz = (int) word & 0xffff;
        long vy = register(y), vz = (op & 1) == 1 ? z : register(z);
        pc = location + 4;
        instructions++;
        oops++;
        privileged = illegal = watched = false;
        result = new StringBuilder();
        if (op >= 0x18 && op < 0x40) {
            arithmetic(op & ~1, x, op < 0x34 || op > 0x37 ? vy : y, vz);
        } else if (op >= 0x40 && op < 0x60) {
            boolean taken = condition(op >> 1, register(x));
            if (taken) {
                pc = location + 4L * (yz - ((op & 1) == 1 ? 0x10000 : 0));
            }
            // Here a bad guess is only counted, whereas MMIX also charges a mispredicted branch
            // two more oops than a correct one, so oops here are lower by two for each bad guess.
            if (taken == op >= 0x50) {
                good++;
            } else {
                bad++;
            }
        } else if (op >= 0x60 && op < 0x70) {
            if (condition(op >> 1, vy)) {
                setRegister(x, vz);
            }
        } else if (op >= 0x70 && op < 0x80) {
            setRegister(x, condition(op >> 1, vy) ? vz : 0);
        } else if (op >= 0x80 && op < 0x90) {
            int size = 1 << ((op - 0x80) >> 2);
            access(vy + vz, size, 'r');
            long value = load(vy + vz, size);
            boolean signed = (op & 2) == 0 && size < 8;
            setRegister(x, signed ? (value << (64 - 8 * size)) >> (64 - 8 * size) : value);
        } else if (op >= 0xa0 && op < 0xb0) {
            int size = 1 << ((op - 0xa0) >> 2);
            access(vy + vz, size, 'w');
            store(vy + vz, size, register(x));
            result.append(String.format(" M%d[#%x]=#%x", size, (vy + vz) & -size, load(vy + vz, size)));
        } else if (op >= 0xc0 && op < 0xd0) {
            long[] values = {vy | vz, vy | ~vz, ~(vy | vz), vy ^ vz, vy & vz, vy & ~vz, ~(vy & vz), ~(vy ^ vz)};
            setRegister(x, values[(op - 0xc0) >> 1]);
        } else if (op >= 0xe0 && op < 0xf0) {
            long value = (long) yz << (48 - 16 * (op & 3));
            long[] values = {value, register(x) + value, register(x) | value, register(x) & ~value};
            setRegister(x, values[(op >> 2) & 3]);
        } else {
            other(op, x, y, z, yz, vy, vz, location, word);
        }
        trace = String.format("%016x: %08x (%s)%s%s", location, word, OPS[op], result,
                privileged ? " privileged" : illegal ? " illegal" : "");
        result = null;
    }

    /**
     * Overflow in ADD, SUB, MUL, NEG or SL and division by zero only wrap or give the fixed result
     * here; MMIX also records the overflow or divide-check event in rA and trips to its handler
     * when that event is enabled.
     */
    void arithmetic(int op, int x, long vy, long vz) {
        switch (op) {
            case 0x18:
                oops += 9;
                setRegister(x, vy * vz);
                break;
            case 0x1a:
                oops += 9;
                special[rH] = Math.multiplyHigh(vy, vz) + ((vy >> 63) & vz) + ((vz >> 63) & vy);
                setRegister(x, vy * vz);
                break;
            case 0x1c:
                oops += 59;
                special[rR] = vz == 0 ? vy : Math.floorMod(vy, vz);
                setRegister(x, vz == 0 ? 0 : Math.floorDiv(vy, vz));
                break;
            case 0x1e:
                oops += 59;
                if (Long.compareUnsigned(vz, special[rD]) <= 0) {
                    special[rR] = vy;
                    setRegister(x, special[rD]);
                } else {
                    BigInteger[] qr = unsigned(special[rD]).shiftLeft(64).add(unsigned(vy))
                            .divideAndRemainder(unsigned(vz));
                    special[rR] = qr[1].longValue();
                    setRegister(x, qr[0].longValue());
                }
                break;
            case 0x20:
            case 0x22:
                setRegister(x, vy + vz);
                break;
            case 0x24:
            case 0x26:
                setRegister(x, vy - vz);
                break;
            case 0x28:
            case 0x2a:
            case 0x2c:
            case 0x2e:
                setRegister(x, (vy << ((op - 0x26) >> 1)) + vz);
                break;
            case 0x30:
                setRegister(x, Long.signum(Long.compare(vy, vz)));
                break;
            case 0x32:
                setRegister(x, Long.signum(Long.compareUnsigned(vy, vz)));
                break;
            case 0x34:
            case 0x36:
                setRegister(x, vy - vz);
                break;
            case 0x38:
            case 0x3a:
                setRegister(x, Long.compareUnsigned(vz, 64) >= 0 ? 0 : vy << vz);
                break;
            case 0x3c:
                setRegister(x, vy >> (Long.compareUnsigned(vz, 63) > 0 ? 63 : vz));
                break;
            default:
                setRegister(x, Long.compareUnsigned(vz, 64) >= 0 ? 0 : vy >>> vz);
        }
    }

    static BigInteger unsigned(long value) {
        return new BigInteger(Long.toUnsignedString(value));
    }

    static boolean condition(int kind, long value) {
        switch (kind & 7) {
            case 0:
                return value < 0;
            case 1:
                return value == 0;
            case 2:
                return value > 0;
            case 3:
                return (value & 1) != 0;
            case 4:
                return value >= 0;
            case 5:
                return value != 0;
            case 6:
                return value <= 0;
            default:
                return (value & 1) == 0;
        }
    }

    static double real(long bits) {
        return Double.longBitsToDouble(bits);
    }

    static long bits(double value) {
        return Double.doubleToRawLongBits(value);
    }

    void other(int op, int x, int y, int z, int yz, long vy, long vz, long location, long word) {
        long relative = location + 4L * (yz - ((op & 1) == 1 ? 0x10000 : 0));
        switch (op) {
            case 0x00:
                trap(x, y, z);
                break;
            case 0x01:
                vz = register(z);
                setRegister(x, real(vy) < real(vz) ? -1 : real(vy) > real(vz) ? 1 : 0);
                break;
            case 0x04:
                // FADD, FSUB, FMUL and FDIV use Java doubles, which always round to nearest and
                // record no events, whereas MMIX rounds by the mode in rA and sets its inexact,
                // overflow and other event bits there.
                setRegister(x, bits(real(vy) + real(vz)));
                break;
            case 0x05:
                // FIX ignores the rounding mode in Y, and Math.rint always rounds to nearest even,
                // while MMIX uses Y, or the mode in rA when Y is zero.
                setRegister(x, (long) Math.rint(real(register(z))));
                break;
            case 0x06:
                setRegister(x, bits(real(vy) - real(vz)));
                break;
            case 0x08:
            case 0x09:
                // FLOT ignores the rounding mode in Y in the same way.
                setRegister(x, bits((double) vz));
                break;
            case 0x10:
                setRegister(x, bits(real(vy) * real(vz)));
                break;
            case 0x14:
                setRegister(x, bits(real(vy) / real(vz)));
                break;
            case 0x9e:
            case 0x9f:
                setRegister(x, pc);
                pc = (vy + vz) & -4L;
                break;
            case 0xbe:
            case 0xbf:
                push(x, (vy + vz) & -4L);
                break;
            case 0xf0:
            case 0xf1:
                pc = location + 4L * ((word & 0xffffff) - ((op & 1) == 1 ? 0x1000000 : 0));
                break;
            case 0xf2:
            case 0xf3:
                push(x, relative);
                break;
            case 0xf4:
            case 0xf5:
                setRegister(x, relative);
                break;
            case 0xf6:
            case 0xf7:
                if (x >= 32) {
                    illegal = true;
                } else {
                    special[x] = x == rL ? Math.min(vz, special[rL]) : vz;
                }
                break;
            case 0xf8:
                pop(x, yz);
                break;
            case 0xf9:
                // RESUME here only jumps to rW, while MMIX first runs the instruction held in rX
                // when rX's sign bit is clear.
                pc = special[rW];
                break;
            case 0xfd:
                break;
            case 0xfe:
                if (z >= 32) {
                    illegal = true;
                } else {
                    setRegister(x, special[z]);
                }
                break;
            case 0xff:
                // Only rW, rX, rY and rZ are set; MMIX's TRIP also copies $255 into rB and rJ into
                // $255 before going to location 0.
                special[rW] = pc;
                special[rX] = (1L << 63) | word;
                special[rY] = vy;
                special[rZ] = register(z);
                pc = 0;
                break;
            default:
                illegal = true;
        }
    }

    /** PUSHJ and PUSHGO: $0..$X-1 are kept below the hole $X, which holds X. */
    void push(int x, long target) {
        if (x >= special[rG]) {
            x = (int) special[rL];
        }
        while (special[rL] <= x) {
            ring[(alpha() + (int) special[rL]++) & 255] = 0;
        }
        ring[(alpha() + x) & 255] = x;
        special[rJ] = pc;
        special[rO] += 8L * (x + 1);
        special[rL] -= x + 1;
        pc = target;
    }

    /** POP: $X-1 goes into the caller's hole, with $0..$X-2 after it. */
    void pop(int x, int yz) {
        if (x > special[rL]) {
            x = (int) special[rL] + 1;
        }
        long main = x > 0 ? register(x - 1) : 0;
        int hole = (alpha() - 1) & 255;
        int k = (int) ring[hole] & 255;
        if (x > 0) {
            ring[hole] = main;
        }
        special[rO] -= 8L * (k + 1);
        special[rL] = Math.min(k + x, special[rG]);
        pc = special[rJ] + 4L * yz;
    }

    void trap(int x, int y, int z) {
        if (x == 0 && y == 0) {
            halted = true;
        } else if (x == 0 && y == 7 && (z == 1 || z == 2)) {
            long address = register(255);
            StringBuilder text = new StringBuilder();
            for (long c; (c = load(address++, 1)) != 0;) {
                text.append((char) c);
            }
            if (z == 1) {
                print(text.toString());
            } else {
                out.flush();
                System.err.print(text);
                System.err.flush();
            }
            setRegister(255, text.length());
        } else if (x == 0 && y == 4 && z == 0) {
            long buffer = load(register(255), 8);
            long size = load(register(255) + 8, 8);
            print(lastEndedLine ? "StdIn> " : "\nStdIn> ");
            out.flush();
            String line;
            try {
                line = in.readLine();
            } catch (IOException e) {
                line = null;
            }
            lastEndedLine = true;
            if (line == null) {
                setRegister(255, -1);
                return;
            }
            line += "\n";
            // A line longer than the buffer is cut and the rest is dropped, where MMIX's Fgets
            // leaves the unread characters for the next read.
            int n = (int) Math.min(line.length(), Math.max(size - 1, 0));
            for (int k = 0; k < n; k++) {
                store(buffer + k, 1, line.charAt(k));
            }
            store(buffer + n, 1, 0);
            setRegister(255, n);
        } else {
            // Any other TRAP only sets the privileged flag and execution goes on, where MMIX
            // carries out its other I/O operations, such as Fopen, Fread or Fwrite, and returns
            // their result in $255.
            privileged = true;
        }
    }
}
