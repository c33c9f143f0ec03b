package com.mathworks.mwt.text;

import com.mathworks.util.ObjBuffer;
import com.mathworks.util.QEUnitTest;
import com.mathworks.util.Range;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Specifies how styles are assigned to character runs.
 * <p>
 * Each MWTextModel has its own StyleMgr.  As characters are inserted or
 * deleted in a text model, the model notifies its StyleMgr as described
 * in the MWTextAdapter.  The StyleMgr adjusts its internal character runs
 * accordingly.
 *
 * @see MWStyle
 * @see MWTextModel
 */
class StyleMgr extends MWTextAdapter {

	// other objects
	private MWTextModel fText;				// our client

	// style stuff
	private Hashtable fSharedStyles = new Hashtable();
	private MWStyle fDefaultStyle = new MWStyle(true);

	// data stuff
	private ObjBuffer fRuns;				// data structure: runs of text

	// small speed optimization - recently matched pos->run[] lookup.
	private int fRunCache;

	//
	// Constructors, setup
	//

	public StyleMgr(MWTextModel client) {
		fText = client;
		clear();
	}

    private ObjBuffer getRuns() {
        return fRuns;
    }

	/**
	 * Runs are kept sorted by start. Run 0 starts at -1 and the last run starts at the text
	 * length, and both hold fDefaultStyle itself. Interior runs start inside the text, are at
	 * least one character long, and never have an equal style next to each other. check() tests
	 * exactly these rules. Because run 0 starts at -1, every position of 0 or more has a
	 * containing run, and any run starting at 0 or later has a predecessor.
	 */
	private void clear() {
		// Emptying the table first makes getSharedStyle() below return fDefaultStyle itself, which
		// check() compares by identity.
		fSharedStyles.clear();
		fDefaultStyle.setAutoColor(true);
		fDefaultStyle.setColor(null);

		fRuns = new ObjBuffer(2, 512);
		fRuns.setGrowthMode(4);
		// Empty text: the start run at -1 and the end run at 0.
		fRuns.insertSpace(0, 2);
		fRuns.setAt(0, new RunRec(-1, getSharedStyle(fDefaultStyle)));
		fRuns.setAt(1, new RunRec(0, getSharedStyle(fDefaultStyle)));
	}

	public void setGrowthFactor(int percentIncreasePerGrow) {
		fRuns.setGrowthFactor(percentIncreasePerGrow);
	}

	//
	// Peek
	//

	public int numRuns() { return fRuns.length(); }

	public int getRunStart(int runIdx) {
		return getRunRecAt(runIdx).pos;
	}

    public MWStyle getDefaultStyle() {
        return fDefaultStyle;
    }

	public MWStyle getStyleAt(int pos) {

			// extra-wordy so I can set a breakpoint here
		RunRec runRec = getRunRecAt(runIndexFromPos(pos));
		return runRec.style;
	}

	/**
	 * The run ends where run runIdx+1 starts, so runIdx must be below numRuns()-1; the end run has
	 * no successor.
	 */
	public MWTextModel.StyleRun getStyleRunAt(int runIdx, MWTextModel.StyleRun retVal) {
		RunRec runRec = getRunRecAt(runIdx);

		((Range) retVal).setStart(runRec.pos);
		retVal.setStyle(runRec.style);
		((Range) retVal).setEnd(getRunStart(runIdx+1));
		return retVal;
	}

	/**
	 * Returns the index of the last run whose start is at or below textPos. Example: starts -1, 0,
	 * 4, 7 (text length 7) give pos 4 -> 2, pos 5 -> 2, pos 9 -> 3. Positions below -1 come back
	 * as 0.
	 */
	public int runIndexFromPos(final int textPos) {

		// reuse the last matched run if the position still falls inside it
		if (fRunCache < numRuns()
		&& textPos >= getRunStart(fRunCache)
		&& (fRunCache == numRuns()-1 || textPos < getRunStart(fRunCache + 1))) {
			// The cache is checked against the current starts each time, so a value left stale by
			// an edit only costs the search below.
			return fRunCache;
		}

		// binary search for the run containing textPos
		int min = 0, max = numRuns(), mid = -1;

		while (min < max) {
			mid = (min + max) / 2;
			if (textPos < getRunStart(mid)) {
				max = mid;
			} else if (mid == numRuns() - 1 || textPos < getRunStart(mid + 1)) {
				break;
			} else {
				min = mid + 1;
			}
		}

		fRunCache = mid;

		return mid;
	}

	/**
	 * Changes the MWStyle attributes used to render the given interval in
	 * the MWTextModel containing this StyleMgr.
	 */
	public void setStyle(int pos1, int pos2, MWStyle style) {

		// make sure pos1 is the smaller
		if (pos1 > pos2) {
			int tmp = pos1; pos1 = pos2; pos2 = tmp;
		}

		// If pos2 is on a boundary this gives the run that starts at pos2, so endRun is the run
		// holding the first character after the range.
		int startIndex = runIndexFromPos(pos1);
		int endIndex = runIndexFromPos(pos2);

		RunRec startRun = getRunRecAt(startIndex);
		RunRec endRun = getRunRecAt(endIndex);

		if (startIndex == endIndex) {
			// both ends lie in one run; an empty range or a style the run
			// already has changes nothing
			if (pos1 != pos2 && ! style.equals(startRun.style)) {
				if (pos1 > startRun.pos) {
					// three-run split.  style differs from the run it lands in
					fRuns.insertSpace(startIndex + 1, 2);
					fRuns.setAt(startIndex + 1, new RunRec(pos1, getSharedStyle(style)));
					fRuns.setAt(startIndex + 2, new RunRec(pos2, startRun.style));
					return;
				}
				// the range starts the run: extend the previous run if its
				// style matches, else put a new run in front
				if (style.equals(getRunRecAt(startIndex - 1).style)) {
					// startRun keeps its style but now begins after the range.
					startRun.pos = pos2;
					return;
				}
				fRuns.insert(startIndex, new RunRec(pos1, getSharedStyle(style)));
				startRun.pos = pos2;
				return;
			}
		} else {
			// the runs between startMerge and endMerge get clobbered, so
			// it does not matter whether their styles match.
			int startMerge = startIndex + 1, endMerge = endIndex;

			// If style equals startRun's, nothing is inserted: startRun itself covers the range
			// once the runs in between are dropped.
			if (pos1 > startRun.pos) {
				// start splitting the run just to the left of pos1
				if (! style.equals(startRun.style)) {
					fRuns.insert(startIndex + 1, new RunRec(pos1, getSharedStyle(style)));
					// The insert shifts every later index by one.
					++startMerge; ++endMerge;
					++endIndex;
				}
			} else {
				// if the styles match, we just extend that run, else we have to alter
				// the start run.  Either way, no split occurred.
				if (style.equals(getRunRecAt(startIndex - 1).style)) {
					// startRun is dropped too, so the previous run reaches across the range.
					--startMerge;
				} else {
					startRun.style = getSharedStyle(style);
				}
			}
			if (style.equals(endRun.style)) {
				// if endRun is not last, match it up with the next (non-)styled run
				if (endIndex < (numRuns() - 1)) {
					// endRun is swallowed by the restyled range.
					++endMerge;
				}
			} else {
				// no merging is done with endRun's neighbor;
				// instead we shorten endRun to match the pos2 we're given.
				if (pos2 > endRun.pos) {
					endRun.pos = pos2;
				}
			}
			if (startMerge < endMerge) {
				fRuns.delete(startMerge, endMerge);
			}
		}
	}

	/**
	 * The first style seen that equals a given one becomes the shared instance. The caller's
	 * object itself is stored, not a copy, so changing it later changes every run that holds it.
	 */
	private MWStyle getSharedStyle(MWStyle style) {
		MWStyle retVal = (MWStyle)fSharedStyles.get(style);
		if (retVal == null) {
			fSharedStyles.put(style, style);
			retVal = style;
		}
		return retVal;
	}

	public void textInserted(MWTextEvent e) {
		// Runs starting at or after minPos move right, so text inserted exactly on a boundary
		// takes the style of the run before it; at position 0 that is the start run's default.
		bumpRuns(e.getMinPos(), e.getLength());
	}
	public void textDeleted(MWTextEvent e) {
		// deleteRuns works on positions from before the deletion, so it has to run before bumpRuns
		// moves them.
		deleteRuns(e.getMinPos(), e.getMaxPos());
		bumpRuns(e.getMinPos(), -e.getLength());
	}

	/**
	 *
	 *  Add length to the start positions of runs starting at or after pos.
	 *
	 */
	private void bumpRuns(int pos, int length) {
		if (length == 0) return;

		int runIdx = runIndexFromPos(pos);
		RunRec nextRun;

		// examine the run from the given position...
		nextRun = getRunRecAt(runIdx);

		// ...and skip it if it starts before pos
		if (nextRun.pos < pos) {
			// The run holding pos but starting before it only grows or shrinks. The start run at
			// -1 always lands here, so it is never moved.
			++runIdx;
		}

		// update all runs after the current insertion point
		for (int i = runIdx, len = numRuns(); i < len; ++i) {

			// adjust the run's pos by the length of the inserted text
			nextRun = getRunRecAt(i);
			// For a deletion, runs that started inside the removed span clamp to pos. Example:
			// deleting [3,7) moves a run at 9 to 5 and sets a run at 5 to 3, not 1. Inserts have
			// length > 0, so the clamp never acts for them.
			nextRun.pos = Math.max(pos, nextRun.pos + length);
		}
	}

	/**
	 *
	 * Reestablish consistency in the run structure by merging the runs
	 * proximal to and bounded by pos1 and pos2; we assume that the caller
	 * has changed the text model between pos1 and pos2 as necessary to
	 * establish this state.
	 *
	 */
	private void deleteRuns(int pos1, int pos2) {

		// bug defense
		if (pos1 >= pos2) return;

		// find runs at both positions
		int startIndex = runIndexFromPos(pos1);
		// When both ends fall in one run nothing changes here; bumpRuns just shortens that run.
		int endIndex = runIndexFromPos(pos2);

		// we have to do something
		if (startIndex < endIndex) {
			// these numbers define the range of runs removed by the delete
			int startMerge = startIndex + 1;
			int endMerge = endIndex;

			RunRec startRun = getRunRecAt(startIndex);
			RunRec endRun = getRunRecAt(endIndex);
			// endRun starts at or before pos2, so after bumpRuns it starts at pos1. If startRun
			// also starts at pos1 it would be left empty, so it goes, and the run before it
			// becomes endRun's new neighbour.
			if (pos1 == startRun.pos) {
				// style changes precisely under splice point: i.e., *no*
				// characters survive before pos1.
				--startMerge;
				startRun = getRunRecAt(startIndex-1);
			}

			// Equal styles would abut after the delete, so endRun goes too and the earlier run
			// takes its characters; the end run itself is kept.
			if (startRun.style.equals(endRun.style)) {
				// matching styles meet across the deletion: drop endRun too
				if (endIndex < (numRuns() - 1)) {
					++endMerge;
				}
			}

			if (startMerge < endMerge) {
				fRuns.delete(startMerge, endMerge);
			}
		}
	}

	//
	// Internals
	//

	/**
	 * This class contains positional information plus style info for a run
	 * of characters.  The first character is at position RunRec.pos, and
	 * its style is given by RunRec.style.  The last character
	 * of the run is the char immediately prior to the first character of
	 * the next run.
	 */
	private static class RunRec {
		public int pos;			// start marker - position of first char of run
		public MWStyle style;	// color & size & paint-style of run

		public RunRec() { }

		public RunRec(int pos, MWStyle style) {
			this.pos = pos; this.style = style;
		}

		public String toString() {
			return "<RunRec " + pos + "/" + style + ">";
		}
	}

	private RunRec getRunRecAt(int runIdx) {
		return (RunRec)fRuns.getAt(runIdx);
	}

	//
	// Consistency check
	//

	public void check() {
		// Reports the first broken rule on standard output, with the run list and a stack trace,
		// instead of throwing; the caller gets no result back.
		int len = numRuns();
		int textLen = fText.length();
		try {
			if (len < 2) throw new IllegalStateException("missing start or end run.");

			RunRec lastRun = getRunRecAt(0);
			// Identity, not equals: both end runs must hold fDefaultStyle itself.
			if (lastRun.pos != -1 || lastRun.style != fDefaultStyle) {
				throw new IllegalStateException("start run is invalid.");
			}
			for (int i = 1; i < len - 1; ++i) {
				RunRec thisRun = getRunRecAt(i);
				if (thisRun.pos >= textLen) {
					throw new IllegalStateException("run starts at or after EOF.  Run " + i + "(" + thisRun + "), length=" + textLen);
				}
				if (thisRun.pos <= lastRun.pos) {
					throw new IllegalStateException("run length less than one.  Run " + (i - 1) + "(" + lastRun + ")  Run " + i + "(" + thisRun + ")");
				}
				if (thisRun.style == null) {
					throw new IllegalStateException("null style.  Run " + i + "(" + thisRun + ")");
				}
				// Run 1 is compared with the start run as well, so it may not carry a style equal
				// to the default; leading default text belongs to the start run.
				if (thisRun.style.equals(lastRun.style)) {
					throw new IllegalStateException("matching styles abut.  Run " + (i - 1) + "(" + lastRun + ")  Run " + i + "(" + thisRun + ")");
				}
				lastRun = thisRun;
			}

			lastRun = getRunRecAt(len - 1);
			if (lastRun.pos != textLen || lastRun.style != fDefaultStyle) {
				throw new IllegalStateException("end run is invalid.");
			}
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
			System.out.println(this.toString());
			e.printStackTrace();
		}
	}

	public String toString() {
		String s = "";

		for (int i = 0, len = numRuns(); i < len; ++i) {
			s += getRunRecAt(i).toString() + "\n";
		}
		return s;
	}

	/**
	 *
	 * StyleMgr specific test.
	 *
	 */
	static class UnitTest extends QEUnitTest {

		private static MWTextModel fText;
		private static StyleMgr fStyleMgr;

		private static MWStyle r = new MWStyle(Color.red);
		private static MWStyle g = new MWStyle(Color.green);
		private static MWStyle b = new MWStyle(Color.blue);
		private static MWStyle x = new MWStyle(); // removal marker only -- not an actual style
		private static MWStyle i = new MWStyle(); // insert marker only

		public static boolean checkin() {
			fText = new MWTextModel();
			fStyleMgr = fText.getStyleMgr();
			boolean rval = true;

			//
			// Style test
			//

			//
			// Test data contains triples: the operation to apply, the initial
			// runs, then the runs expected afterwards.
			//

			if ((styleTests.length % 3) != 0) {
				throw new IllegalStateException("Tests formatted incorrectly (must be multiple of 3 strings per test).");
			} else {
				boolean ok;
				// Every triple is run even after a failure; the result is true only if all passed.
				for (int k = 0, testCount = styleTests.length/3; k < testCount; ++k) {
					if (! (ok = runStyleTest(styleTests[k*3], styleTests[k*3+1], styleTests[k*3+2]))) {
						System.out.println("   Test " + k + " failed");
						System.out.println("        " + styleTests[k*3]);
						System.out.println("      + " + styleTests[k*3+1]);
						System.out.println("      = " + styleTests[k*3+2]);
						System.out.println();
					}
					rval = rval && ok;
				}
			}

			return rval;
	    }

		/**
		 * The text is digits up to strLen's length, so strLen may be at most 40 characters and an
		 * insert at most 26. From markup's first run [pos, e), x deletes, i inserts e-pos letters,
		 * and any other letter sets that style.
		 */
		private static boolean runStyleTest(String markup, String strLen, String expRuns) {
			try {
				fText.setText("");
				fStyleMgr.clear();

				// Inserting at 0 shifts the end run, which clear() left at 0, out to the text
				// length.
				fText.insert(0, "0123456789012345678901234567890123456789".substring(0, strLen.length()));
				// fillInRuns writes straight into the buffer, bypassing setStyle, so the starting
				// run strings must obey the run rules themselves.
				fillInRuns(strLen);

				RunRec tmpRun = new RunRec();
				int e = decodeNextRun(markup, 0, tmpRun);
				if (tmpRun.style == x) {					// delete
					fText.delete(tmpRun.pos, e);
				} else if (tmpRun.style == i) {				// insert
					fText.insert(tmpRun.pos, "abcdefghijklmnopqrstuvwxyz".substring(0, e - tmpRun.pos));
	    		} else {									// style
					fText.setStyle(tmpRun.pos, e, tmpRun.style);
				}

				compareRuns(expRuns);
			} catch (Exception e1) {
				System.out.println(fStyleMgr.getRuns());
				e1.printStackTrace();
				return false;
			}
			return true;
		}

		private static void fillInRuns(String arr) {
			// run 0 is the start marker; the decoded runs go in after it
			int where = 0;
			int which = 1;
			while (where < arr.length()) {
				RunRec rec = new RunRec();
				where = decodeNextRun(arr, where, rec);
				if (where == -1) return;
				fStyleMgr.getRuns().insert(which++, rec);
			}
		}

		private static void compareRuns(String expRuns) {
			boolean throwIt;
			RunRec tmpRun = null;
			// run 0 is the start marker, so comparison begins at run 1
			int where = 0, chk = 1;
			RunRec rec = new RunRec();
			while (where < expRuns.length()) {
				where = decodeNextRun(expRuns, where, rec);
				if (where == -1) {
					// last run.
					if (chk == (fStyleMgr.numRuns() - 1)) return;
					throw new IllegalStateException("'" + expRuns + "' is a bad run string.");
				} else {
					tmpRun = fStyleMgr.getRunRecAt(chk++);
					throwIt = ! (rec.pos == tmpRun.pos && rec.style.equals(tmpRun.style));
					if (throwIt) {
						throw new IllegalStateException("mismatched run: wanted " + rec + ", got " + tmpRun);
					}
				}
			}
			// Every expected run matched, and only the end run may be left over.
			if ((chk + 1) != fStyleMgr.numRuns()) {
				throw new IllegalStateException("more runs exist, but we didn't want any more.");
			}
		}

		/**
		 * For the given position in the given array, peek at the next char and both set
		 * pos/style and return the index of the next pattern.
		 */
		private static int decodeNextRun(String str, int where, RunRec rec) {
			// skip empties
			while (where < str.length() && str.charAt(where) == ' ') {
				++where;
			}

			if (where == str.length()) {
				return -1;
			}

			switch (str.charAt(where)) {
				case 'r': rec.style = r; break;
				case 'g': rec.style = g; break;
				case 'b': rec.style = b; break;
				case 'x': rec.style = x; break;
				case 'i': rec.style = i; break;
				case 'd': rec.style = fStyleMgr.getDefaultStyle(); break;
				default: throw new IllegalStateException("bad style marker.");
			}
			// pos is the letter's index and the return value is the index after its dashes, a
			// half-open span: " x-- " gives pos 1 and returns 4. Only blanks left gives -1.
			rec.pos = where++;

			// skip to the next state
			while (where < str.length() && str.charAt(where) == '-') {
				++where;
			}
			return where;
		}

		//
		// Each run is a style letter followed by '-' for every further
		// character; blanks are characters outside any listed run.
		//
		private static String[] styleTests = {

			"r   ",
			"r---",
			"r---",

			"r-  ",
			"r---",
			"r---",

			"r-- ",
			"r---",
			"r---",

			"r---   ",
			"r---g--",
			"r---g--",

			"g   ",
			"r---",
			"gr--",

			"g-  ",
			"r---",
			"g-r-",

			"g-- ",
			"r---",
			"g--r",

			"g---   ",
			"r---g--",
			"g------",

			"    d--",
			"r------",
			"r---d--",

			"d--    ",
			"r------",
			"   r---",

			"d------",
			"r------",
			"       ",

			"r----   ",
			"r-------",
			"r-------",

			"r-------   ",
			"r-------g--",
			"r-------g--",

			"r------------   ",
			"r-------g-------",
			"r------------g--",

			"r---------------   ",
			"r-------g-------b--",
			"r---------------b--",

			"r---------------   ",
			"r-------g-------r--",
			"r------------------",

			"r--------------------   ",
			"r-------g-------b-------",
			"r--------------------b--",

			"r-------------------   ",
			"r-------g-------r------",
			"r----------------------",

			"r-----------------------   ",
			"r-------g-------b-------g--",
			"r-----------------------g--",

			"r-----------------------   ",
			"r-------g-------b-------r--",
			"r--------------------------",

			"r-----------------------   ",
			"r-------g-------r-------g--",
			"r-----------------------g--",


			"   r--  ",
			"r-------",
			"r-------",

			"   r----   ",
			"r-------g--",
			"r-------g--",

			"   r---------   ",
			"r-------g-------",
			"r------------g--",

			"   r------------   ",
			"r-------g-------b--",
			"r---------------b--",

			"   r------------   ",
			"r-------g-------r--",
			"r------------------",

			"   r-----------------   ",
			"r-------g-------b-------",
			"r--------------------b--",

			"   r----------------   ",
			"r-------g-------r------",
			"r----------------------",

			"   r--------------------   ",
			"r-------g-------b-------g--",
			"r-----------------------g--",

			"   r--------------------   ",
			"r-------g-------b-------r--",
			"r--------------------------",

			"   r--------------------   ",
			"r-------g-------r-------g--",
			"r-----------------------g--",


			"r---    ",
			"g-------",
			"r---g---",

			"r-------   ",
			"g-------b--",
			"r-------b--",

			"r-------   ",
			"g-------r--",
			"r----------",

			"r------------   ",
			"g-------b-------",
			"r------------b--",

			"r------------   ",
			"g-------r-------",
			"r---------------",

			"r---------------   ",
			"g-------b-------g--",
			"r---------------g--",

			"r---------------   ",
			"g-------b-------r--",
			"r------------------",

			"r---------------   ",
			"g-------r-------g--",
			"r---------------g--",

			"r--------------------   ",
			"g-------b-------g-------",
			"r--------------------g--",

			"r-------------------   ",
			"g-------b-------r------",
			"r----------------------",

			"r-------------------   ",
			"g-------r-------b------",
			"r-------------------b--",

			"r-----------------------   ",
			"g-------b-------g-------b--",
			"r-----------------------b--",

			"r-----------------------   ",
			"g-------b-------g-------r--",
			"r--------------------------",

			"r-----------------------   ",
			"g-------b-------r-------g--",
			"r-----------------------g--",

			"r-----------------------   ",
			"g-------r-------b-------g--",
			"r-----------------------g--",

			"r-----------------------   ",
			"g-------r-------b-------r--",
			"r--------------------------",


			"        r-------   ",
			"r-------g----------",
			"r---------------g--",

			"        r-------   ",
			"r-------g-------b--",
			"r---------------b--",

			"        r-------   ",
			"r-------g-------r--",
			"r------------------",

			"        r------------   ",
			"r-------g-------b-------",
			"r--------------------b--",

			"        r------------   ",
			"r-------g-------r-------",
			"r-----------------------",

			"        r---------------   ",
			"r-------g-------b-------g--",
			"r-----------------------g--",

			"        r---------------   ",
			"r-------g-------b-------r--",
			"r--------------------------",

			"        r---------------   ",
			"r-------g-------r-------g--",
			"r-----------------------g--",


			"        r--------------------   ",
			"r-------g-------b-------g-------",
			"r----------------------------g--",

			"        r-------------------   ",
			"r-------g-------b-------r------",
			"r------------------------------",

			"        r-------------------   ",
			"r-------g-------r-------g------",
			"r---------------------------g--",

			"        r-----------------------   ",
			"r-------g-------b-------g-------b--",
			"r-------------------------------b--",

			"        r-----------------------   ",
			"r-------g-------b-------g-------r--",
			"r----------------------------------",

			"        r-----------------------   ",
			"r-------g-------b-------r-------g--",
			"r-------------------------------g--",

			"        r-----------------------   ",
			"r-------g-------r-------b-------g--",
			"r-------------------------------g--",

			"        r-----------------------   ",
			"r-------g-------r-------b-------r--",
			"r----------------------------------",


			"   r----  ",
			"g---------",
			"g--r----g-",

			"   r----   ",
			"g-------b--",
			"g--r----b--",

			"   r----   ",
			"g-------r--",
			"g--r-------",

			"   r---------   ",
			"g-------b-------",
			"g--r---------b--",

			"   r---------   ",
			"g-------r-------",
			"g--r------------",

			"   r------------   ",
			"g-------b-------g--",
			"g--r------------g--",

			"   r------------   ",
			"g-------b-------r--",
			"g--r---------------",

			"   r------------   ",
			"g-------r-------g--",
			"g--r------------g--",

			"   r-----------------   ",
			"g-------b-------g-------",
			"g--r-----------------g--",

			"   r----------------   ",
			"g-------b-------r------",
			"g--r-------------------",

			"   r----------------   ",
			"g-------r-------g------",
			"g--r----------------g--",

			"   r--------------------   ",
			"g-------b-------g-------b--",
			"g--r--------------------b--",

			"   r--------------------   ",
			"g-------b-------g-------r--",
			"g--r-----------------------",

			"   r--------------------   ",
			"g-------b-------r-------g--",
			"g--r--------------------g--",

			"   r--------------------   ",
			"g-------r-------g-------b--",
			"g--r--------------------b--",

			"   r--------------------   ",
			"g-------r-------g-------r--",
			"g--r-----------------------",


			"x    ", // deletions within a single run
			"r----",
			"r--- ",

			"x-   ",
			"r----",
			"r--  ",

			"x--  ",
			"r----",
			"r-   ",

			"x--- ",
			"r----",
			"r    ",


			" x   ",
			"r----",
			"r--- ",

			" x-  ",
			"r----",
			"r--  ",

			" x-- ",
			"r----",
			"r-   ",


			"     x--     ", // deletions across several runs
			"g----r--g----",
			"g---------   ",

			"     x-----  ",
			"g----r--g----",
			"g------      ",

			"     x--     ",
			"b----r--g----",
			"b----g----   ",

			"     x-----  ",
			"b----r--g----",
			"b----g-      ",


			"   x----     ",
			"g----r--g----",
			"g-------     ",

			"   x-------  ",
			"g----r--g----",
			"g----        ",

			"   x----     ",
			"b----r--g----",
			"b--g----     ",

			"   x-------  ",
			"b----r--g----",
			"b--g-        ",


			"     x--------     ",
			"g----r--g--r--g----",
			"g---------         ",

			"     x-----------  ",
			"g----r--g--r--g----",
			"g------            ",

			"     x--------     ",
			"b----r--g--r--g----",
			"b----g----         ",

			"     x-----------  ",
			"b----r--g--r--g----",
			"b----g-            ",


			"   x----------     ",
			"g----r--g--r--g----",
			"g-------           ",

			"   x-------------  ",
			"g----r--g--r--g----",
			"g----              ",

			"   x----------     ",
			"b----r--g--r--g----",
			"b--g----           ",

			"   x-------------  ",
			"b----r--g--r--g----",
			"b--g-              ",


			"    i      ", // insertions
			"r----g---- ",
			"r-----g----",

			"    i-      ",
			"r----g----  ",
			"r------g----",

			"     i     ",
			"r----g---- ",
			"r-----g----",

			"     i-     ",
			"r----g----  ",
			"r------g----",

			"      i    ",
			"r----g---- ",
			"r----g-----",

			"      i-    ",
			"r----g----  ",
			"r----g------",


			" i    ",
			"r---- ",
			"r-----",

			"    i ",
			"r---- ",
			"r-----",

			"     i",
			"r---- ",
			"r-----"

		};
	}

}
