package com.solvavo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The string library (StringLib, which the Lua VM registers and JSStringLib forwards to) by method
 * index: its rules for prefixes, given chars and e-mail forms, and a wrong argument type.
 */
@RunWith(RobolectricTestRunner.class)
public class StringLibTest {

    @Test
    public void prefixSuffixAndGivenCharsRules() {
        StringLib lib = new StringLib();
        assertArrayEquals(new Object[]{true}, lib.execute(0, new Object[]{"Hello", "he", true}));
        assertArrayEquals(new Object[]{false}, lib.execute(0, new Object[]{"Hello", "he"}));
        assertArrayEquals(new Object[]{false}, lib.execute(1, new Object[]{"lo", "Hello"}));
        LuaTable chars = new LuaTable();
        chars.add("a");
        chars.add("b");
        assertArrayEquals(new Object[]{true}, lib.execute(6, new Object[]{"abba", chars}));
        assertArrayEquals(new Object[]{false}, lib.execute(6, new Object[]{"abc", chars}));
        assertArrayEquals(new Object[]{true}, lib.execute(7, new Object[]{"xyz", chars}));
        assertArrayEquals(new Object[]{false}, lib.execute(9, new Object[]{"a@b"}));
        assertArrayEquals(new Object[]{true}, lib.execute(9, new Object[]{"a.b@c.org"}));
        try {
            lib.execute(10, new Object[]{5.0});
            fail("a number is no string");
        } catch (LuaError expected) {
        }
    }
}
