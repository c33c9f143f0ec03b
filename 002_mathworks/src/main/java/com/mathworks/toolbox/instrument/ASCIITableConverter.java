package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;

/**
 * ASCIITableConverter turns the terminator and end-of-string values given from the engine ('LF',
 * 'CR', a single character or an ASCII code) into character codes.
 */
public final class ASCIITableConverter {

	private static final int CR = 13;
	private static final int LF = 10;
	/**
	 * The two-character terminators, as Serial numbers them.
	 */
	private static final int CRLF = 256;
	private static final int LFCR = 257;
	/**
	 * An empty terminator: reads end only on size, buffer size or timeout.
	 */
	private static final int NONE = -1;

	private ASCIITableConverter() {
	}

	/**
	 * Returns the read terminator and the write terminator. A cell of two values gives them
	 * separately; a single value, or a cell of one, gives both. Codes run from 0 to 127.
	 * 'CR/LF' and 'LF/CR' are accepted only when twoCharTerminators is true.
	 */
	public static int[] convertTerminatorObjectToInt(MLArrayRef terminator, boolean twoCharTerminators) throws IniException {
		String error = "Terminator must be set to an ASCII value from 0 to 127, a single character, " +
			(twoCharTerminators ? "'CR', 'LF', 'CR/LF' or 'LF/CR'." : "'CR' or 'LF'.");
		Object value = terminator.getData();
		if (terminator.getType() == MLArrayRef.mxCELL_CLASS) {
			Object[] cell = (Object[])value;
			if (cell.length == 1) {
				int code = toCode(cell[0], 127, twoCharTerminators, error);
				return new int[] {code, code};
			}
			if (cell.length == 2)
				return new int[] {toCode(cell[0], 127, twoCharTerminators, error),
								  toCode(cell[1], 127, twoCharTerminators, error)};
			throw new IniException(error);
		}
		int code = toCode(value, 127, twoCharTerminators, error);
		return new int[] {code, code};
	}

	/**
	 * Returns the end-of-string character code, from 0 to 255.
	 */
	public static int convertEOSObjectToInt(Object eosCharCode) throws IniException {
		String error = "EOSCharCode must be set to an ASCII value from 0 to 255, a single character, 'CR' or 'LF'.";
		int code = toCode(eosCharCode, 255, false, error);
		if (code == NONE)
			throw new IniException(error);
		return code;
	}

	private static int toCode(Object value, int max, boolean twoChar, String error) throws IniException {
		if (value instanceof double[]) {
			double[] d = (double[])value;
			if (d.length == 0)
				return NONE;
			if (d.length != 1)
				throw new IniException(error);
			value = new Double(d[0]);
		}
		if (value instanceof Number) {
			double d = ((Number)value).doubleValue();
			if (d != Math.floor(d) || d < 0 || d > max)
				throw new IniException(error);
			return (int)d;
		}
		if (value instanceof Character)
			value = value.toString();
		if (value == null || value.equals(""))
			return NONE;
		if (value instanceof String) {
			String s = (String)value;
			if (s.equalsIgnoreCase("LF"))
				return LF;
			if (s.equalsIgnoreCase("CR"))
				return CR;
			if (twoChar && s.equalsIgnoreCase("CR/LF"))
				return CRLF;
			if (twoChar && s.equalsIgnoreCase("LF/CR"))
				return LFCR;
			if (s.length() == 1 && s.charAt(0) <= max)
				return s.charAt(0);
		}
		throw new IniException(error);
	}
}
