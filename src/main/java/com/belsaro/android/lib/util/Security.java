/*
 * Encrypts and decrypts text with the se.simbio Encryption library, building its setup from the
 * password alone. Both directions first build an Encryption from the password plus the Base64 text
 * of the password made by android.util.Base64. decryptMsg falls back to a second setup when the
 * first fails with a bad-padding error; that setup takes its Base64 text from the nested
 * Base64Utils encoder instead.
 */
package com.belsaro.android.lib.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;

import se.simbio.encryption.Encryption;

public class Security {
	
	public static String encryptMsg(String password, String msg) throws Exception {
		return _getEncryption(password, false).encrypt(msg);
	}
	
	public static String decryptMsg(String password, String str) throws Exception {
		String decryptedStr;
		try {
			// Only a BadPaddingException triggers the retry below; any other exception, and any
			// failure of the retry itself, propagates to the caller.
			decryptedStr = _getEncryption(password, false).decrypt(str);
		} catch (BadPaddingException e) {
			decryptedStr = _getEncryption(password, true).decrypt(str);
		}
		return decryptedStr;
	}

	
	// Base 64 manager class 
	private static class Base64Utils {

		static final char[] charTab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();
		
		static String encode(byte[] buf) {
			return encode(buf, 0, buf.length, null).toString();
		}
		
		static int decode(char c) {
			if (c >= 'A' && c <= 'Z')
				return c - 'A';
			else if (c >= 'a' && c <= 'z')
				return c - 'a' + 26;
			else if (c >= '0' && c <= '9')
				return c - '0' + 26 + 26;
			else 	
				switch (c) {
				case '+': return 62;
				case '/': return 63;
				// Padding maps to 0 so it adds no bits to the 24-bit group, and the caller stops
				// writing before the bytes it would fill.
				case '=': return 0;
				default:
					throw new RuntimeException("unexpected code: " + c);
				}
		}
		
		/**
		 * Decodes the given Base64 encoded String to a new byte array. The byte
		 * array holding the decoded data is returned.
		 */
		public static byte[] decode(String s) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				decode(s, bos);
			} catch (IOException e) {
				throw new RuntimeException();
			}
			return bos.toByteArray();
		}
		
		static void decode(String s, OutputStream os) throws IOException {
			int i = 0, len = s.length();
			while (true) {
				// Characters at or below space, line breaks included, are skipped only between
				// groups of four; a group cut short or split by them throws from charAt or decode.
				while (i < len && s.charAt(i) <= ' ')
					i++;
				if (i == len)
					break;
				// Example: "TWE=" gives tri 0x4D6100, so bytes 0x4D and 0x61 are written and the
				// '=' at i+3 ends the loop.
				int tri = (decode(s.charAt(i)) << 18) + (decode(s.charAt(i + 1)) << 12)
						+ (decode(s.charAt(i + 2)) << 6) + (decode(s.charAt(i + 3)));
				os.write((tri >> 16) & 255);
				if (s.charAt(i + 2) == '=')
					break;
				os.write((tri >> 8) & 255);
				if (s.charAt(i + 3) == '=')
					break;
				os.write(tri & 255);
				i += 4;
			}
		}
		
		static StringBuffer encode(byte[] buf, int off, int len, StringBuffer sb) {
			if (sb == null)
				sb = new StringBuffer(buf.length * 3 / 2);
			int end = len - 3;
			int i = off;
			int n = 0;
			while (i <= end) {
				int d = ((((int) buf[i]) & 0x0ff) << 16) | ((((int) buf[i + 1]) & 0x0ff) << 8)
						| (((int) buf[i + 2]) & 0x0ff);
				sb.append(charTab[(d >> 18) & 63]);
				sb.append(charTab[(d >> 12) & 63]);
				sb.append(charTab[(d >> 6) & 63]);
				sb.append(charTab[d & 63]);
				i += 3;
				// n counts full groups on the current line; after 15 groups, which is 60
				// characters, a CRLF is appended, so long output is wrapped.
				if (n++ >= 14) {
					n = 0;
					sb.append("\r\n");
				}
			}
			// Two leftover bytes give three characters plus one '=', and one leftover byte gives
			// two characters plus "=="; e.g. bytes 0x4D 0x61 end as "TWE=".
			if (i == off + len - 2) {
				int d = ((((int) buf[i]) & 0x0ff) << 16) | ((((int) buf[i + 1]) & 255) << 8);
				sb.append(charTab[(d >> 18) & 63]);
				sb.append(charTab[(d >> 12) & 63]);
				sb.append(charTab[(d >> 6) & 63]);
				sb.append("=");
			} else if (i == off + len - 1) {
				int d = (((int) buf[i]) & 0x0ff) << 16;
				sb.append(charTab[(d >> 18) & 63]);
				sb.append(charTab[(d >> 12) & 63]);
				sb.append("==");
			}
			return sb;
		}
	}
	
	// Configuration security methods	
	private static Encryption _getEncryption(String password, boolean forceBase64utils) throws Exception {
		// Passes the password as the first argument and the Base64 text of its default-charset
		// bytes as the second; forceBase64utils picks which encoder makes that text, and the two
		// encoders can produce different text, for instance in line breaks.
		return Encryption.getDefault(
				password,
				(forceBase64utils ? Base64Utils.encode(password.getBytes()) :  Base64.encodeToString(password.getBytes(), Base64.DEFAULT)),
				new byte[16]);
	}
	
}
