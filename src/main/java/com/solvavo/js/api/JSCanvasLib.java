/*
 * Routes script calls to a canvas: execute matches the interned method name against four names
 * built by StringDecoder and forwards to addShapes, updateShapes, removeShapes or clear on the
 * LuaCanvas passed as the first argument. The first three also need a LuaTable as the second
 * argument. Bad argument counts or types raise LuaError with code 11001. Work happens only as side
 * effects on the canvas, since execute returns null in every path that does not throw.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.canvas.LuaCanvas;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSCanvasLib extends JSLibrary
{
    /**
     * Assigned once in the static initializer; nothing in this class reads it.
     */
    public static final String TAG;

    private Object[] argBuffer = null;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        TAG = StringDecoder.decode("",(char)(0xb718d439 ^ XorKeyProviderD.key()),(char)(0xaad33b33 ^ XorKeyProviderA.key()),(char)(0xa086883a ^ XorKeyProviderB.key()));
    }

    @Override
    public final Object[] execute(String methodName, Object[] obj) {
        // Interned, so the decoded method names can be compared by identity
        String interned = methodName.intern();

        // The == test compares references, so a branch matches only when decode returns the same
        // instance that intern produced for the incoming name.
        if(interned == StringDecoder.decode("",(char)(0xb718d443 ^ XorKeyProviderD.key()),(char)(0xa08688b6 ^ XorKeyProviderB.key()),(char)(0xb718d4af ^ XorKeyProviderD.key()))) {

            // Only the first two arguments are checked and used; any further ones are ignored.
            if (obj == null || obj.length < 2) {
                throw new LuaError(StringDecoder.decodeOther("",(char)(0xaad33bcc ^ XorKeyProviderA.key()),(char)(0xaad33b2b ^ XorKeyProviderA.key())), 11001);
            }
            if (obj[0] instanceof LuaCanvas && obj[1] instanceof LuaTable) {
                try {
                    ((LuaCanvas) obj[0]).addShapes((LuaTable) obj[1]);
                } catch (LuaError lerr) {
                    // A LuaError from addShapes is rethrown with code 6001 and the original
                    // message, so shape-data failures stay distinct from argument errors (11001).
                    throw new LuaError(6001, StringDecoder.decodeOther("",(char)(0x3fb2323b ^ XorKeyProviderC.key()),(char)(0xa0868833 ^ XorKeyProviderB.key())), lerr.getMessage());
                }
            } else {
                throw new LuaError(StringDecoder.decode("",(char)(0xaad33b65 ^ XorKeyProviderA.key()),(char)(0xb718d4cc ^ XorKeyProviderD.key()),(char)(0xa0868838 ^ XorKeyProviderB.key())), 11001);
            }
        } else if(interned == StringDecoder.decode("",(char)(0xa086885c ^ XorKeyProviderB.key()),(char)(0x3fb232f1 ^ XorKeyProviderC.key()),(char)(0xaad33b29 ^ XorKeyProviderA.key()))) {

            if (obj == null || obj.length < 2) {
                throw new LuaError(StringDecoder.decode("",(char)(0xaad33b37 ^ XorKeyProviderA.key()),(char)(0x3fb23206 ^ XorKeyProviderC.key()),(char)(0xaad33b29 ^ XorKeyProviderA.key())), 11001);
            }
            // Unlike the add branch, a LuaError thrown by updateShapes propagates unchanged.
            if (obj[0] instanceof LuaCanvas && obj[1] instanceof LuaTable) {
                ((LuaCanvas)obj[0]).updateShapes((LuaTable)obj[1]);
            } else {
                throw new LuaError(StringDecoder.decode("",(char)(0x3fb23205 ^ XorKeyProviderC.key()),(char)(0x3fb23251 ^ XorKeyProviderC.key()),(char)(0x3fb232b0 ^ XorKeyProviderC.key())), 11001);
            }
        } else if(interned == StringDecoder.decode("",(char)(0x3fb2323f ^ XorKeyProviderC.key()),(char)(0x3fb232da ^ XorKeyProviderC.key()),(char)(0xb718d4a8 ^ XorKeyProviderD.key()))) {

            // The argument checks match the update branch: at least two arguments, a canvas then a
            // table.
            if (obj == null || obj.length < 2) {
                throw new LuaError(StringDecoder.decode("",(char)(0x3fb232e5 ^ XorKeyProviderC.key()),(char)(0xaad33bd8 ^ XorKeyProviderA.key()),(char)(0xa086883b ^ XorKeyProviderB.key())), 11001);
            }
            // A LuaError from removeShapes also propagates unchanged.
            if (obj[0] instanceof LuaCanvas && obj[1] instanceof LuaTable) {
                ((LuaCanvas)obj[0]).removeShapes((LuaTable)obj[1]);
            } else {
                throw new LuaError(StringDecoder.decode("",(char)(0xaad33b2a ^ XorKeyProviderA.key()),(char)(0xb718d4e3 ^ XorKeyProviderD.key()),(char)(0xaad33b2c ^ XorKeyProviderA.key())), 11001);
            }
        } else if(interned == StringDecoder.decodeOther("",(char)(0xaad33b54 ^ XorKeyProviderA.key()),(char)(0xa086883d ^ XorKeyProviderB.key()))) {

            // Clear needs exactly one argument, so passing a canvas plus any extra value fails
            // with 11001 instead of being ignored.
            if (obj != null && obj.length == 1) {
                if (obj[0] instanceof LuaCanvas) {
                    ((LuaCanvas)obj[0]).clear();
                } else {
                    throw new LuaError(StringDecoder.decode("",(char)(0xaad33b48 ^ XorKeyProviderA.key()),(char)(0x3fb232c6 ^ XorKeyProviderC.key()),(char)(0x3fb232b6 ^ XorKeyProviderC.key())), 11001);
                }
            } else {
                throw new LuaError(StringDecoder.decodeOther("",(char)(0xa0868891 ^ XorKeyProviderB.key()),(char)(0xa0868838 ^ XorKeyProviderB.key())), 11001);
            }
        }
        // Reached after any successful branch and for unrecognised names alike, so an unknown
        // method does nothing and raises no error.
        return null;
    }

    @Override
    public String getNameSpace() {
        // Built on every call rather than stored once like TAG.
        return StringDecoder.decode("",(char)(0xb718d487 ^ XorKeyProviderD.key()),(char)(0xb718d4de ^ XorKeyProviderD.key()),(char)(0x3fb232b5 ^ XorKeyProviderC.key()));
    }
}
