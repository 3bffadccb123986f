/*
 * Converts one MMIX instruction, given as eight hex digits, into assembler text. dis cuts the
 * string into opcode, X, Y and Z fields and takes the mnemonic from Ops. It tests the opcode's
 * Flags entry against the *_bit masks to print each operand as a register ($n), a plain number or
 * a relative address (@). A switch then overrides the layout for opcodes whose operands need names
 * or a fixed order. dis keeps no state between calls.
 */
package edu.hm.mmixdebugger.model;

class Disass {

	/**
	 * Mnemonics indexed by the opcode byte, so Ops[op] names the instruction whose first two hex
	 * digits are op; for example, 0x20 gives ADD.
	 */
	private static final String[] Ops = { "TRAP", "FCMP", "FUN", "FEQL",
			"FADD", "FIX", "FSUB", "FIXU", "FLOT", "FLOTI", "FLOTU", "FLOTUI",
			"SFLOT", "SFLOTI", "SFLOTU", "SFLOTUI", "FMUL", "FCMPE", "FUNE",
			"FEQLE", "FDIV", "FSQRT", "FREM", "FINT", "MUL", "MULI", "MULU",
			"MULUI", "DIV", "DIVI", "DIVU", "DIVUI", "ADD", "ADDI", "ADDU",
			"ADDUI", "SUB", "SUBI", "SUBU", "SUBUI", "2ADDU", "2ADDUI",
			"4ADDU", "4ADDUI", "8ADDU", "8ADDUI", "16ADDU", "16ADDUI", "CMP",
			"CMPI", "CMPU", "CMPUI", "NEG", "NEGI", "NEGU", "NEGUI", "SL",
			"SLI", "SLU", "SLUI", "SR", "SRI", "SRU", "SRUI", "BN", "BNB",
			"BZ", "BZB", "BP", "BPB", "BOD", "BODB", "BNN", "BNNB", "BNZ",
			"BNZB", "BNP", "BNPB", "BEV", "BEVB", "PBN", "PBNB", "PBZ", "PBZB",
			"PBP", "PBPB", "PBOD", "PBODB", "PBNN", "PBNNB", "PBNZ", "PBNZB",
			"PBNP", "PBNPB", "PBEV", "PBEVB", "CSN", "CSNI", "CSZ", "CSZI",
			"CSP", "CSPI", "CSOD", "CSODI", "CSNN", "CSNNI", "CSNZ", "CSNZI",
			"CSNP", "CSNPI", "CSEV", "CSEVI", "ZSN", "ZSNI", "ZSZ", "ZSZI",
			"ZSP", "ZSPI", "ZSOD", "ZSODI", "ZSNN", "ZSNNI", "ZSNZ", "ZSNZI",
			"ZSNP", "ZSNPI", "ZSEV", "ZSEVI", "LDB", "LDBI", "LDBU", "LDBUI",
			"LDW", "LDWI", "LDWU", "LDWUI", "LDT", "LDTI", "LDTU", "LDTUI",
			"LDO", "LDOI", "LDOU", "LDOUI", "LDSF", "LDSFI", "LDHT", "LDHTI",
			"CSWAP", "CSWAPI", "LDUNC", "LDUNCI", "LDVTS", "LDVTSI", "PRELD",
			"PRELDI", "PREGO", "PREGOI", "GO", "GOI", "STB", "STBI", "STBU",
			"STBUI", "STW", "STWI", "STWU", "STWUI", "STT", "STTI", "STTU",
			"STTUI", "STO", "STOI", "STOU", "STOUI", "STSF", "STSFI", "STHT",
			"STHTI", "STCO", "STCOI", "STUNC", "STUNCI", "SYNCD", "SYNCDI",
			"PREST", "PRESTI", "SYNCID", "SYNCIDI", "PUSHGO", "PUSHGOI", "OR",
			"ORI", "ORN", "ORNI", "NOR", "NORI", "XOR", "XORI", "AND", "ANDI",
			"ANDN", "ANDNI", "NAND", "NANDI", "NXOR", "NXORI", "BDIF", "BDIFI",
			"WDIF", "WDIFI", "TDIF", "TDIFI", "ODIF", "ODIFI", "MUX", "MUXI",
			"SADD", "SADDI", "MOR", "MORI", "MXOR", "MXORI", "SETH", "SETMH",
			"SETML", "SETL", "INCH", "INCMH", "INCML", "INCL", "ORH", "ORMH",
			"ORML", "ORL", "ANDNH", "ANDNMH", "ANDNML", "ANDNL", "JMP", "JMPB",
			"PUSHJ", "PUSHJB", "GETA", "GETAB", "PUT", "PUTI", "POP", "RESUME",
			"SAVE", "UNSAVE", "SYNC", "SWYM", "GET", "TRIP" };

	/**
	 * Operand-layout flags indexed by the opcode byte; dis reads each entry only through the *_bit
	 * masks below. Indices 249 and 253 are never assigned and stay 0, so for those opcodes X
	 * prints as a plain number and Y and Z are left out unless the switch handles the opcode.
	 */
	private static final int[] Flags = new int[256];

	static {
		Flags[0] = 10;
		Flags[1] = 42;
		Flags[2] = 42;
		Flags[3] = 42;
		Flags[4] = 42;
		Flags[5] = 38;
		Flags[6] = 42;
		Flags[7] = 38;
		Flags[8] = 38;
		Flags[9] = 37;
		Flags[10] = 38;
		Flags[11] = 37;
		Flags[12] = 38;
		Flags[13] = 37;
		Flags[14] = 38;
		Flags[15] = 37;
		Flags[16] = 42;
		Flags[17] = 42;
		Flags[18] = 42;

		Flags[19] = 42;
		Flags[20] = 42;
		Flags[21] = 38;
		Flags[22] = 42;
		Flags[23] = 38;

		Flags[24] = 42;
		Flags[25] = 41;
		Flags[26] = 42;
		Flags[27] = 41;
		Flags[28] = 42;
		Flags[29] = 41;
		Flags[30] = 42;
		Flags[31] = 41;
		Flags[32] = 42;
		Flags[33] = 41;
		Flags[34] = 42;
		Flags[35] = 41;
		Flags[36] = 42;
		Flags[37] = 41;
		Flags[38] = 42;
		Flags[39] = 41;
	
		Flags[40] = 42;
		Flags[41] = 41;
		Flags[42] = 42;
		Flags[43] = 41;
		
		Flags[44] = 42;
		Flags[45] = 41;
		Flags[46] = 42;
		Flags[47] = 41;
		Flags[48] = 42;
		Flags[49] = 41;
		Flags[50] = 42;
		Flags[51] = 41;
		Flags[52] = 38;
		Flags[53] = 37;
		Flags[54] = 38;
		Flags[55] = 37;
		Flags[56] = 42;
		Flags[57] = 41;
		Flags[58] = 42;
		Flags[59] = 41;
		Flags[60] = 42;
		Flags[61] = 41;
		Flags[62] = 42;
		Flags[63] = 41;

		Flags[64] = 80;
		Flags[65] = 80;
		Flags[66] = 80;
		Flags[67] = 80;
		Flags[68] = 80;
		Flags[69] = 80;
		Flags[70] = 80;
		Flags[71] = 80;
		Flags[72] = 80;
		Flags[73] = 80;
		Flags[74] = 80;
		Flags[75] = 80;
		Flags[76] = 80;
		Flags[77] = 80;
		Flags[78] = 80;
		Flags[79] = 80;
		
		Flags[80] = 80;
		Flags[81] = 80;
		Flags[82] = 80;
		Flags[83] = 80;
		Flags[84] = 80;
		Flags[85] = 80;
		Flags[86] = 80;
		Flags[87] = 80;
		Flags[88] = 80;
		Flags[89] = 80;
		Flags[90] = 80;
		Flags[91] = 80;
		Flags[92] = 80;
		Flags[93] = 80;
		Flags[94] = 80;
		Flags[95] = 80;

		Flags[96] = 58;
		Flags[97] = 57;
		Flags[98] = 58;
		Flags[99] = 57;
		Flags[100] = 58;
		Flags[101] = 57;
		Flags[102] = 58;
		Flags[103] = 57;

		Flags[104] = 58;
		Flags[105] = 57;
		Flags[106] = 58;
		Flags[107] = 57;
		Flags[108] = 58;
		Flags[109] = 57;
		Flags[110] = 58;
		Flags[111] = 57;
		Flags[112] = 42;
		Flags[113] = 41;
		Flags[114] = 42;
		Flags[115] = 41;
		Flags[116] = 42;
		Flags[117] = 41;
		Flags[118] = 42;
		Flags[119] = 41;
		Flags[120] = 42;
		Flags[121] = 41;
		Flags[122] = 42;
		Flags[123] = 41;
		Flags[124] = 42;
		Flags[125] = 41;
		Flags[126] = 42;
		Flags[127] = 41;
		Flags[128] = 42;
		Flags[129] = 41;
		Flags[130] = 42;
		Flags[131] = 41;
		Flags[132] = 42;
		Flags[133] = 41;
		Flags[134] = 42;
		Flags[135] = 41;
		Flags[136] = 42;
		Flags[137] = 41;
		Flags[138] = 42;
		Flags[139] = 41;
		Flags[140] = 42;
		Flags[141] = 41;
		Flags[142] = 42;
		Flags[143] = 41;
		Flags[144] = 42;
		Flags[145] = 41;
		Flags[146] = 42;
		Flags[147] = 41;
		Flags[148] = 58;
		Flags[149] = 57;
		Flags[150] = 42;
		Flags[151] = 41;
		Flags[152] = 42;
		Flags[153] = 41;
		Flags[154] = 10;
		Flags[155] = 9;
		Flags[156] = 10;
		Flags[157] = 9;
		Flags[158] = 42;
		Flags[159] = 41;
		Flags[160] = 26;
		Flags[161] = 25;
		Flags[162] = 26;
		Flags[163] = 25;
		Flags[164] = 26;
		Flags[165] = 25;
		Flags[166] = 26;
		Flags[167] = 25;
		Flags[168] = 26;
		Flags[169] = 25;
		Flags[170] = 26;
		Flags[171] = 25;
		Flags[172] = 26;
		Flags[173] = 25;
		Flags[174] = 26;
		Flags[175] = 25;
		Flags[176] = 26;
		Flags[177] = 25;
		Flags[178] = 26;
		Flags[179] = 25;
		Flags[180] = 10;
		Flags[181] = 9;
		Flags[182] = 26;
		Flags[183] = 25;
		Flags[184] = 10;
		Flags[185] = 9;
		Flags[186] = 10;
		Flags[187] = 9;
		Flags[188] = 10;
		Flags[189] = 9;
		Flags[190] = 138;
		Flags[191] = 137;
		Flags[192] = 42;
		Flags[193] = 41;
		Flags[194] = 42;
		Flags[195] = 41;
		Flags[196] = 42;
		Flags[197] = 41;
		Flags[198] = 42;
		Flags[199] = 41;
		Flags[200] = 42;
		Flags[201] = 41;
		Flags[202] = 42;
		Flags[203] = 41;
		Flags[204] = 42;
		Flags[205] = 41;
		Flags[206] = 42;
		Flags[207] = 41;
 		Flags[208] = 42;
		Flags[209] = 41;
		Flags[210] = 42;
		Flags[211] = 41;
		Flags[212] = 42;
		Flags[213] = 41;
		Flags[214] = 42;
		Flags[215] = 41;
		Flags[216] = 42;
		Flags[217] = 41;
		Flags[218] = 42;
		Flags[219] = 41;
		Flags[220] = 42;
		Flags[221] = 41;
		Flags[222] = 42;
		Flags[223] = 41;
		Flags[224] = 32;
		Flags[225] = 32;
		Flags[226] = 32;
		Flags[227] = 32;
		Flags[228] = 48;
		Flags[229] = 48;
		Flags[230] = 48;
		Flags[231] = 48;
		Flags[232] = 48;
		Flags[233] = 48;
		Flags[234] = 48;
		Flags[235] = 48;
		Flags[236] = 48;
		Flags[237] = 48;
		Flags[238] = 48;
		Flags[239] = 48;
		Flags[240] = 64;
		Flags[241] = 64;
		Flags[242] = 192;
		Flags[243] = 192;
		Flags[244] = 96;
		Flags[245] = 96;
		Flags[246] = 2;
		Flags[247] = 1;
		Flags[248] = 128;
		Flags[250] = 32;
		Flags[251] = 130;
		Flags[252] = 1;
		Flags[254] = 32;
		Flags[255] = 10;
	}

	/**
	 * Special-register names. The PUT and GET cases index this array directly with X or YZ, so
	 * those values are assumed to be below 32, its length.
	 */
	public static final String[] special = { "rB", "rD", "rE", "rH", "rJ",
			"rM", "rR", "rBB", "rC", "rN", "rO", "rS", "rI", "rT", "rTT", "rK",
			"rQ", "rU", "rV", "rG", "rL", "rA", "rF", "rP", "rW", "rX", "rY",
			"rZ", "rWW", "rXX", "rYY", "rZZ" };

	public static final int[] srn = { 21, 0, 8, 1, 2, 22, 19, 3, 12, 4, 15, 20,
			5, 9, 10, 23, 16, 6, 11, 13, 17, 18, 24, 25, 26, 27, 7, 14, 28,
			29, 30, 31 };

	private static final String[] IOModes = { "TextRead", "TextWrite",
			"BinaryRead", "BinaryWrite", "BinaryReadWrite" };

	/**
	 * The TRAP case picks the call name from Actions by Y and the handle name from Files by Z.
	 */
	private static final String[] Actions = { "Halt", "Fopen", "Fclose",
			"Fread", "Fgets", "Fgetws", "Fwrite", "Fputs", "Fputws", "Fseek",
			"Ftell" };

	private static final String[] Files = { "StdIn", "StdOut", "StdErr" };

	/**
	 * Masks tested against Flags[op] in dis; one entry can combine several of them.
	 */
	public static int Z_is_immediate_bit = 1;

	public static int Z_is_source_bit = 2;

	public static int Y_is_immediate_bit = 4;

	public static int Y_is_source_bit = 8;

	public static int X_is_source_bit = 16;

	public static int X_is_dest_bit = 32;

	public static int rel_addr_bit = 64;

	public static int push_pop_bit = 128;

	static String dis(String opcode) {
		String x = null;
		String y = null;
		String z = null;
		
		// Splits the eight-digit string into fields: for example, "20010203" gives op 0x20, X 1, Y
		// 2, Z 3 and YZ 0x0203 = 515. A shorter string makes substring throw, and non-hex digits
		// make parseInt throw.
		int xRoh = Integer.parseInt(opcode.substring(2, 4), 16);
		int yRoh = Integer.parseInt(opcode.substring(4, 6), 16);
		int zRoh = Integer.parseInt(opcode.substring(6, 8), 16);
		int yzRoh = Integer.parseInt(opcode.substring(4, 8), 16);

		int op = Integer.parseInt(opcode.substring(0, 2), 16);

		/* G/L Register und Registerwerte */

		if ((Flags[op] & X_is_dest_bit) > 0 || (Flags[op] & X_is_source_bit) > 0) {
			x = ("$" + xRoh);
		} else {
			// Only when rel_addr_bit is the sole flag do X, Y and Z together form a 24-bit word
			// offset. Even opcodes count forward, odd ones count backward by subtracting
			// 0x1000000, and the result is scaled by 4 bytes. For example, an odd opcode with
			// 0xFFFFFE gives 4*(16777214-16777216) = -8, shown as @-8; an even opcode with
			// 0x000003 gives @+12.
			if ((Flags[op] & rel_addr_bit) > 0 && (Flags[op] & ~rel_addr_bit) == 0)
				x = ("@" + (op % 2 == 0 ? "+" : "") + (4 * (Integer
						.parseInt(opcode.substring(2, 8), 16) - (op % 2 == 0 ? 0x0
						: 0x1000000))));
			else
				x = ((xRoh + ""));
		}
		/* Konstanten/Register und S-Register */

		if ((((Flags[op] & rel_addr_bit) > 0) && (Flags[op] & (X_is_source_bit | X_is_dest_bit)) > 0)
				|| (((Flags[op] & rel_addr_bit) > 0) && (Flags[op] & push_pop_bit) > 0)) {
			// YZ is a signed 16-bit word offset when the relative bit comes with an X bit or
			// push_pop_bit. The short cast sign-extends it, so YZ 0xFFFE becomes -2 and prints @-8
			// for an odd opcode, while an even opcode with YZ 5 prints @+20.
			short saddr = (short)yzRoh;

			y = ("@" + (op % 2 == 0 ? "+" : "") + (4*(saddr)));
		} else if ((Flags[op] & (X_is_source_bit | X_is_dest_bit)) == (X_is_source_bit | X_is_dest_bit)) {
				// With both X bits set, YZ prints as one unsigned decimal. Otherwise Y is a
				// register only if Y_is_source_bit is set, and it stays null, which the default
				// case leaves out, when no branch applies.
				y = Integer.toString(yzRoh);
		} else if ((Flags[op] & Y_is_source_bit) > 0) {
				y = ("$" + yRoh);
		}

		// The immediate test runs first, so it wins when both Z bits are set; with neither bit
		// set, Z stays null.
		if ((Flags[op] & Z_is_immediate_bit) > 0) {
			z = (zRoh + "");
		} else if ((Flags[op] & Z_is_source_bit) > 0) {
			z = ("$" + zRoh);
		}
		
		/* Opcodes */
		
		String Befehl = Ops[op];
		
		// Pads the mnemonic with spaces to eight characters so the operands line up; for example,
		// ADD gets five spaces and SFLOTUI gets one.
		for(int i = Befehl.length();i <= 7;i++)
			Befehl += " ";
		
		/* Spezielle Befehle */
		switch (op) {
		// These cases return fixed layouts that ignore some of the strings derived from the flags;
		// 0xf9 (RESUME) shows only X as a number.
		case 0xf9: 
			return Befehl + xRoh;
		// 0xf8 (POP) shows X and Y as plain numbers.
		case 0xf8:
			return Befehl + xRoh + "," + yRoh;
		// 0xf6 (PUT) names the special register by X and keeps Z as derived from the flags.
		case 0xf6: 
			return Befehl + special[xRoh] + "," + z;
		// 0xfe (GET) names the special register by the whole YZ field.
		case 0xfe:
					return Befehl + x + "," + special[yzRoh];
		// SETH through SETL show the 16-bit YZ as an unsigned decimal after X.
		case 0xe0:
		case 0xe1:
		case 0xe2:
		case 0xe3:
					return Befehl + x + "," + yzRoh;
		case 0x00: 
			// An index past Actions or Files throws ArrayIndexOutOfBoundsException, which is
			// caught so the three raw fields print instead; for example, Y 1 with Z 5 falls back
			// because Files has three entries. When Y is 0, the third operand prints as 0 whatever
			// Z is.
			try {
				return Befehl + xRoh + "," + Actions[yRoh] + "," + ((yRoh == 0) ? "0" : Files[zRoh]);			
			} catch (Exception e) {
				return Befehl + xRoh + "," + yRoh + "," + zRoh;
			}
		// PUSHJ and PUSHJB always print X as a register, followed by the relative Y.
		case 0xf2:
		case 0xf3:
			return Befehl + "$" + xRoh + "," + y;
		case 0x34:
		case 0x35:
		case 0x36:
		case 0x37:
			// NEG and NEGU show their immediate Y between $X and Z.
			return Befehl + x + "," + yRoh + "," + z;
		// 0xff (TRIP) prints X and Z as numbers around whatever Y was derived.
		case 0xff: return Befehl + xRoh + "," + y + "," + zRoh;
		// Every other opcode joins X with Y and Z, separated by commas, leaving out whichever is
		// null.
		default: return Befehl + x + (y != null ? ","+y : "") + (z != null ? ","+z : "");
		}
	}
}
