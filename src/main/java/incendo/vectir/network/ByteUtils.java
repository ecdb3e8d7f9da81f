/*
 * Converts ranges of byte or char arrays to Strings by UTF-8 decoding, and splits a byte range at
 * zero bytes into a list of such Strings.
 */
package incendo.vectir.network;

import java.util.ArrayList;
import java.util.List;

public final class ByteUtils
{
	/**
	 * Each char keeps only its low 8 bits before decoding, so the input is read as one byte per
	 * char; the range runs from start up to but not including until.
	 */
	public static String charsToString(char[] chars, int start, int until)
	{
		byte[] targetBytes = new byte[until - start];
		String res = "";

		for (int targetIndex = 0, sourceIndex = start; sourceIndex < until; targetIndex++, sourceIndex++)
		{
			targetBytes[targetIndex] = (byte) chars[sourceIndex];
		}

		try
		{
			res = new String(targetBytes, "UTF-8");
		}
		catch (Exception ex)
		{

		}

		return res;
	}

	/**
	 * Each zero byte at an index from start through until ends one element, made of the bytes
	 * since the previous zero; the first element begins at index 3, and bytes after the last zero
	 * are not returned.
	 */
	public static List splitNullTerminated(byte[] bytes, int start, int until)
	{
		List elements = new ArrayList();
		int strStart = 3;

		for (int i = start; i <= until; i++)
		{
			if (bytes[i] == 0)
			{
				elements.add(ByteUtils.bytesToString(bytes, strStart, i));
				strStart = i + 1;
			}
		}

		return elements;
	}

	public static String bytesToString(byte[] bytes, int start, int until)
	{
		byte[] targetBytes = new byte[until - start];
		String res = "";

		for (int targetIndex = 0, sourceIndex = start; sourceIndex < until; targetIndex++, sourceIndex++)
		{
			targetBytes[targetIndex] = bytes[sourceIndex];
		}

		try
		{
			res = new String(targetBytes, "UTF-8");
		}
		catch (Exception ex)
		{

		}

		return res;
	}
}
