package com.solravia.ip_switcher.dr1_0_0;

/*
 * Misc functions
 */
public class NXHelper
{
	/**
	 * No instances are made, since every member is static.
	 */
	private NXHelper()
	{
	}

	/*
	 * splits a string at each place delimited by 'chop'
	 * and returns each string. Will return an array holding
	 * only 's' if no 'chop' is found in the string 's'.
	 */
	public static String[] split(String s, String chop){

		int pieces = 1;
		int idx = 0;

		idx = s.indexOf(chop);

		if(idx >= 0){

			pieces++;

			do {
				idx = s.indexOf(chop, idx+chop.length());
				if(idx >= 0){
					// A later delimiter that ends the string adds no piece, so "a,b," gives
					// {"a","b"}. The first delimiter always counts, so "a," gives {"a",""}.
					if((idx + chop.length())< s.length())
						pieces++;
				}
			} while(idx >= 0);

			String[] strings = new String[pieces];

			idx = 0;

			// Each piece ends at the next delimiter at or after idx. Adjacent delimiters give an
			// empty piece, e.g. "a,,b" gives {"a","","b"}.
			for(int inc = 0; inc < pieces; inc++){

				if(s.indexOf(chop, idx)>=0)
					strings[inc] = s.substring(idx, (s.indexOf(chop, idx)));
				else
					strings[inc] = s.substring(idx);
				idx = s.indexOf(chop, idx) + chop.length();
			}
			return strings;
		}
		else{
			return new String[] { s };
		}

	}

	/* NetLinx ATOI() function
	 * Searches for longest possible integer...
	 */
	public static int ATOI(StringBuffer SearchString) {
		return ATOI(SearchString.toString());
	}
	public static int ATOI(String SearchString) {
		int nFinish = -1, nStart = -1;
		// The number starts at the first digit, or at a '-' directly followed by a digit. "x-5y"
		// gives -5 and "a-b7" gives 7.
		for (int x = 0; x < SearchString.length(); x++) {
			if ((SearchString.charAt(x) >= '0') &&
					(SearchString.charAt(x) <= '9')) {
				nStart = x;
				break;
			} else if ((SearchString.charAt(x) == '-') &&
					(SearchString.length() > (x + 1)) &&
					(SearchString.charAt(x + 1) >= '0') &&
					(SearchString.charAt(x + 1) <= '9')) {
				nStart = x;
				break;
			}
		}

		if (nStart >= 0) {
			if ((nStart + 1) == SearchString.length()) {
				if (SearchString.charAt(nStart) == '-')
					return 0;
				else
					return Integer.parseInt(SearchString.substring(nStart, SearchString.length()));
			} else {
				// The digit run ends at the first non-digit, so "12.5" gives 12.
				for (int x = nStart + 1; x < SearchString.length(); x++) {
					if ((SearchString.charAt(x) < '0') || (SearchString.charAt(x) > '9')) {
						nFinish = x;
						break;
					}
				}
				if (nStart != nFinish) {
					if (nFinish == -1) {
						// parseInt throws NumberFormatException when the run is outside int range,
						// e.g. "99999999999".
						return Integer.parseInt(SearchString.substring(nStart, SearchString.length()));
					} else {
						return Integer.parseInt(SearchString.substring(nStart, nFinish));
					}
				}

				// At this point, the only entry left is negative sign.

				if (SearchString.charAt(nFinish) == '-') {
					return 0;
				} else {
					return Integer.parseInt(SearchString.substring(nStart, SearchString.length()));
				}
			}
		} else {
			// A string with no digit yields 0, the same result as "0".
			return 0;
		}
	}

	/* NetLinx ATOI() function
	 * Searches for longest possible integer...
	 */
	public static Integer ATOIObj(StringBuffer SearchString) {
		return ATOIObj(SearchString.toString());
	}
	public static Integer ATOIObj(String SearchString) {
		int nFinish = -1, nStart = -1;
		for (int x = 0; x < SearchString.length(); x++) {
			if ((SearchString.charAt(x) >= '0') &&
					(SearchString.charAt(x) <= '9')) {
				nStart = x;
				break;
			} else if ((SearchString.charAt(x) == '-') &&
					(SearchString.length() > (x + 1)) &&
					(SearchString.charAt(x + 1) >= '0') &&
					(SearchString.charAt(x + 1) <= '9')) {
				nStart = x;
				break;
			}
		}

		if (nStart >= 0) {
			if ((nStart + 1) == SearchString.length()) {
				if (SearchString.charAt(nStart) == '-')
					return null;
				else
					return Integer.valueOf(SearchString.substring(nStart, SearchString.length()));
			} else {
				for (int x = nStart + 1; x < SearchString.length(); x++) {
					if ((SearchString.charAt(x) < '0') || (SearchString.charAt(x) > '9')) {
						nFinish = x;
						break;
					}
				}
				if (nStart != nFinish) {
					if (nFinish == -1) {
						// valueOf also throws NumberFormatException for a run outside int range.
						return Integer.valueOf(SearchString.substring(nStart, SearchString.length()));
					} else {
						return Integer.valueOf(SearchString.substring(nStart, nFinish));
					}
				}

				// At this point, the only entry left is negative sign.

				if (SearchString.charAt(nFinish) == '-') {
					return null;
				} else {
					return Integer.valueOf(SearchString.substring(nStart, SearchString.length()));
				}
			}
		} else {
			// Here null marks that no number was found, where ATOI returns 0.
			return null;
		}
	}

	/*

    NetLinx REMOVE_STRING() function
    Removes and returns the text from nStartPosition up to and including
    the first occurrence of targetSeq; returns an empty buffer if not found.

	 */
	public static StringBuffer REMOVE_STRING(StringBuffer cleaveString, String targetSeq, int nStartPosition) {
		// The search starts at nStartPosition, and the returned text runs from there through the
		// end of the match, which is also deleted. For example, "ab|cd|" with "|" from 0 returns
		// "ab|" and leaves "cd|". nStartPosition must not be negative, since substring and delete
		// reject it once a match is found.
		int nTargetIndex = cleaveString.toString().indexOf(targetSeq, nStartPosition);
		// When the target is absent, the buffer is left unchanged.
		if (nTargetIndex == -1) return new StringBuffer();
		final int nTargetEnd = nTargetIndex+targetSeq.length();
		final StringBuffer returnString = new StringBuffer(cleaveString.substring(nStartPosition, nTargetEnd));
		cleaveString.delete(nStartPosition, nTargetEnd);
		return returnString;
	}

	public static StringBuffer REMOVE_STRING(StringBuffer cleaveString, StringBuffer targetSeq, int nStartPosition) {
		return REMOVE_STRING(cleaveString, targetSeq.toString(), nStartPosition);
	}

	public static StringBuffer REMOVE_STRING(StringBuffer cleaveString, StringBuffer targetSeq) {
		return REMOVE_STRING(cleaveString, targetSeq.toString(), 0);
	}

	public static StringBuffer REMOVE_STRING(StringBuffer cleaveString, String targetSeq) {
		return REMOVE_STRING(cleaveString, targetSeq, 0);
	}

	/* Returns true unless the character is a control character or DEL.
	 */

	static public boolean isPrintable(char c) {

		// Only ASCII control codes and DEL are rejected, so any char above 0x7F counts as
		// printable.
		if (c < 0x20) return false;
		if (c == 0x7f) return false;
		return true;
	}

	/*
	 * Will display the passed in "String" as all hex values
	 */
	static public String renderTextAsNetLinxHex(String in)
	{
		return renderTextAsNetLinxHex(in, false);
	}

	/*
	 * Will display the passed in "String" as all hex values
	 */
	static public String renderTextAsNetLinxHex(String in, boolean useDoubleQuotes)
	{
		// Null or empty input gives "" without quotes, even when useDoubleQuotes is set.
		if (in==null || in.length()==0)
			return "";
		StringBuffer sb = new StringBuffer();
		if (useDoubleQuotes)
			sb.append('"');
		char c = in.charAt(0);
		// Codes below 16 get a leading zero so every byte shows two digits. Chars above 0xFF give
		// three or four digits. For example, "A\r" renders "$41,$0d".
		if (c < 16) {
			sb.append("$0").append(Integer.toHexString(c).toLowerCase());
		}
		else {
			sb.append("$").append(Integer.toHexString(c).toLowerCase());
		}
		for (int i = 1; i < in.length(); i++) {
			c = in.charAt(i);
			if (c < 16) {
				sb.append(",$0").append(Integer.toHexString(c).toLowerCase());
			}
			else {
				sb.append(",$").append(Integer.toHexString(c).toLowerCase());
			}
		}
		if (useDoubleQuotes)
			sb.append('"');
		return sb.toString();
	}

	/*
	 * Will display the passed in "String" as all decimal values
	 */
	static public String renderTextAsNetLinxDecimal(String in)
	{
		return renderTextAsNetLinxDecimal(in, false);
	}

	/*
	 * Will display the passed in "String" as all decimal values
	 */
	static public String renderTextAsNetLinxDecimal(String in, boolean useDoubleQuotes)
	{
		if (in==null || in.length()==0)
			return "";
		StringBuffer sb = new StringBuffer();
		if (useDoubleQuotes)
			sb.append('"');
		char c = in.charAt(0);
		// Each char becomes its code, so "A\r" renders "65,13".
		sb.append(Integer.toString(c).toLowerCase());
		for (int i = 1; i < in.length(); i++) {
			c = in.charAt(i);
			sb.append(",").append(Integer.toString(c).toLowerCase());
		}
		if (useDoubleQuotes)
			sb.append('"');
		return sb.toString();
	}

	/*
	 * Will display the passed in "String" as a mixed ascii string in the best way possible.
	 * Will _not_ include the enclosing double quotes, if required.
	 */
	static public String renderTextAsNetLinxMixedAscii(String in)
	{
		return renderTextAsNetLinxMixedAscii(in, false);
	}

	/*
	 * Will display the passed in "String" as a mixed ascii string in the best way possible.
	 * Will include the enclosing double quotes, if required.
	 */
	static public String renderTextAsNetLinxMixedAscii(String in, boolean useDoubleQuotes)
	{
		if (in==null || in.length()==0)
			return "";
		boolean inASCII = false;
		StringBuffer sb = new StringBuffer();
		if (useDoubleQuotes)
			sb.append('"');
		char c = in.charAt(0);
		// A single quote would end the quoted run, so it is always rendered as $27. For example,
		// "ab\r\nc" renders "'ab',$0d,$0a,'c'".
		if (isPrintable(c) && c != '\'') {
			sb.append("'").append(c);
			inASCII = true;
		} else {
			if (c < 16) {
				sb.append("$0").append(Integer.toHexString(c).toLowerCase());
			} else {
				sb.append("$").append(Integer.toHexString(c).toLowerCase());
			}
			inASCII = false;
		}
		for (int i = 1; i < in.length(); i++) {
			c = in.charAt(i);
			if (isPrintable(c) && c != '\'') {
				if (inASCII) {
					sb.append(c);
				} else {
					sb.append(",'").append(c);
					inASCII = true;
				}
			} else {
				// The open run must be closed before a numeric token is written.
				if (inASCII) {
					sb.append("'");
					inASCII = false;
				}
				if (c < 16) {
					sb.append(",$0").append(Integer.toHexString(c).toLowerCase());
				} else {
					sb.append(",$").append(Integer.toHexString(c).toLowerCase());
				}
			}
		}
		// The run is closed here when the input ends inside it.
		if (inASCII) {
			sb.append("'");
		}
		if (useDoubleQuotes)
			sb.append('"');

		return sb.toString();
	}

	/*
	 * Will display the passed in "String" as a mixed ascii string in the best way possible.
	 * Will _not_ include the enclosing double quotes, if required.
	 */
	static public String renderTextAsNetLinxMixedAsciiDec(String in)
	{
		return renderTextAsNetLinxMixedAsciiDec(in, false);
	}

	/*
	 * Will display the passed in "String" as a mixed ascii string in the best way possible.
	 * Will include the enclosing double quotes, if required.
	 */
	static public String renderTextAsNetLinxMixedAsciiDec(String in, boolean useDoubleQuotes)
	{
		if (in==null || in.length()==0)
			return "";
		boolean inASCII = false;
		StringBuffer sb = new StringBuffer();
		if (useDoubleQuotes)
			sb.append('"');
		char c = in.charAt(0);
		if (isPrintable(c) && c != '\'') {
			sb.append("'").append(c);
			inASCII = true;
		} else {
			if (c < 16) {
				sb.append("$0").append(Integer.toHexString(c).toLowerCase());
			} else {
				sb.append("$").append(Integer.toHexString(c).toLowerCase());
			}
			inASCII = false;
		}
		for (int i = 1; i < in.length(); i++) {
			c = in.charAt(i);
			if (isPrintable(c) && c != '\'') {
				if (inASCII) {
					sb.append(c);
				} else {
					sb.append(",'").append(c);
					inASCII = true;
				}
			} else {
				if (inASCII) {
					sb.append("'");
					inASCII = false;
				}
				// Non-printable characters in this loop are written as decimal, e.g. "ab\r"
				// renders "'ab',13".
				sb.append(",").append(Integer.toString(c));
			}
		}
		if (inASCII) {
			sb.append("'");
		}
		if (useDoubleQuotes)
			sb.append('"');

		return sb.toString();
	}

	/*
	 * This will decode all forms of NetLinx string format:
	 * $hexbyte,$hexbyte,'ascii ascii ascii',$hexbyte ... $hexbyte,'ascii'
	 * Will remove any outside double quotes. Will decode all contained forms
	 * of quoted strings in a huge StringBuffer containing the entire decoded string.
	 * If the string cannot be parsed, an empty string is returned.
	 * If an outside double quote is found, it is stripped, and the
	 * last character is not looked at (assume outside double quote).
	 */

	static public String decodeNetLinxStringFormat(String in) {

		final int DOLLAR_SIGN = '$';
		final int SINGLE_QUOTE = '\'';
		final int DOUBLE_QUOTE = '"';
		final int constState_typeNotYetDetermined = 0x0;
		final int constState_typePrintable = 0x1;
		final int constState_typeHex = 0x2;
		final int constState_typeDec = 0x3;

		int parseMode = constState_typeNotYetDetermined;

		StringBuffer sb = new StringBuffer(100);
		char cur = 0;

		int i = 0;
		int l = in.length();

		if (in.length() == 0)
			return "";

		// The trailing double quote is dropped only when the string also starts with one. A lone
		// "\"" gives i=1 and l=0, and so decodes to "".
		if (in.charAt(0) == DOUBLE_QUOTE) {
			i = 1;
			if (in.charAt(in.length()-1) == DOUBLE_QUOTE)
				--l;
		}

		while (i < l)
		{
			char c = in.charAt(i);
			// make sure in set [0-9a-fA-F,.]
			switch (parseMode) {
			case constState_typeNotYetDetermined:
				switch (c) {
				case SINGLE_QUOTE:
					parseMode = constState_typePrintable;
					break;
				case DOLLAR_SIGN:
					parseMode = constState_typeHex;
					break;
				case ',':
					parseMode = constState_typeNotYetDetermined;
					break;
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					parseMode = constState_typeDec; cur = (char) (c - '0');
					break;
				// Any other character between tokens, a space included, aborts the whole decode
				// with "". That result cannot be told apart from decoding an empty input.
				default:
					return ("");
				}
				break;

			// Inside a quoted run every character, including commas, '$' and digits, is copied as
			// is. The next single quote ends the run, so a literal single quote can only be
			// encoded as $27.
			case constState_typePrintable:
				switch(c)
				{
				case SINGLE_QUOTE:
					parseMode = constState_typeNotYetDetermined;
					break;
				default:
					sb.append(c);
					break;
				}
				break;

			case constState_typeHex:
				switch(c) {
				case ',':
					// The accumulated value keeps only its low 8 bits, so each token yields one
					// byte-sized char: "$141" gives 0x41 and decimal "321" gives 65, both 'A'. For
					// long digit runs the char arithmetic has already wrapped at 16 bits before
					// this mask.
					cur = (char) (cur & 0xFF);
					sb.append(cur);
					cur = 0;
					parseMode = constState_typeNotYetDetermined;
					break;
				case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
					cur = (char) ((cur * 16) + (c - 'a') + 10);
					break;
				case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
					cur = (char) ((cur * 16) + (c - 'A') + 10);
					break;
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					cur = (char) ((cur * 16) + (c - '0'));
					break;
				default:
					return (""); // error parsing

				}
				break;

			case constState_typeDec:
				switch(c) {
				case ',':
					cur = (char) (cur & 0xFF);
					sb.append(cur);
					cur = 0;
					parseMode = constState_typeNotYetDetermined;
					break;
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					cur = (char) ((cur * 10) + (c - '0'));
					break;
				default:
					return (""); // error parsing
				}
				break;
			}
			i++;

		}
		// A trailing hex or decimal token has no closing comma, so it is emitted here. A lone "$"
		// at the end emits char 0. An unclosed single-quoted run needs nothing more, since its
		// text is already appended.
		switch(parseMode) {
		case constState_typeDec:
		case constState_typeHex:
			cur = (char) (cur & 0xFF);
			sb.append(cur);
			cur = 0;
			parseMode = constState_typeNotYetDetermined; // effectively ends the parsing
			break;
		}

		return sb.toString();

	}

	/*
	 * This will decode all forms of NetLinx string format:
	 * $hexbyte,$hexbyte,'ascii ascii ascii',$hexbyte ... $hexbyte,'ascii'
	 * The first double quote must be present; a trailing double quote is skipped if present.
	 *
	 * Will decode all contained forms
	 * of quoted strings in a huge StringBuffer containing the entire decoded string.
	 * If the string does not start with a double quote, the same string is returned.
	 * If the string cannot be parsed, an empty string is returned.
	 */

	static public String decodeNetLinxStringFormatAuto(String in) {

		final int DOLLAR_SIGN = '$';
		final int SINGLE_QUOTE = '\'';
		final int DOUBLE_QUOTE = '"';
		final int constState_typeNotYetDetermined = 0x0;
		final int constState_typePrintable = 0x1;
		final int constState_typeHex = 0x2;
		final int constState_typeDec = 0x3;

		int parseMode = constState_typeNotYetDetermined;

		StringBuffer sb = new StringBuffer(100);
		char cur = 0;

		int i = 0;
		int l = in.length();

		if (in.length() == 0)
			return "";

		// FIRST check for starting double quote.
		// If not there, we will assume the string is not an encoded string, OK?

		if (in.charAt(0) == DOUBLE_QUOTE) {
			i = 1;
			if (in.charAt(in.length()-1) == DOUBLE_QUOTE) // check for terminating quote.
				--l; // we don't even look at last char.


				System.out.println("i=="+i+" l=="+l);


			while (i < l) // looping stops at the end or on an unexpected character
			{

				char c = in.charAt(i);
				// make sure in set [0-9a-fA-F,.]
				switch (parseMode) {
				case constState_typeNotYetDetermined:
					switch (c) {
					case SINGLE_QUOTE:
						parseMode = constState_typePrintable;
						break;
					case DOLLAR_SIGN:
						parseMode = constState_typeHex;
						break;
					case ',':
						parseMode = constState_typeNotYetDetermined;
						break;
					case '0': case '1': case '2': case '3': case '4':
					case '5': case '6': case '7': case '8': case '9':
						parseMode = constState_typeDec; cur = (char) (c - '0');
						break;
					default:
						return (""); // not detected as encoded.
					}
					break;

				case constState_typePrintable:
					switch(c)
					{
					case SINGLE_QUOTE:
						parseMode = constState_typeNotYetDetermined;
						break;
					default:
						sb.append(c);
						break;
					}
					break;

				case constState_typeHex:
					switch(c) {
					case ',':
						cur = (char) (cur & 0xFF);
						sb.append(cur);
						cur = 0;
						parseMode = constState_typeNotYetDetermined;
						break;
					case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
						cur = (char) ((cur * 16) + (c - 'a') + 10);
						break;
					case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
						cur = (char) ((cur * 16) + (c - 'A') + 10);
						break;
					case '0': case '1': case '2': case '3': case '4':
					case '5': case '6': case '7': case '8': case '9':
						cur = (char) ((cur * 16) + (c - '0'));
						break;
					default:
						return (""); // error parsing

					}
					break;

				case constState_typeDec:
					switch(c) {
					case ',':
						cur = (char) (cur & 0xFF);
						sb.append(cur);
						cur = 0;
						parseMode = constState_typeNotYetDetermined;
						break;
					case '0': case '1': case '2': case '3': case '4':
					case '5': case '6': case '7': case '8': case '9':
						cur = (char) ((cur * 10) + (c - '0'));
						break;
					default:
						return ""; // error parsing
					}
					break;
				}
				i++;
			}

			switch(parseMode) {
			case constState_typeDec:
			case constState_typeHex:
				cur = (char) (cur & 0xFF);
				sb.append(cur);
				cur = 0;
				parseMode = constState_typeNotYetDetermined; // effectively ends the parsing
				break;
			}

			return sb.toString(); // OK, we decoded the thing
		}
		// Input without a leading double quote comes back unchanged, so plain text passes through.
		// A parse error inside quoted input still gives "".
		return in;
	}

}
