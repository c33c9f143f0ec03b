/*
 * Wraps a native handle to an array held by MATLAB, together with a cached dimension vector and
 * class code; native code builds instances through createMLArrayRef. Any operation that needs
 * MATLAB sends an MWMessage with id REF_CMD, a subcommand under "cmd" and this ref under
 * "arguments" through MatlabLooper.interruptMatlab, then reads the answer from the same message's
 * "result". Release must run on the MATLAB thread, so dispose from any other thread queues the ref
 * in a shared static Vector and schedules one drain via Matlab.whenMatlabReady. Shape and type
 * queries read only the cached fields and never contact MATLAB.
 */
package com.mathworks.jmi.types;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLooper;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.message.MWMessage;

import java.util.Vector;

/**
*
* MLArrayRef is the type used to access MATLAB arrays from Java.
* Values of this type must be acquired from specific MATLAB operations.
* Class MLArrayRef provides a means of getting a Java type from
* a MATLAB array, which the information jmi knows about.
*/
public class MLArrayRef implements Runnable {

/** Array class identifiers; mxUNKNOWN_CLASS marks an unknown type. */
public static final int mxUNKNOWN_CLASS   =	0;
public static final int mxCELL_CLASS	  =	1;
public static final int mxSTRUCT_CLASS  =	2;
public static final int mxOBJECT_CLASS  =	3;
public static final int mxCHAR_CLASS	  =	4;
public static final int mxSPARSE_CLASS  =	5;
public static final int mxDOUBLE_CLASS  =	6;
public static final int mxSINGLE_CLASS  =	7;
public static final int mxINT8_CLASS    =	8;
public static final int mxUINT8_CLASS   =	9;
public static final int mxINT16_CLASS   =	10;
public static final int mxUINT16_CLASS  =	11;
public static final int mxINT32_CLASS   =	12;
public static final int mxUINT32_CLASS  =	13;
public static final int mxINT64_CLASS   =	14;
public static final int mxUINT64_CLASS  =	15;
public static final int mxFUNCTION_CLASS  =	16;
public static final int mxOPAQUE_CLASS  =	17;

/**
 * Message id shared by every request this class sends; the DISPOSE..IS_CELL_STR codes below select
 * the operation.
 */
private static final int REF_CMD = -15;

//sub commands.
private static final int DISPOSE=	0;
private static final int GET_DATA=	1;
private static final int CONVERT_IMAGEDATA=	2;
private static final int CONVERT_CDATA=	3;
private static final int CELL_AT=	4;
private static final int CELL_INFO_AT=	5;
private static final int IS_CELL_STR=	6;

/**
 * Zero means no native array is held; the default constructor leaves it zero, doDispose resets it,
 * and every method that contacts MATLAB checks it first.
 */
private long fRef;
private int fType;
/**
 * Null marks an invalid ref: toString prints "[invalid]", and getM, getN and getNDimensions return
 * 0.
 */
private int[] fDims;

/**
 * True while a drain of sDispose is scheduled but has not started; it is read and written only
 * while holding the sDispose lock.
 */
private static boolean sDisposePending;
private static Vector sDispose = new Vector();
/**
 * Created lazily and reused for every disposal, with the ref to release added under "arguments"
 * each time.
 */
private static MWMessage sMessage;

	// These methods are called from the native code.
	// The createMLArrayRef() method creates the Java object which
	// represents the array being referenced, and getRef() retrieves the
	// long which keeps the reference.
	private static Object createMLArrayRef(long ref, int[] dims, int type) {
		// The dims array from native code is stored as given, without a copy.
		MLArrayRef mlArrayRef = new MLArrayRef();

		mlArrayRef.fRef = ref;
		mlArrayRef.fDims = dims;
		mlArrayRef.fType = type;

		return mlArrayRef;
	}
	
	private long getRef() { return fRef; }

/** Provide default initialization */
public MLArrayRef() {
	super();

}

public MLArrayRef(int type) {
	super();
	// A code outside 1..17, mxUNKNOWN_CLASS included, leaves the ref invalid with null dims; a
	// valid code gives 0x0 dims, so the ref reads as empty and holds no native array.
	if (type >= mxCELL_CLASS && type <= mxOPAQUE_CLASS) {
		fType = type;
		fDims = new int[2];
	}
}

/**
 * Null unless the ref is live, has exactly three dimensions with a third of 3, and is double or
 * uint8; a 480x640x3 uint8 passes, a 480x640 one returns null. noAlpha selects CONVERT_CDATA
 * instead of CONVERT_IMAGEDATA.
 */
private static final int[] convert2ImageData(MLArrayRef that, boolean noAlpha) {
	int[] image = null;

	if (that != null && that.fRef != 0 && that.getNDimensions() == 3 &&
		that.fDims[2] == 3
		&& (that.isDouble() || that.isUint8())) {
		MWMessage message = new MWMessage(REF_CMD);
		if (noAlpha)
			message.addInteger("cmd", CONVERT_CDATA);
		else
			message.addInteger("cmd", CONVERT_IMAGEDATA);
		message.addObject("arguments", that);
		MatlabLooper.interruptMatlab(message);

		// The result is read from the same message right after interruptMatlab returns.
		image = (int[])(message.findData("result", Object.class));
	}
	return image;
}

public static int[] convertImageData(MLArrayRef ref) {
	return convert2ImageData(ref, false);
}

public static int[] convertCData(MLArrayRef ref) {
	return convert2ImageData(ref, true);
}

// This can run on Java or Matlab thread.
private static final void doDispose(MLArrayRef ref) {
	// Only a live ref is sent to MATLAB; clearing fRef afterwards makes a second dispose skip
	// MATLAB, while dims and type are reset in both cases.
	if (ref.fRef != 0) {
		if (sMessage == null) {
		sMessage = new MWMessage(REF_CMD);
		sMessage.addInteger("cmd", DISPOSE);
		}

		sMessage.addObject("arguments", ref);
		MatlabLooper.interruptMatlab(sMessage);
		ref.fRef = 0;
	}
	ref.fDims = null;
	ref.fType = mxUNKNOWN_CLASS;
}

private static final Object doGetData(MLArrayRef ref) {
	Object result = null;
	if (ref.fRef != 0) {
		MWMessage message = new MWMessage(REF_CMD);
		message.addInteger("cmd", GET_DATA);
		message.addObject("arguments", ref);
		MatlabLooper.interruptMatlab(message);

		result = message.findData("result", Object.class);
	}
	return result;
}

// This runs on the Matlab thread
private static final void doRun() {
	// The pending flag is cleared under the same lock used by dispose, so a ref queued once this
	// drain finishes schedules a fresh run. Refs are released in the order they were queued.
	synchronized (sDispose) {
		sDisposePending = false;
		while (sDispose.size() > 0) {
			MLArrayRef ref = (MLArrayRef)sDispose.elementAt(0);
			sDispose.removeElementAt(0);
			doDispose(ref);
		}
	}
}

// This runs on the Matlab thread
public void run() {
	doRun();
}

public void dispose() {
	// With nothing native to release, or already on the MATLAB thread, the ref is released at
	// once; otherwise it is queued.
	if (fRef == 0 || NativeMatlab.nativeIsMatlabThread()){
		doDispose(this);
	}
	else {
		// Note that MLArrayRef.dispose() may be called on a
		// non-Matlab thread during GC. If we can't call MATLAB now,
		// we'll queue it up for later.
		if (sDispose == null) {
			sDispose = new Vector();
		}
		synchronized (sDispose) {
			sDispose.addElement(this);

			// Only the first ref queued since the last drain schedules a run; later ones wait in
			// the same queue.
			if (!sDisposePending) {
				sDisposePending = true;
				Matlab.whenMatlabReady(this);
			}
		}
	}
}

public void finalize() {
	// Releases the MATLAB array when the garbage collector reclaims this object, which may happen
	// off the MATLAB thread and so go through the queue.
	dispose();
}

public Object getData() {
	Object result = null;
	// Returns null off the MATLAB thread or after disposal.
	if (fRef != 0 && NativeMatlab.nativeIsMatlabThread()){
		result = doGetData(this);
	}
	return result;
}

public int[] getDimensions() {
	int rv[] = null;
	if (fDims != null) {
		// A copy is returned so callers cannot alter the cached dimensions.
		rv = new int[fDims.length];
		System.arraycopy(fDims, 0, rv, 0, fDims.length);
	}
	return rv;
};

public int getM() {
	int dim = 0;
	if (fDims != null) {
		// Assumes a non-null dims array has at least one entry.
		dim = fDims[0];
	}
	return dim;
}

public int getN() {
	int dim = 0;
	if (fDims != null) {
		// Trailing dimensions are folded into N, so M*N is the element count: dims 2x3x4 give M=2,
		// N=12, 2*12=24. A two-entry array returns its second entry.
		if (fDims.length > 2) {
			dim = 1;
			for (int lo = 1; lo < fDims.length; ++lo) {
				dim *= fDims[lo];
			}
		} else {
			dim = fDims[1];
		}
	}
	return dim;
}

public int getNDimensions() {
	int dim = 0;
	if (fDims != null) {
		dim = fDims.length;
	}
	return dim;
}

public int getType() {
	return fType;
}

/**
 * Empty when M or N is 0; an invalid ref has both 0 and so counts as empty.
 */
public boolean isEmpty() {
	boolean rv = false;
	if (getM() == 0 || getN() == 0) {
		rv = true;
	}
	return rv;
}

public boolean isCell() {
	boolean rv = false;
	if (fType == mxCELL_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isChar() {
	boolean rv = false;
	if (fType == mxCHAR_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isSparse() {
	boolean rv = false;
	if (fType == mxSPARSE_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isStruct() {
	boolean rv = false;
	if (fType == mxSTRUCT_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isDouble() {
	boolean rv = false;
	if (fType == mxDOUBLE_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isSingle() {
	boolean rv = false;
	if (fType == mxSINGLE_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isInt8() {
	boolean rv = false;
	if (fType == mxINT8_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isUint8() {
	boolean rv = false;
	if (fType == mxUINT8_CLASS ) {
		rv = true;
	}
	return rv;
}

public boolean isInt16() {
	boolean rv = false;
	if (fType == mxINT16_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isUint16() {
	boolean rv = false;
	if (fType == mxUINT16_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isInt32() {
	boolean rv = false;
	if (fType == mxINT32_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isUint32() {
	boolean rv = false;
	if (fType == mxUINT32_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isInt64() {
	boolean rv = false;
	if (fType == mxINT64_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isUint64() {
	boolean rv = false;
	if (fType == mxUINT64_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isObject() {
	boolean rv = false;
	if (fType == mxOBJECT_CLASS) {
		rv = true;
	}
	return rv;
}

/**
 * @return true only if this MLArrayRef is opaque matlab object.
 */
public boolean isOpaque() {
	boolean rv = false;
	if (fType == mxOPAQUE_CLASS) {
		rv = true;
	}
	return rv;
}

/**
 * @return true only if this MLArrayRef is opaque matlab function handle.
 */
public boolean isFunctionObject() {
	boolean rv = false;
	if (fType == mxFUNCTION_CLASS) {
		rv = true;
	}
	return rv;
}

public boolean isUnknown() {
	boolean rv = false;
	if (fType == mxUNKNOWN_CLASS) {
		rv = true;
	}
	return rv;
}

//Utility

private final String typeToString(final int type) {
	String typeStr;
	switch (type) {
	case mxUNKNOWN_CLASS: typeStr = "unknown"; break;
	case mxCELL_CLASS: typeStr = "cell"; break;
	case mxSTRUCT_CLASS: typeStr = "struct"; break;
	case mxOBJECT_CLASS: typeStr = "unknown"; break;
	case mxCHAR_CLASS: typeStr = "char"; break;
	case mxSPARSE_CLASS: typeStr = "sparse"; break;
	case mxDOUBLE_CLASS: typeStr = "double"; break;
	case mxSINGLE_CLASS: typeStr = "single"; break;
	case mxINT8_CLASS: typeStr = "int8"; break;
	case mxUINT8_CLASS: typeStr = "uint8"; break;
	case mxINT16_CLASS: typeStr = "int16"; break;
	case mxUINT16_CLASS: typeStr = "uint16"; break;
	case mxINT32_CLASS: typeStr = "int32"; break;
	case mxUINT32_CLASS: typeStr = "uint32"; break;
	case mxINT64_CLASS: typeStr = "int64"; break;
	case mxUINT64_CLASS: typeStr = "uint64"; break;
	case mxFUNCTION_CLASS: typeStr = "unknown"; break;
	case mxOPAQUE_CLASS: typeStr = "opaque"; break;
	default: typeStr = "unknown"; break;
	}
	return typeStr;
}

public String toString() {
	StringBuffer buf = new StringBuffer();
	if (fDims != null) {
		buf.append('[');
		// More than three dimensions prints only the count, e.g. dims {2,3,4,5} of a double give
		// "[4D  double array]"; otherwise "[2x3  double array]" or "[2x3x4  double array]".
		if (fDims.length > 3) {
			buf.append(fDims.length);
			buf.append('D');
		} else {
			buf.append(fDims[0]);
			buf.append('x');
			buf.append(fDims[1]);
			if (fDims.length == 3) {
				buf.append('x');
				buf.append(fDims[2]);
			}
		}
		buf.append("  ");
		buf.append(typeToString(fType));
		buf.append(" array");
		buf.append(']');
	} else {
		buf.append("[invalid]");
	}

	return buf.toString();
}

public boolean isCellStr() {
	Boolean result = null;
	// Returns false unless this is a live cell ref, and also when MATLAB gives no Boolean result.
	if (isCell() && fRef != 0) {
		MWMessage message = new MWMessage(REF_CMD);
		message.addInteger("cmd", IS_CELL_STR);
		message.addObject("arguments", this);
		MatlabLooper.interruptMatlab(message);

		result = (Boolean)(message.findData("result", Boolean.class));
	}
	if (result != null) {
		return result.booleanValue();
	}
	else
		return false;
}

public MLArrayRef cellInfoAt(final int index) {
	MLArrayRef result = null;
	if (isCell() && fRef != 0) {
		MWMessage message = new MWMessage(REF_CMD);
		message.addInteger("cmd", CELL_INFO_AT);
		// The index travels under "value"; null comes back if this is not a live cell ref or
		// MATLAB supplies no MLArrayRef.
		message.addInteger("value", index);
		message.addObject("arguments", this);
		MatlabLooper.interruptMatlab(message);

		result = (MLArrayRef)(message.findData("result", MLArrayRef.class));
	}

	return result;
}
}
