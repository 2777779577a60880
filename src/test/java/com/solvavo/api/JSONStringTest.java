package com.solvavo.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONStringTest {

    @Test(timeout = 5000)
    public void aQuoteLeftOpenEndsTheValueAtTheEndOfTheText() {
        JSONString json = new JSONString("\"name,x");

        assertEquals("\"name,x", json.nextTo(','));
    }

    @Test(timeout = 5000)
    public void aQuoteLeftOpenEndsTheValueAtTheEndOfTheTextForDelimiterStrings() {
        JSONString json = new JSONString("\"name,x");

        assertEquals("\"name,x", json.nextTo(",}"));
    }
}
