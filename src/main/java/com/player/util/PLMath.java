/*
 * Numeric text helpers; string2Float turns Float.parseFloat's unchecked failure into a checked
 * ParseException.
 */
package com.player.util;

import java.text.ParseException;

public class PLMath {
    /**
     * Parses text such as "1920" or "1920.0", and throws ParseException for text that is not a
     * number.
     */
    public static float string2Float(String text) throws ParseException {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            // The error offset is always 0, whichever character failed, and the whole text becomes
            // the message.
            throw new ParseException(text, 0);
        }
    }
}
