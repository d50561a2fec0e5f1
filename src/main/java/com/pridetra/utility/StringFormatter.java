package com.pridetra.utility;

public class StringFormatter {

    /**
     * Upper-cases the first letter of every word ("john doe" gives "John Doe"); the rest of each
     * word and the spacing stay as they are. Null gives null.
     */
    public static String capitalizeWord(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
