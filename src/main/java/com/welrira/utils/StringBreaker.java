/*
 * Splits a string into TextLayout lines no wider than the given length, breaking at word
 * boundaries and measuring with the given font.
 */
package com.welrira.utils;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Break a string at a maximum line width where the line ends at the nearest word boundary.
 */
public class StringBreaker
{
	public static Vector<TextLayout> breakString(String stringValue, Font stringFont, float lineLength)
	{
		Hashtable<TextAttribute,Font> map = new Hashtable<TextAttribute,Font>();
		map.put(TextAttribute.FONT, stringFont);
		// An empty string with this non-empty attribute map makes AttributedString throw
		// IllegalArgumentException.
		AttributedString attributedStringValue = new AttributedString(stringValue, map);

		AttributedCharacterIterator iterator = attributedStringValue.getIterator();
		int textStart = iterator.getBeginIndex();
		int textEnd = iterator.getEndIndex();

		// Measures with an identity transform, without antialiasing or fractional metrics.
		LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(iterator, new FontRenderContext(null, false, false));
		lineBreakMeasurer.setPosition(textStart);

		Vector<TextLayout> StringLines = new Vector<TextLayout>();
		// Each nextLayout call moves the position past the text it consumed, so the loop ends at
		// the text end. A word wider than lineLength is broken mid-word.
		while (lineBreakMeasurer.getPosition() < textEnd) {
			TextLayout layout = lineBreakMeasurer.nextLayout(lineLength);
			StringLines.addElement(layout);
		}

		return StringLines;
	}


}
