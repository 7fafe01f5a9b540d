/*
 * Exercises NXHelper's static helpers through fixed inputs and their expected outputs. The
 * rendering and decoding checks share TEXT, the letter A followed by a carriage return, so that
 * each format can be compared against the same text. The last two assertions render a text that
 * contains single quotes and decode it again, checking that the round trip keeps the quotes.
 */
package com.solravia.ip_switcher.dr1_0_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 *	NXHelper's jobs: splitting, ATOI, REMOVE_STRING, rendering and decoding NetLinx string notation.
 */
public class NXHelperTest
{
	private static final String TEXT = "A\r";

	@Test
	public void splitsAtEachDelimiter()
	{
		assertArrayEquals(new String[] { "a", "b", "c" }, NXHelper.split("a,b,c", ","));
		// A leading delimiter yields an empty first field.
		assertArrayEquals(new String[] { "", "a", "b" }, NXHelper.split(",a,b", ","));
	}

	@Test
	public void atoiFindsTheNumberInText()
	{
		assertEquals(-12, NXHelper.ATOI("VOL=-12dB"));
		assertEquals(Integer.valueOf(-12), NXHelper.ATOIObj("VOL=-12dB"));
		// With no digits, ATOI gives 0 while ATOIObj gives null, which tells a missing number
		// apart from a zero.
		assertEquals(0, NXHelper.ATOI("VOL=dB"));
		assertNull(NXHelper.ATOIObj("VOL=dB"));
	}

	@Test
	public void removeStringTakesUpToTheTarget()
	{
		StringBuffer sbBuffer = new StringBuffer("INPUT=3\r\nVOL");
		assertEquals("INPUT=3\r\n", NXHelper.REMOVE_STRING(sbBuffer, "\r\n").toString());
		assertEquals("VOL", sbBuffer.toString());
		// Without the target, the buffer is left untouched and "" is returned.
		assertEquals("", NXHelper.REMOVE_STRING(sbBuffer, "\r\n").toString());
		assertEquals("VOL", sbBuffer.toString());
	}

	@Test
	public void rendersTextAsNetLinx()
	{
		// 'A' is 65, or $41, and the carriage return is 13, or $0d.
		assertEquals("$41,$0d", NXHelper.renderTextAsNetLinxHex(TEXT));
		assertEquals("65,13", NXHelper.renderTextAsNetLinxDecimal(TEXT));
		assertEquals("\"'A',$0d\"", NXHelper.renderTextAsNetLinxMixedAscii(TEXT, true));
		assertEquals("'A',13", NXHelper.renderTextAsNetLinxMixedAsciiDec(TEXT));
	}

	@Test
	public void decodesNetLinxStringFormat()
	{
		assertEquals(TEXT, NXHelper.decodeNetLinxStringFormat("\"'A',$0d\""));
		assertEquals(TEXT, NXHelper.decodeNetLinxStringFormat("65,13"));
		assertEquals(TEXT, NXHelper.decodeNetLinxStringFormatAuto("\"$41,$0d\""));
		// Input not wrapped in double quotes is returned unchanged.
		assertEquals("'A',$0d", NXHelper.decodeNetLinxStringFormatAuto("'A',$0d"));
		assertEquals("'it's", NXHelper.decodeNetLinxStringFormat(NXHelper.renderTextAsNetLinxMixedAscii("'it's")));
		assertEquals("'it's", NXHelper.decodeNetLinxStringFormat(NXHelper.renderTextAsNetLinxMixedAsciiDec("'it's")));
	}
}
