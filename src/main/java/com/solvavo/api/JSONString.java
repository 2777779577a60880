/*
 * Holds a JSON text and a read cursor for tokenizing it. The constructor removes space characters
 * that lie outside double quotes and rewinds the cursor; callers then step through the text with
 * next, back and more, or take a trimmed run of characters with nextTo. Quote tracking treats a
 * quote preceded by a backslash as literal, so delimiters inside quoted strings are kept.
 */
package com.solvavo.api;

public class JSONString
{
    private String source = null;
    private int position = 0;

    static {
		 try{Class.forName("");}catch(Exception e){}
	}
	
	public JSONString(String s)
    {
        source = s;
        stripWhitespace();
    }

    /**
     * This method will remove white space that appears in the json string that
     * doesn't appear between quotes
     */
    private void stripWhitespace()
    {
        StringBuffer sb = new StringBuffer();
        char prevChar = ' ';
        boolean insideQuotes = false;
        while (more())
        {
            char c = source.charAt(position);

            if (c == '"' && prevChar != '\\')
            {
                insideQuotes = !insideQuotes;
            }

            // Only the space character is removed; tabs, newlines and carriage returns are kept,
            // so nextTo can still stop on line breaks. For example, {"a b": 1} becomes {"a b":1}.
            if (c != ' ' || (c == ' ' && insideQuotes))
            {
                sb.append(c);
            }

            prevChar = c;
            ++position;
        }
        source = sb.toString();
        position = 0;
    }

    /**
     * This method checks whether the given string, unless it is a single
     * quoted string, contains any special JSON characters.
     */
    public boolean areSpecialCharactersPresent(String str)
    {
        int indexOfFirstQuote = str.indexOf('"');
        //The string is just one big string in quotes...so send false
        if (indexOfFirstQuote == 0
                && str.indexOf('"', 1) == str.length() - 1)
        {
            return false;
        }
        return (str.indexOf('{') >= 0 || str.indexOf('}') >= 0 
                || str.indexOf('[') >= 0 || str.indexOf(']') >= 0 
                || str.indexOf(':') >= 0 || str.indexOf(',') >= 0);
    }

    public void back()
    {
        if (position > 0)
        {
            --position;
        }
    }

    public boolean more()
    {
        return position < source.length();
    }

    public char next()
    {
        if (more())
        {
            char c = source.charAt(position);
            ++position;
            return c;
        }
        // Char 0 marks the end of input, and nextTo stops on it.
        return 0;
    }

    public String nextTo(char delims)
    {
        StringBuffer sb = new StringBuffer();
        char prevChar = ' ';
        char c;
        boolean insideQuotes = false;
        for (;;)
        {
            c = next();
            if (c == '"' && prevChar != '\\')
            {
                insideQuotes = !insideQuotes;
            }

            // Stops at end of input, or at the delimiter, \n or \r when outside quotes. The
            // stopping character is pushed back, so the caller's next call to next reads it: with
            // source a,b and delims ',', the result is a and the cursor rests on the comma.
            if (c == 0 || !insideQuotes && (c == delims
                    || c == '\n' || c == '\r'))
            {
                if (c != 0)
                {
                    back();
                }
                break;
            }
            else 
            {
                sb.append(c);
                prevChar = c;
            }
        }
        return sb.toString().trim();
    }

    public String nextTo(String delims)
    {
        char c;
        StringBuffer sb = new StringBuffer();
        char prevChar = ' ';
        boolean insideQuotes = false;
        for (;;)
        {
            c = next();
            if (c == '"' && prevChar != '\\')
            {
                insideQuotes = !insideQuotes;
            }

            // Same rule as the single-character form, except that any character contained in
            // delims ends the run.
            if (c == 0 || !insideQuotes && (delims.indexOf(c) >= 0
                    || c == '\n' || c == '\r'))
            {
                if (c != 0)
                {
                    back();
                }
                break;
            }
            else 
            {
                sb.append(c);
                prevChar = c;
            }
        }
        return sb.toString().trim();
    }
}
