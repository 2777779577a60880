package com.solvavo.api;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

   private Object[] getInstallerInfo() {
      try {
         Context appContext = KonyMain.getAppContext();
         Method method = Class.forName(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b89), (char)(XorKeyProviderC.getKey() ^ 0x3fb232c0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ae)))
               .getMethod(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey() ^ 0xa08688d1), (char)(XorKeyProviderB.getKey() ^ 0xa0868838)));

         Object[] noArgs = new Object[0];
         Object androidPackageManager;
         try {
            androidPackageManager = method.invoke(appContext, noArgs);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }

         PackageManager packageManager = (PackageManager)androidPackageManager;
         LuaTable returnData = new LuaTable();
         String installerPackage = "";
         String resultKey;
         if (Build.VERSION.SDK_INT >= 30) {
            String originatingPackage = "";
            String initiatingPackage = "";
            try {
               InstallSourceInfo info = packageManager.getInstallSourceInfo(KonyMain.getAppContext().getPackageName());
               originatingPackage = info.getOriginatingPackageName();
               if (originatingPackage == null) {
                  originatingPackage = "";
               }

               initiatingPackage = info.getInitiatingPackageName();
               if (initiatingPackage == null) {
                  initiatingPackage = "";
               } else {
                  // opaque arithmetic, result unused
                  int unused = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                  opaqueTick();
               }

               String installingPackageVal = info.getInstallingPackageName();
               if (installingPackageVal != null) {
                  installerPackage = installingPackageVal;
               }
            } catch (Exception e) {
               KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232ce), (char)(XorKeyProviderB.getKey() ^ 0xa08688be), (char)(XorKeyProviderA.getKey() ^ 0xaad33b28)), e.getMessage());
            }

            returnData.setTable(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb23231), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e)), originatingPackage);
            returnData.setTable(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d45f), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b3)), initiatingPackage);
            resultKey = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d461), (char)(XorKeyProviderA.getKey() ^ 0xaad33b85), (char)(0xaad33b28 ^ XorKeyProviderA.getKey()));
         } else {
            try {
               String installerPackageName = packageManager.getInstallerPackageName(KonyMain.getAppContext().getPackageName());
               if (installerPackageName != null) {
                  installerPackage = installerPackageName;
               }
            } catch (Exception e) {
               KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey() ^ 0xa08688e0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab)), e.getMessage());
            }

            resultKey = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d46a), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b7));
         }

         returnData.setTable(resultKey, installerPackage);
         return new Object[]{returnData};
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   private void openUriForPackage(String findPackageName) {
      Intent intent = null;

      try {
         Uri uri = Uri.parse(findPackageName + KonyMain.getAppContext().getPackageName());
         if (KonyMain.getActivityContext() == null) {
            return;
         }

         // opaque arithmetic, result unused
         int base = opaqueBase();
         int unused = base * (opaqueOffset() + base) % opaqueModulus();

         intent = new Intent(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232ac), (char)(XorKeyProviderA.getKey() ^ 0xaad33b4e), (char)(XorKeyProviderB.getKey() ^ 0xa086883c)), uri);
         KonyMain.getActivityContext().startActivity(intent);
      } catch (Exception e) {
         throw e;
      }
   }

   private void clearIdleTimeout() {
      // opaque arithmetic, result unused
      int unused = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
      opaqueTick();
      KonyMain.unregisterIdleTimeout();
   }

}
