/*
 * Static helpers that convert between compact byte and text encodings and Java values. They cover
 * six-byte and digit-string dates, a bit-packed four-byte timestamp, big-endian integers and
 * shorts, and hex, decimal and binary text. The methods share no state; overloads chain so that
 * hex formatting funnels through ByteToUnsignedInt and the integer and boolean readers through
 * ToInt32. Date readers start from Calendar.getInstance(), so they use the default time zone and
 * keep the current time's milliseconds. Many methods return a fixed default date, zero, empty text
 * or null instead of throwing.
 */
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class KDCConverter
{
	/**
	 * Bytes are year offset from 2000, 1-based month, day, hour, minute, second; e.g.
	 * {24,3,15,9,5,0} gives 2024-03-15 09:05:00. Arrays shorter than six bytes, or a null array
	 * (its NullPointerException is caught), yield 2000-01-01 00:00:00.
	 */
	static Date ToDateTime(byte[] rawDate)
	{
		Calendar calendar = Calendar.getInstance();
		try
		{
			if(rawDate.length >= 6)
			{
				calendar.set(Calendar.YEAR, rawDate[0] + 2000);
				// Calendar months are zero-based, so the stored month 3 becomes MONTH 2 (March).
				calendar.set(Calendar.MONTH, rawDate[1] - 1 );
				calendar.set(Calendar.DAY_OF_MONTH, rawDate[2]);
				calendar.set(Calendar.HOUR_OF_DAY, rawDate[3]);
				calendar.set(Calendar.MINUTE, rawDate[4]);
				calendar.set(Calendar.SECOND, rawDate[5]);
				return calendar.getTime();
			}
		}
		catch (Exception ex){}

		calendar.set(Calendar.YEAR, 2000);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		return  calendar.getTime();
	}
	
	/**
	 * Inverse of ToDateTime(byte[]); the year is stored as its offset from 2000 cast to a byte, so
	 * a year such as 1999 is stored as -1.
	 */
	static byte[] ToDateBytes(Date myDate)
	{
		byte[] rawDate = new byte[6];
		byte year, month, date, hour, minute, second;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(myDate);
		year = (byte)(calendar.get(Calendar.YEAR ) - 2000);
		month = (byte)(calendar.get(Calendar.MONTH) + 1);
		date = (byte)calendar.get(Calendar.DATE);
		hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
		minute = (byte)calendar.get(Calendar.MINUTE);
		second = (byte)calendar.get(Calendar.SECOND);

		rawDate[0] = year;
		rawDate[1] = month;
		rawDate[2] = date;
		rawDate[3] = hour;
		rawDate[4] = minute;
		rawDate[5] = second;

		return rawDate;
	}

	/**
	 * Fixed positions: year 0-1, month 2-3, day 4-5, hour 8-9, minute 10-11, second 12-13;
	 * characters 6-7 are skipped. The text needs at least 14 characters or substring throws. A
	 * non-numeric field falls back to year 0 (2000), month 1, day 1 or zero time.
	 */
	static Date ToDateTime(String text)
	{
		int year, month, date, hour, minute, second;
		String year_s, month_s, date_s, hour_s, minute_s, second_s;
		year_s = text.substring(0,2);
		month_s = text.substring(2,4);
		date_s = text.substring(4,6);
		//hour, minute, second
		hour_s = text.substring(8,10);
		minute_s = text.substring(10,12);
		second_s = text.substring(12,14);
		
		Calendar calendar = Calendar.getInstance();
		
		try { year = Integer.parseInt(year_s); } catch(Exception e) { year = 0; }
		try { month = Integer.parseInt(month_s); } catch(Exception e) { month = 1; }
		try { date = Integer.parseInt(date_s); } catch(Exception e) { date = 1; }
		
		try{ hour = Integer.parseInt(hour_s);  } catch(Exception e) { hour = 0; }
		try { minute = Integer.parseInt(minute_s); } catch(Exception e) { minute = 0; }
		try { second = Integer.parseInt(second_s); } catch(Exception e) { second = 0; }

		calendar.set(Calendar.YEAR, year + 2000);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}



	/**
	 * Produces twelve digits with no gap after the day, e.g. 2024-03-15 09:05:00 becomes
	 * "240315090500", so this output does not match the positions read by ToDateTime(String). A
	 * formatting failure is printed and an empty string returned.
	 */
	static String ToDateString(Date myDate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		String currentDateTime = "";
		try
		{
			currentDateTime = sdf.format(myDate);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return currentDateTime;
	}

	static String ToHexString(String text)
	{
		// Encodes with the platform default charset before hex formatting.
		return ToHexString(text.getBytes());
	}
	
	static String ToHexString(byte[] myBytes)
	{
		StringBuffer sb = new StringBuffer();
		if ( myBytes != null )
		{
			for (byte myByte : myBytes)
			{
				sb.append(ToHexString(myByte));
			}
		}
		return sb.toString();
	}

	static String ToHexString(byte myByte)
	{
		return ToHexString(ByteToUnsignedInt(myByte));
	}

	/**
	 * Pads one leading zero only when the digit count is odd: 5 gives "05", 0x1ab gives "01ab".
	 */
	static String ToHexString(int myByte)
	{
		String hexValue = Integer.toHexString(myByte); 
		if ( ( hexValue.length() % 2 ) > 0)
		{
			hexValue = "0" + hexValue;  
		}
		
		return hexValue;
	}
	
	static boolean ToBoolean(byte[] data)
	{
		return ToInt32(data) == 1; 
	}

	static boolean ToBoolean(byte[] data, char myData)
	{
		return ToInt32(data) == myData;
	}
	
	/**
	 * True when any bit of the mask is set in the decoded value, e.g. value 6 with mask 4.
	 */
	static boolean ToBoolean(byte[] data, int myInt)
	{
		return (ToInt32(data) & myInt) != 0x0;
	}
	
	static boolean ToBoolean(String text)
	{
		return (Boolean.parseBoolean(text));
	}
	
	static int ToInt(byte[] data)
	{
		return ToInt32(data);
	}
	
	/**
	 * Returns null for null or empty input, so callers can tell an absent value from false.
	 */
	static Boolean ToBooleanEx(byte[] data)
	{
		Boolean result = null;
		if ( data != null && data.length > 0 )
		{
			result = ToInt32(data) == 1 ? true : false;
		}
		return result; 
	}

	/**
	 * Reads up to the first four bytes big-endian; {0x01,0x02} gives 258. Null or empty input
	 * gives 0, and bytes past the fourth are ignored.
	 */
	static int ToInt32(byte[] data)
	{
		int n = 0;
		int size = 0;
		if ( data != null ) 
		{
			size = Math.min(data.length, 4);
		}
		
		for ( int i = 0 ; i < size ; i++ )
		{
			// n is shifted in place, then the unsigned byte is ORed into the low eight bits.
			n = ( n <<= 8 ) | ( data[i] & 0xFF );
		}
		return n;
	}
	
	/**
	 * Same decoding as ToInt32, but null or empty input gives -1; {0xFF,0xFF,0xFF,0xFF} also
	 * decodes to -1.
	 */
	static int ToInt32Ex(byte[] data)
	{
		if ( data == null || data.length == 0 )
		{
			return -1;
		}
		int n = 0;
		int size = Math.min(data.length, 4);
		for ( int i = 0 ; i < size ; i++ )
		{
			n = ( n <<= 8 ) | ( data[i] & 0xFF );
		}
		return n;
	}

	static short ToShort(byte[] data)
	{
		// & binds tighter than |, so only the second byte is masked; {0xFF,0xFE} gives -2. At
		// least two bytes are required.
		int n =  (( data[0] << 8 ) | ( data[1] ) & 0xFF);
		return (short)n;
	}

	static byte[] xToHexByteArray(String text)
	{
		int length = text.length();
		byte[] byte_text = new byte[text.length()];
		for (int i = 0; i < length; i++)
		{
			// Casting keeps only the low eight bits of each char.
			byte_text[i] = (byte)text.charAt(i);
		}
		return byte_text;
	}

	/**
	 * Uses only the last byte, read unsigned, so the result is in 0..255.
	 */
	static char ToChar(byte[] data)
	{
		char myReturnChar = '\0';
		if ( data == null || data.length < 1 )
		{
			return myReturnChar;
		}
		
		int temp = 0;
		temp = data[data.length - 1] & 0xFF;
		
		myReturnChar = (char)temp;
		
		return myReturnChar;
	}
	
	/**
	 * The bit index is taken modulo 8, so 10 gives 0x04; a negative index leaves a negative
	 * remainder and falls to the default 0x80.
	 */
	static byte MakeByteFromBitNumber(int bitNumber)
	{
		byte bitExample;
		
		switch (bitNumber%8)
		{
			case 0:
				bitExample = (byte)0x01;
			break;

			case 1:
				bitExample = (byte)0x02;
			break;

			case 2:
				bitExample = (byte)0x04;
			break;

			case 3: 
				bitExample = (byte)0x08;
			break;

			case 4: 
				bitExample = (byte)0x10;
			break;

			case 5: 
				bitExample = (byte)0x20;
			break;

			case 6: 
				bitExample = (byte)0x40;
			break;

			case 7: 
			default:
				bitExample = (byte)0x80;
			break;
		}
		return bitExample;
	}

	static byte[] To2ByteArray(short input)
	{
		return new byte[]
		{
			(byte)((input >> 8) & 0xFF), 
			(byte)((input) & 0xFF),
		};
	}
	
	/**
	 * Big-endian, the inverse of ToInt32 for four-byte input.
	 */
	static byte[] To4ByteArray(int input)
	{
		return new byte[]
		{
			(byte)((input >> 24) & 0xFF), 
			(byte)((input >> 16) & 0xFF),   
			(byte)((input >> 8) & 0xFF),   
			(byte)((input) & 0xFF),
		};
	}
	
	static short ToShort(byte byte1, byte byte2)
	{
		return (short) ((byte1 <<8) | (byte2 & 0xFF));
	}

	static String ShowBitsForByte(byte myByte)
	{
		// Adding 0x100 forces a nine-digit binary string, so dropping the first digit leaves
		// exactly eight; 5 gives "00000101".
		String binaryData = Integer.toBinaryString((myByte & 0xFF) + 0x100);
		binaryData = binaryData.substring(1);

		int length = 8 - binaryData.length();

		String result = "";

		for(int index = 0; index < length; index++)
		{
			result += "0";
		}

		result += binaryData;

		return result;
	}

	/**
	 * Bytes are not zero-padded: {0x0A,0xFF} gives "a, ff".
	 */
	static String ToHexStringCommaSeparated(byte[] data)
	{
		int count = 0;
		String result = "";
		if ( data == null || data.length < 1 )
		{
			return result;
		}
		
		for( byte myByte : data )
		{
			result += Integer.toHexString(((int)myByte) & 0xFF);
			count ++;
			if ( count < data.length )
			{
				result += ", ";
			}
		}
		
		return result;
	}

	
	

	static String ToIntStringCommaSeparated(byte[] data)
	{
		int count = 0;
		String result = "";
		if ( data == null || data.length < 1 )
		{
			return result;
		}
		
		for( byte myByte : data )
		{
			result += ((int)myByte) & 0xFF;
			count ++;
			if ( count < data.length )
			{
				result += ", ";
			}
		}
		
		return result;
	}

	
	

	/**
	 * Takes character pairs in either case; "1aFF" gives {0x1A,0xFF}. An odd trailing character is
	 * ignored.
	 */
	static byte[] HexString2HexBytes(String hexString)
	{
		if(hexString == null) return new byte[] {};

		byte[] byteOut = new byte[hexString.length() / 2];

		byte nNewByte = 0;

		for (int i = 0; i < hexString.length() / 2; i++)
		{
			byte firstChar = (byte)hexString.charAt(i * 2);
			byte secondChar = (byte)hexString.charAt((i * 2) + 1);


			if(firstChar >= '0' && firstChar <= '9')
			{ nNewByte = (byte)(16 * (firstChar - '0')); }
			else if(firstChar >= 'a' && firstChar <= 'f')
			{
				// Byte arithmetic wraps: 16*15 casts to -16, and adding the low nibble still
				// yields the right bit pattern.
				nNewByte = (byte)(16 * ((firstChar - 'a') + 10));
			}
			else if(firstChar >= 'A' && firstChar <= 'F')
			{
				nNewByte = (byte)(16 * ((firstChar - 'A') + 10));
			}


			if(secondChar >= '0' && secondChar <= '9')
			{
				nNewByte += (byte)(secondChar - '0');
			}
			else if(secondChar >= 'a' && secondChar <= 'f')
			{
				nNewByte += (byte)((secondChar - 'a') + 10);
			}
			else if(secondChar >= 'A' && secondChar <= 'F')
			{
				nNewByte += (byte)((secondChar - 'A') + 10);
			}

			byteOut[i] = nNewByte;
		}

		return byteOut;
	}

	/**
	 * Bit layout: year is bits 7-2 of byte 0; month is bits 1-0 of byte 0 then bits 7-6 of byte 1;
	 * day is bits 5-1 of byte 1, whose bit 0 adds 12 to the hour. Hour is the high nibble of byte
	 * 2; minute is its low nibble then bits 7-6 of byte 3; second is bits 5-0 of byte 3. Example
	 * {0x60,0xDE,0x95,0x40} gives 2024-03-15 09:21:00.
	 */
	static Date FourBytesToDateTime(byte[] fourBytes)
	{
		try
		{
			if(fourBytes.length == 4)
			{
				byte first = fourBytes[0] ;
				byte second = fourBytes[1];
				byte third = fourBytes[2];
				byte fourth = fourBytes[3];

				int year;
				int month;
				int day;
				int hour;
				int minute;
				int seconds;


				year = ((first>>>2) & 0x3F);
				month = ((first & 0x03) * 4) + ((second>>>6) & 0x03);
				day = (second & 0x3F)>>>1;
				// The byte cast and 0x0F mask discard sign bits that the promotion to int before
				// >>> would otherwise carry in.
				hour = ((byte)(third>>>4) & 0x0F) + ((second & 0x01) * 12);
				minute = ((third & 0x0F) * 4) + ((fourth>>>6) & 0x03);
				seconds = (fourth & 0x3F);

				Calendar reportedDate = Calendar.getInstance();
				reportedDate.set(Calendar.YEAR, year + 2000);
				reportedDate.set(Calendar.MONTH, month - 1);
				reportedDate.set(Calendar.DAY_OF_MONTH, day);
				reportedDate.set(Calendar.HOUR_OF_DAY, hour);
				reportedDate.set(Calendar.MINUTE, minute);
				reportedDate.set(Calendar.SECOND, seconds);

				return reportedDate.getTime();
			}
		}
		catch (Exception e)
		{

		}

		// Any length other than four, or a null array, falls back to 1900-01-01 00:00:00, unlike
		// the year-2000 default of ToDateTime.
		Calendar reportedDate = Calendar.getInstance();
		reportedDate.set(Calendar.YEAR, 1900);
		reportedDate.set(Calendar.MONTH, 0);
		reportedDate.set(Calendar.DAY_OF_MONTH, 1);
		reportedDate.set(Calendar.HOUR_OF_DAY, 0);
		reportedDate.set(Calendar.MINUTE, 0);
		reportedDate.set(Calendar.SECOND, 0);

		return reportedDate.getTime();
	}

	/**
	 * Swaps ends toward the middle in place; a middle element of an odd-length array stays put.
	 */
	static void Reverse(byte[] myArray)
	{
		if (myArray == null)
		{
			return;
		}
		int i = 0;
		int j = myArray.length - 1;
		byte tmp;

		while (j > i) 
		{
			tmp = myArray[j];
			myArray[j] = myArray[i];
			myArray[i] = tmp;
			j--;
			i++;
		}
	}

	/**
	 * Writes two uppercase ASCII digits per byte, high nibble first; 0x3A becomes '3','A'.
	 * offset+length must lie within the buffer or indexing throws.
	 */
	static byte[] HexArray2ASCIIHexArray(byte[] myBuffer, int offset, int length)
	{
		byte[] asciiBuffer = null;
		char[] hexArray = "0123456789ABCDEF".toCharArray();

		if ( myBuffer != null )
		{
			asciiBuffer = new byte[length * 2];
			for (int i = 0; i < length; i++)
			{
				int v = myBuffer[i + offset] & 0xFF;
				asciiBuffer[(i * 2) + 1] = (byte)hexArray[v & 0x0F]; //low nibble
				asciiBuffer[(i * 2)] = (byte)hexArray[v >> 4]; //high nibble
			}
		}
		return asciiBuffer;
	}

	static byte[] HexArray2ASCIIHexArray(byte[] myBuffer)
	{
		if ( myBuffer == null )
		{
			return null;
		}
		return HexArray2ASCIIHexArray(myBuffer, 0, myBuffer.length);
	}

	/**
	 * Unlike HexString2HexBytes, non-hex pairs make parseInt throw NumberFormatException; an odd
	 * trailing character is ignored.
	 */
	static byte[] ASCIIHexString2HexArray(String asciiHexString)
	{
		if ( asciiHexString == null )
		{
			return null;
		}

		byte[] binBuffer = new byte[asciiHexString.length()/2];
		for (int i = 0; i < binBuffer.length; i++)
		{
			binBuffer[i] = (byte)Integer.parseInt(asciiHexString.substring(i*2, (i*2) + 2), 16);
		}
		return binBuffer;
	}

	static byte[] ASCIIHexArray2HexArray(byte[] asciiHexArray)
	{
		if ( asciiHexArray == null )
		{
			return null;
		}
		// Decodes the bytes with the platform default charset before parsing.
		return ASCIIHexString2HexArray(new String(asciiHexArray));
	}

	static int ByteToUnsignedInt(byte myByte)
	{
		int a = myByte;
		a = a & 0xFF;
		return a;
	}
}
