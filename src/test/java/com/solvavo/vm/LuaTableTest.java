package com.solvavo.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LuaTableTest {

    @Test
    public void arrayPartIsReadFromOneAndHashPartByKey() {
        LuaTable table = new LuaTable(2, 1);
        table.add("first");
        table.add(2.0);
        table.setTable("name", "value");

        assertEquals(2, table.size());
        assertEquals(1, table.hashSize());
        assertEquals("first", table.getTable(1.0));
        assertEquals(2.0, table.getTable(2));
        assertEquals("value", table.getTable("name"));
        assertArrayEquals(new Object[]{"first", 2.0}, table.getArrayValues());
        assertArrayEquals(new Object[]{"name"}, table.getKeys());
    }

    @Test
    public void missingKeysReadAsNilAndNilRemovesKey() {
        LuaTable table = new LuaTable();
        table.setTable("a", "x");
        table.setTable("b", "y");

        table.setTable("a", null);
        table.setTable("b", LuaNil.nil);

        assertSame(LuaNil.nil, table.getTable("a"));
        assertSame(LuaNil.nil, table.getTable("b"));
        assertSame(LuaNil.nil, table.getTable(1.0));
        assertSame(LuaNil.nil, table.getTable(null));
        assertEquals(0, table.hashSize());
    }

    @Test
    public void numberKeysWriteTheArrayPartOrTheNextSlotElseTheHashPart() {
        LuaTable table = new LuaTable();
        table.add("one");

        table.setTable(1.0, "uno");
        table.setTable(2, "two");
        table.setTable(5.0, "five");
        table.setTable(0.5, "half");

        assertArrayEquals(new Object[]{"uno", "two"}, table.getArrayValues());
        assertEquals("five", table.getTable(5));
        assertEquals("half", table.getTable(0.5));
        assertEquals(2, table.hashSize());
    }

    @Test
    public void nilInTheLastArraySlotShortensTheArrayPart() {
        LuaTable table = new LuaTable();
        table.add("one");
        table.add("two");

        table.setTable(2.0, LuaNil.nil);

        assertEquals(1, table.size());
        assertArrayEquals(new Object[]{"one"}, table.getArrayValues());
    }
}
