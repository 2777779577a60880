/*
 * Exposes factory functions to the script VM: execute takes a function name, logs it, matches it
 * against names built by StringDecoder.decode and hands the argument array to one of three private
 * builders. Each builder checks the first argument, then asks KonyJSVM.createJSObject for a
 * MediaServer or a Recorder under a type name that is also decoded. The built object, or null,
 * comes back as the only element of the result array. Every string is rebuilt on each call from
 * chars that XOR a constant with an XorKeyProvider key, and the builders share no state.
 */
package com.solvavo.api.Media;

import app.bridge.Recorder;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFile;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSMediaFactoryLib extends JSLibrary {
   private static final String DECODED_TEXT_FIRST;
   private static final String DECODED_TEXT_SECOND;
   private static final String DECODED_TEXT_THIRD;
   private static final String DECODED_TEXT_FOURTH;

   // Decodes the class's string constants when the class is loaded.
   static {
      try {
         Class.forName("");
      } catch (NoClassDefFoundError | ClassNotFoundException e) {}
      DECODED_TEXT_FIRST = StringDecoder.decode("", (char) (0xa08688a2 ^ XorKeyProviderB.getKey()), (char) (0xaad33b29 ^ XorKeyProviderA.getKey()));
      DECODED_TEXT_SECOND = StringDecoder.decode("", (char) (0xa086888d ^ XorKeyProviderB.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()));
      DECODED_TEXT_THIRD = StringDecoder.decode("", (char) (0x3fb2324d ^ XorKeyProviderC.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()));
      DECODED_TEXT_FOURTH = StringDecoder.decode("", (char) (0xaad33bf5 ^ XorKeyProviderA.getKey()), (char) (0x3fb232ba ^ XorKeyProviderC.getKey()));
   }

   /**
    * Builds a MediaServer from a String first argument. Null or empty params yield null, and a
    * null or non-String first element raises LuaError code 100. Otherwise the whole params array
    * is passed on unchanged.
    */
   private MediaServer createMediaServerByName(Object[] params) {
      MediaServer ms = null;
      if(params != null && params.length != 0) {
         if(params[0] == null || !(params[0] instanceof String)) {
            throw new LuaError(100, StringDecoder.decode("", (char) (0xa0868863 ^ XorKeyProviderB.getKey()), (char) (0xaad33b58 ^ XorKeyProviderA.getKey()), (char) (0xb718d4af ^ XorKeyProviderD.getKey())), StringDecoder
                  .decode("", (char) (0xb718d461 ^ XorKeyProviderD.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())));
         } else {
            // The cast assumes createJSObject returns a MediaServer for this decoded type name;
            // any other object type throws ClassCastException here.
            ms = (MediaServer)KonyJSVM.createJSObject(StringDecoder
               .decode("", (char) (0x3fb23228 ^ XorKeyProviderC.getKey()), (char) (0xa086889f ^ XorKeyProviderB.getKey()), (char) (0xb718d4aa ^ XorKeyProviderD.getKey())), params);
            return ms;
         }
      } else {
         // Empty input is not an error: execute then returns an array holding null.
         return null;
      }
   }
   /**
    * Same contract as createMediaServerByName, except that the first argument must be a KonyFile
    * and a different decoded type name is used.
    */
   private MediaServer createMediaServer(Object[] params) {
      MediaServer ms = null;
      if(params != null && params.length != 0) {
         // A String path here is rejected with LuaError code 100, even though
         // createMediaServerByName accepts one.
         if(params[0] == null || !(params[0] instanceof KonyFile)) {
            throw new LuaError(100, StringDecoder.decode("", (char) (0xa086882a ^ XorKeyProviderB.getKey()), (char) (0xaad33b2a ^ XorKeyProviderA.getKey())), StringDecoder
                  .decode("", (char) (0xb718d48e ^ XorKeyProviderD.getKey()), (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())));
         } else {
            ms = (MediaServer)KonyJSVM.createJSObject(StringDecoder
               .decode("", (char) (0xa0868809 ^ XorKeyProviderB.getKey()), (char) (0xb718d45a ^ XorKeyProviderD.getKey()), (char) (0xaad33b2b ^ XorKeyProviderA.getKey())), params);
            return ms;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null, so this library supplies no namespace name of its own.
    */
   @Override
   public String getNameSpace() {
      return null;
   }

   /**
    * Dispatches one script call. funcName must be non-null, since intern is called on it at once.
    * Branches are tried in order, and at most one builder runs per call.
    */
   @Override
   public Object[] execute(String funcName, Object[] params) {
      // The branches compare with ==, which checks identity. A runtime-built funcName is therefore
      // interned first so that it can be the same pooled instance as a matching decoded string.
      String internedName = funcName.intern();
      KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (0xa086882d ^ XorKeyProviderB.getKey()), (char) (0x3fb232ff ^ XorKeyProviderC.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey())), StringDecoder.decode("", (char) (0xb718d431 ^ XorKeyProviderD.getKey()), (char) (0xa086883e ^ XorKeyProviderB.getKey())) + funcName);
      KonyJSObject obj = null;
      // Each of the three name strings is decoded again on every call rather than cached in a
      // field.
      if(internedName == StringDecoder.decode("", (char) (0xaad33b7e ^ XorKeyProviderA.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()))) {
         obj = this.createMediaServer(params);
         KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (0xa08688d9 ^ XorKeyProviderB.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())), StringDecoder.decode("", (char) (0x3fb23211 ^ XorKeyProviderC.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey())) + funcName);
      } else if(internedName == StringDecoder.decode("", (char) (0xaad33b6c ^ XorKeyProviderA.getKey()), (char) (0x3fb232f7 ^ XorKeyProviderC.getKey()), (char) (0xaad33b29 ^ XorKeyProviderA.getKey()))) {
         obj = this.createMediaServerByName(params);
         KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (0x3fb2325b ^ XorKeyProviderC.getKey()), (char) (0xb718d4ad ^ XorKeyProviderD.getKey())), StringDecoder.decode("", (char) (0xaad33b8d ^ XorKeyProviderA.getKey()), (char) (0xaad33b2f ^ XorKeyProviderA.getKey())) + funcName);
      } else if(internedName == StringDecoder.decode("", (char) (0xaad33bda ^ XorKeyProviderA.getKey()), (char) (0xa086883d ^ XorKeyProviderB.getKey()))) {
         obj = this.createRecorder(params);
         KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (0xb718d492 ^ XorKeyProviderD.getKey()), (char) (0xa086886c ^ XorKeyProviderB.getKey()), (char) (0x3fb232b3 ^ XorKeyProviderC.getKey())), StringDecoder.decode("", (char) (0xa086881f ^ XorKeyProviderB.getKey()), (char) (0xb718d4bf ^ XorKeyProviderD.getKey()), (char) (0x3fb232b4 ^ XorKeyProviderC.getKey())) + funcName);
      }

      // When no branch matches, obj stays null and the caller still gets a one-element array
      // holding null, not an empty array. Builder errors propagate as LuaError instead.
      return new Object[]{obj};
   }

   /**
    * Builds a Recorder from a KonyFile first argument and an optional options table whose two
    * callback entries are type-checked before creation.
    */
   private Recorder createRecorder(Object[] params) {
      Recorder recorder = null;
      if(params != null && params.length != 0) {
         if(params[0] == null || !(params[0] instanceof KonyFile)) {
            throw new LuaError(100, StringDecoder.decode("", (char) (0xaad33b14 ^ XorKeyProviderA.getKey()), (char) (0xa0868822 ^ XorKeyProviderB.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())), StringDecoder
                  .decode("", (char) (0x3fb23267 ^ XorKeyProviderC.getKey()), (char) (0xb718d489 ^ XorKeyProviderD.getKey()), (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())));
         } else {
            // The second argument is inspected only when it is a LuaTable. Any other value there,
            // or a missing one, skips the callback checks entirely.
            if(params.length > 1 && params[1] != null && params[1] instanceof LuaTable) {
               LuaTable optionsTable = (LuaTable)params[1];
               Object firstCallback = optionsTable
                  .getTable(StringDecoder.decode("", (char) (0xb718d4ee ^ XorKeyProviderD.getKey()), (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())));
               Object secondCallback = optionsTable
                  .getTable(StringDecoder.decode("", (char) (0x3fb232a7 ^ XorKeyProviderC.getKey()), (char) (0xaad33bad ^ XorKeyProviderA.getKey()), (char) (0xa086883c ^ XorKeyProviderB.getKey())));
               // A missing entry, given by getTable as LuaNil.nil, is allowed. A present entry
               // must be a Function, so a string or number under that key raises LuaError code
               // 100.
               if(firstCallback != LuaNil.nil && !(firstCallback instanceof Function)) {
                  throw new LuaError(100, StringDecoder.decode("", (char) (0xb718d48c ^ XorKeyProviderD.getKey()), (char) (0x3fb232a7 ^ XorKeyProviderC.getKey()), (char) (0xaad33b2b ^ XorKeyProviderA.getKey())), StringDecoder
                        .decode("", (char) (0x3fb23222 ^ XorKeyProviderC.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())));
               }

               // Both keys are checked independently, so a table with only one valid callback
               // still passes.
               if(secondCallback != LuaNil.nil && !(secondCallback instanceof Function)) {
                  throw new LuaError(100, StringDecoder.decode("", (char) (0xaad33b66 ^ XorKeyProviderA.getKey()), (char) (0xa0868886 ^ XorKeyProviderB.getKey()), (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())), StringDecoder
                        .decode("", (char) (0xa08688c8 ^ XorKeyProviderB.getKey()), (char) (0xa086883f ^ XorKeyProviderB.getKey())));
               }
            }

            // The options table is not unpacked here: the original params array, callbacks
            // included, goes to createJSObject as is.
            recorder = (Recorder)KonyJSVM.createJSObject(StringDecoder
               .decode("", (char) (0xb718d447 ^ XorKeyProviderD.getKey()), (char) (0xaad33b33 ^ XorKeyProviderA.getKey()), (char) (0xb718d4ae ^ XorKeyProviderD.getKey())), params);
            return recorder;
         }
      } else {
         return null;
      }
   }
}
