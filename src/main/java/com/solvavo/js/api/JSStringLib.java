/*
 * Exposes a fixed set of string operations under one namespace by relaying calls to a shared
 * StringLib instance. Callers read the exported names from getMethods, then call execute with a
 * position from 0 to 12. execute turns that position into a method name, finds that name in a
 * name-to-index map built from the StringLib, and passes the parameters on unchanged. The
 * StringLib and its map are static fields, created by the first constructor call and shared by
 * every instance after that.
 */
package com.solvavo.js.api;

import com.solvavo.api.StringLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class JSStringLib implements com.solvavo.libintf.Library {
   /**
    * Shared delegate that does the actual work; it is set only in the constructor, so it is
    * non-null whenever an instance method such as execute runs.
    */
   private static Library stringLib;
   /**
    * Maps each StringLib method name to the index that StringLib.execute expects; CommonUtil
    * builds it from the same object held in stringLib, so the two always describe one library.
    */
   private static HashMap<String, Integer> methodIndices;
   // Exported method names, decoded at class load
   public static final String[] methods = new String[]{StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x194089b6), (char)(XorKeyC.getKey() ^ 0x87572d32)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyC.getKey() ^ 0x87572de9), (char)(XorKeyA.getKey() ^ 0x3d32bc7d)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bc2b), (char)(XorKeyA.getKey() ^ 0x3d32bccb), (char)(XorKeyD.getKey() ^ 0x194089b4)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x194089cd), (char)(XorKeyD.getKey() ^ 0x194089be)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x19408973), (char)(XorKeyA.getKey() ^ 0x3d32bc76)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyB.getKey() ^ 0x93abfb83), (char)(XorKeyC.getKey() ^ 0x87572d4f), (char)(XorKeyD.getKey() ^ 0x194089b1)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x194089a4), (char)(XorKeyC.getKey() ^ 0x87572d3b)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyD.getKey() ^ 0x194089e3), (char)(XorKeyA.getKey() ^ 0x3d32bc8b), (char)(XorKeyA.getKey() ^ 0x3d32bc76)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyD.getKey() ^ 0x19408934), (char)(XorKeyA.getKey() ^ 0x3d32bc50), (char)(XorKeyD.getKey() ^ 0x194089b7)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bc15), (char)(XorKeyA.getKey() ^ 0x3d32bc6d), (char)(XorKeyC.getKey() ^ 0x87572d3f)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bc90), (char)(XorKeyA.getKey() ^ 0x3d32bc73)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyC.getKey() ^ 0x87572d4f), (char)(XorKeyA.getKey() ^ 0x3d32bcdc), (char)(0x3d32bc76 ^ XorKeyA.getKey())), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyC.getKey() ^ 0x87572d7b), (char)(XorKeyD.getKey() ^ 0x194089bf))};

   public JSStringLib() {
      // Only the first instance builds the delegate and the map; later instances reuse them, so
      // the map is computed once per class load.
      if (stringLib == null) {
         stringLib = new StringLib();
         methodIndices = CommonUtil.getMethodIndicesMap(stringLib);
      }

   }

   // Forwards each call to StringLib, looking up its method index by decoded name
   @Override
   public Object[] execute(int methodIndex, Object[] params) {
      // The position selects a name through StringDecoder, and the map converts that name into the
      // delegate's own index, so this class's ordering and StringLib's ordering need not match. If
      // a name is absent from the map, get returns null, and unboxing it for the int parameter
      // throws NullPointerException. Whatever StringLib returns is passed back as is.
      switch(methodIndex) {
      case 0:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bccb), (char)(XorKeyB.getKey() ^ 0x93abfb16))), params);
      case 1:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x194089b1), (char)(XorKeyC.getKey() ^ 0x87572d3b))), params);
      case 2:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyD.getKey() ^ 0x194089ea), (char)(XorKeyD.getKey() ^ 0x19408904), (char)(0x194089b0 ^ XorKeyD.getKey()))), params);
      case 3:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x194089cb), (char)(XorKeyA.getKey() ^ 0x3d32bc7c))), params);
      case 4:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyD.getKey() ^ 0x19408996), (char)(XorKeyB.getKey() ^ 0x93abfb9a), (char)(0x194089b0 ^ XorKeyD.getKey()))), params);
      case 5:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyB.getKey() ^ 0x93abfbef), (char)(0x3d32bc77 ^ XorKeyA.getKey()))), params);
      case 6:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bc9e), (char)(XorKeyA.getKey() ^ 0x3d32bc3f), (char)(XorKeyD.getKey() ^ 0x194089b6))), params);
      case 7:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bcf0), (char)(XorKeyA.getKey() ^ 0x3d32bc71))), params);
      case 8:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyC.getKey() ^ 0x87572d8b), (char)(XorKeyD.getKey() ^ 0x194089b4))), params);
      case 9:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyC.getKey() ^ 0x87572d61), (char)(XorKeyC.getKey() ^ 0x87572dd5), (char)(XorKeyC.getKey() ^ 0x87572d38))), params);
      case 10:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyC.getKey() ^ 0x87572deb), (char)(XorKeyD.getKey() ^ 0x19408975), (char)(0x3d32bc77 ^ XorKeyA.getKey()))), params);
      case 11:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyB.getKey() ^ 0x93abfbc9), (char)(XorKeyB.getKey() ^ 0x93abfb18))), params);
      case 12:
         return stringLib.execute((Integer)methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyD.getKey() ^ 0x1940899a), (char)(XorKeyB.getKey() ^ 0x93abfb19))), params);
      // Any position outside 0 to 12, including a negative one, yields null rather than an
      // exception.
      default:
         return null;
      }
   }

   @Override
   public String[] getMethods() {
      // Returns the shared static array itself rather than a copy, so an element changed by one
      // caller is seen by every instance.
      return methods;
   }

   @Override
   public String getNameSpace() {
      // StringDecoder builds this string again on every call; it is not cached.
      return StringDecoder.decodeWithThreeKeys("", (char)(XorKeyA.getKey() ^ 0x3d32bc0c), (char)(XorKeyD.getKey() ^ 0x19408911), (char)(XorKeyB.getKey() ^ 0x93abfb1f));
   }

   static {
      // Exceptions from the class lookup are caught and ignored, so they do not stop
      // initialization of this class.
      try {
         Class.forName("");
      } catch (Exception e) {
      }

   }
}
