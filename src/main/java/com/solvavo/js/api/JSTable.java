package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

/**
 * A table handed to the scripts, with a cursor over its keys that can be walked again after
 * reset.
 */
public class JSTable extends LuaTable {
    protected KeyEnumeration enumeration = new KeyEnumeration();

    public JSTable() {
    }

    public class KeyEnumeration implements Enumeration {
        private int position;

        @Override
        public boolean hasMoreElements() {
            return position < map.size();
        }

        @Override
        public Object nextElement() {
            return getKeys()[position++];
        }

        public void reset() {
            position = 0;
        }
    }
}
