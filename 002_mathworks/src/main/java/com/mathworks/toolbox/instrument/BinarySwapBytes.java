package com.mathworks.toolbox.instrument;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BinarySwapBytes converts binary instrument data between byte streams and the value arrays of
 * the Instrument precisions: MINT8 and MCHAR are byte[], MINT16 short[], MINT32 int[], MSINGLE
 * float[] and MDOUBLE double[]. A single value may also be given boxed (Byte, Short, ...).
 */
public final class BinarySwapBytes {

	private static final int MINT8 = 0;
	private static final int MINT16 = 1;
	private static final int MINT32 = 2;
	private static final int MSINGLE = 3;
	private static final int MDOUBLE = 4;
	private static final int MCHAR = 5;

	private BinarySwapBytes() {
	}

	/**
	 * Decodes numBytes bytes of data, least significant byte first, into values of the precision.
	 */
	public static Object convertToLittlePrecision(byte[] data, int precision, int numBytes) throws IniException {
		return convert(data, precision, numBytes, ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Decodes numBytes bytes of data, most significant byte first, into values of the precision.
	 */
	public static Object convertToBigPrecision(byte[] data, int precision, int numBytes) throws IniException {
		return convert(data, precision, numBytes, ByteOrder.BIG_ENDIAN);
	}

	/**
	 * The bytes of the values, least significant byte first.
	 */
	public static byte[] breakdownToBytes(Object data, int precision) throws IniException {
		return breakdown(data, precision, ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The bytes of the values with the order of breakdownToBytes swapped: most significant byte
	 * first.
	 */
	public static byte[] breakdownToBytesAndSwap(Object data, int precision) throws IniException {
		return breakdown(data, precision, ByteOrder.BIG_ENDIAN);
	}

	/**
	 * The first count values of data, each with its bytes in reverse order, in an array of the
	 * same type.
	 */
	public static Object swap(Object data, int precision, int count) throws IniException {
		data = toArray(data);
		switch (precision) {
			case MINT8:
			case MCHAR: {
				byte[] out = new byte[count];
				System.arraycopy((byte[])data, 0, out, 0, count);
				return out;
			}
			case MINT16: {
				short[] in = (short[])data;
				short[] out = new short[count];
				for (int i = 0; i < count; i++)
					out[i] = Short.reverseBytes(in[i]);
				return out;
			}
			case MINT32: {
				int[] in = (int[])data;
				int[] out = new int[count];
				for (int i = 0; i < count; i++)
					out[i] = Integer.reverseBytes(in[i]);
				return out;
			}
			case MSINGLE: {
				float[] in = (float[])data;
				float[] out = new float[count];
				for (int i = 0; i < count; i++)
					out[i] = Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(in[i])));
				return out;
			}
			case MDOUBLE: {
				double[] in = (double[])data;
				double[] out = new double[count];
				for (int i = 0; i < count; i++)
					out[i] = Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(in[i])));
				return out;
			}
			default:
				throw new IniException("Invalid precision specified.");
		}
	}

	private static Object convert(byte[] data, int precision, int numBytes, ByteOrder order) throws IniException {
		ByteBuffer buf = ByteBuffer.wrap(data, 0, numBytes).order(order);
		switch (precision) {
			case MINT8:
			case MCHAR: {
				byte[] out = new byte[numBytes];
				buf.get(out);
				return out;
			}
			case MINT16: {
				short[] out = new short[numBytes / 2];
				buf.asShortBuffer().get(out);
				return out;
			}
			case MINT32: {
				int[] out = new int[numBytes / 4];
				buf.asIntBuffer().get(out);
				return out;
			}
			case MSINGLE: {
				float[] out = new float[numBytes / 4];
				buf.asFloatBuffer().get(out);
				return out;
			}
			case MDOUBLE: {
				double[] out = new double[numBytes / 8];
				buf.asDoubleBuffer().get(out);
				return out;
			}
			default:
				throw new IniException("Invalid precision specified.");
		}
	}

	private static byte[] breakdown(Object data, int precision, ByteOrder order) throws IniException {
		data = toArray(data);
		ByteBuffer buf;
		switch (precision) {
			case MINT8:
			case MCHAR:
				return ((byte[])data).clone();
			case MINT16: {
				short[] in = (short[])data;
				buf = ByteBuffer.allocate(in.length * 2).order(order);
				buf.asShortBuffer().put(in);
				break;
			}
			case MINT32: {
				int[] in = (int[])data;
				buf = ByteBuffer.allocate(in.length * 4).order(order);
				buf.asIntBuffer().put(in);
				break;
			}
			case MSINGLE: {
				float[] in = (float[])data;
				buf = ByteBuffer.allocate(in.length * 4).order(order);
				buf.asFloatBuffer().put(in);
				break;
			}
			case MDOUBLE: {
				double[] in = (double[])data;
				buf = ByteBuffer.allocate(in.length * 8).order(order);
				buf.asDoubleBuffer().put(in);
				break;
			}
			default:
				throw new IniException("Invalid precision specified.");
		}
		return buf.array();
	}

	/**
	 * A single boxed value becomes an array of one; arrays are returned as they are.
	 */
	private static Object toArray(Object data) {
		if (data instanceof Byte)
			return new byte[] {((Byte)data).byteValue()};
		if (data instanceof Short)
			return new short[] {((Short)data).shortValue()};
		if (data instanceof Integer)
			return new int[] {((Integer)data).intValue()};
		if (data instanceof Float)
			return new float[] {((Float)data).floatValue()};
		if (data instanceof Double)
			return new double[] {((Double)data).doubleValue()};
		return data;
	}
}
