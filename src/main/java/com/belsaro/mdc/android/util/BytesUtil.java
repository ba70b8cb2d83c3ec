package com.belsaro.mdc.android.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Search and split helpers over a window of a byte array, given by a start position and a length.
 * Callers must keep the window inside the array, since indices are not checked.
 */
public final class BytesUtil
{

	/**
	 * Lets the caller choose how a slice of bytes becomes a String, for example which charset to
	 * use.
	 */
	public interface StringFromBytesBuilder
	{
		String newString(byte[] bytes, int start, int length);
	}

	private BytesUtil(){}



	/**
	 * Return if a byte[] is null or empty
	 * @param source source
	 * @return true if source is null or empty
	 */
	public static boolean isEmpty(byte[] source){
		return source == null || source.length == 0;
	}


	/**
	 * Return if a byte[] is not null and not empty
	 * @param source source
	 * @return true if source is not null and not empty
	 */
	public static boolean isNotEmpty(byte[] source){
		return source != null && source.length > 0;
	}


	/**
	 * Return the length
	 * @param source source
	 * @return 0 if null
	 */
	public static int length(byte[] source){
		return source == null ? 0 : source.length;
	}


	/**
	 * Return a string from a byte[], starting from bytes exclusive
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param bytes the bytes after which the string has to begin
	 * @return the string
	 */
	public static String newString(byte[] source, int basePosition, int length, byte[] bytes)
	{
		// Skips the prefix: with basePosition 10, length 8 and a 3-byte prefix, bytes 13 to 17 are
		// decoded as UTF-8. The length must be at least the prefix length.
		return new String(source, basePosition + bytes.length, length - bytes.length, StandardCharsets.UTF_8);
	}


	/**
	 * Return the byte position where c is present starting from basePosition and for length bytes
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param c the byte to find
	 * @return the byte position relative to basePosition or -1 for not found
	 */
	public static int indexOf(byte[] source, int basePosition, int length, byte c)
	{
		// The returned index is relative to basePosition, not to the start of the array.
		for (int i = 0; i < length; i++) {
			if (source[i + basePosition] == c)
				return i;
		}
		return -1;
	}


	/**
	 * Return the byte position where bytes start starting from basePosition and for length bytes
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param bytes the bytes to find
	 * @return the byte position relative to basePosition or -1 for not found
	 */
	public static int indexOf(byte[] source, int basePosition, int length, byte[] bytes)
	{
		// bytes must be non-empty, because its first byte is read to find candidate matches.
		int posMax = basePosition + length;
		int pos = basePosition;
		while (pos < posMax) {
			int i = indexOf(source, pos, posMax - pos, bytes[0]);
			if (i < 0) {
				return -1;
			}
			// Jumps to the next occurrence of the first byte, then checks whether the full
			// sequence matches there.
			pos+=i ;

			// The remaining window is passed, so a match running past posMax is rejected.
			if (startsWith(source, pos, posMax - pos, bytes)) {
				return pos - basePosition;
			}
			// Advancing by one also finds overlapping matches, e.g. "aab" inside "aaab".
			pos++;
		}
		return -1;
	}


	/**
	 * Return true if the sequence of bytes is present starting from basePosition and for length bytes
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param bytes the bytes to find
	 * @return true if the sequence is found, else false
	 */
	public static boolean contains(byte[] source, int basePosition, int length, byte[] bytes)
	{
		int i = indexOf(source, basePosition, length, bytes);
		return i >= 0;
	}

	/**
	 * Return true if the bytes array start with the same sequences of bytes as the byte array, starting from basePosition and for length bytes
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param byteStart the bytes start to compare
	 * @return true if source starts with those bytes, else false
	 */
	public static boolean startsWith(byte[] source, int basePosition, int length, byte[] byteStart){
		return startsWith(source, basePosition, length,byteStart,0, byteStart.length );
	}

	/**
	 * Return true if the bytes array start with the same sequences of bytes as the byte array, starting from startIndex and for len byte
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param byteStart the bytes start to compare
	 * @param startIndex Start index into byteStart to compare
	 * @param len Number of bytes to compare
	 * @return true if source starts with those bytes, else false
	 */
	public static boolean startsWith(byte[] source, int basePosition, int length, byte[] byteStart, int startIndex, int len){
		// Returns false instead of reading past the window when fewer bytes remain than are
		// compared.
		if (length < len) {
			return false;
		}
		for (int i = 0; i < len; i++)
		{
			if (source[basePosition + i] != byteStart[startIndex + i])
				return false;
		}
		return true;
	}


	/**
	 * Return a list of strings, split using the sequences of bytes delim, starting from basePosition and for length bytes
	 * @param source the source
	 * @param basePosition The start position
	 * @param length the number of byte to read
	 * @param delim the sequence of bytes where split
	 * @param builder a byte[] to string builder
	 * @return a list of string
	 */
	public static List<String> splitAsString(byte[] source, int basePosition, int length, byte[] delim, StringFromBytesBuilder builder)
	{
		// Example: "a,b," split on "," gives ["a", "b", ""]. An empty window gives [""]. The list
		// is never empty, and adjacent delimiters produce empty strings.
		List<String> list = new ArrayList<>();
		int dLen = delim.length;
		int posMax = basePosition + length;
		int pos = basePosition;
		while (pos < posMax) {
			int i = indexOf(source, pos, posMax - pos, delim);
			if (i < 0) {
				break;
			}
			list.add(builder.newString(source, pos, i));
			// Moves past the delimiter, so an empty delim would loop without making progress.
			pos += i + dLen;
		}

		// When the data ends right after a delimiter, an empty string is added for the empty last
		// field.
		if (pos < posMax)
			list.add(builder.newString(source, pos, posMax - pos));
		else
			list.add("");

		return list;

	}

}
