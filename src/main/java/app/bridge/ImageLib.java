/*
 * Exposes image operations to the script runtime. getMethods lists the callable names. execute
 * runs one of them on the image given as the first argument. createInstance builds a new KonyImage
 * from raw bytes, a string, another image, a widget snapshot or a Bitmap. Numeric script arguments
 * arrive as Double and are narrowed before they reach the image. Only the width, height and
 * raw-bytes calls return a value; the other calls act on the image and return null.
 */
package app.bridge;

import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class ImageLib extends JSLibrary
{
    private static final String [] methodNames = 
    {
       "getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery", "rotate"
    };
    
    public ImageLib()
    {
    }

    public String[] getMethods()
    {
        return methodNames;
    }

    public String getNameSpace()
    {
        return "kony.image";
    }

    public Object[] execute(String methodName, Object[] passedParams)
    {
        Object ret = null;
        KonyApplication.getInstance().log(1, "JSImageLib"," ENTRY  <Image Object>." + methodName);
        // A null or empty argument array leaves image null, so execute logs and returns null; a
        // first argument of another type fails this cast instead.
        KonyImage image = (passedParams != null && passedParams.length != 0 ? (KonyImage)passedParams[0] : null);
        if(image == null)
        {
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName + " via with invalid args");
            return null;
        }
        // Interning yields the canonical string, so the == tests against literals below match
        // equal names; an unlisted name falls through every branch and returns null.
        String str = methodName.intern();
        if(str == "getImageAsRawBytes")
        {
            // The optional second argument is narrowed to int for encode; without it -1 is passed.
            ret = image.encode((passedParams.length > 1 ? ((Double)passedParams[1]).intValue() : -1));
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "getImageWidth")
        {
            int width = image.getWidth();
            // The width is boxed as Double, the same type numeric arguments arrive as.
            ret = new Double(width);
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "getImageHeight")
        {
            int height = image.getHeight();
            ret = new Double(height);
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "cropToRect")
        {
            // The second argument must be a LuaTable whose list holds at least four numbers.
            cropImageToRect(image, (LuaTable)passedParams[1]);
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "scale")
        {
            float newScale = ((Double)passedParams[1]).floatValue();
            image.scale(newScale);
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "compress")
        {
            // Only the second argument comes from the script; the first value passed to compress
            // is fixed at 1.
            image.compress(1, ((Double)passedParams[1]).floatValue());
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "writeToMediaGallery")
        {
            // A missing second argument is passed on as null.
            if(passedParams.length > 1) {
                image.writeToMediaGallery2(passedParams[1]);
            } else {
                image.writeToMediaGallery2(null);
            }
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        } 
        else 
        if(str == "rotate")
        {
            // rotate2 receives the whole argument array, with the image still at index 0.
            image.rotate2(passedParams);
            KonyApplication.getInstance().log(1, "JSImageLib"," EXIT  <Image Object>." + methodName);
        }
        // Only a non-null result is wrapped, so getImageWidth on a 640-pixel-wide image returns
        // {640.0}.
        return ret != null ? ((new Object[] {
            ret
        })) : (null);
    }

    private void cropImageToRect(KonyImage image, LuaTable rect)
    {
        // Entries are read in the order top, left, bottom, right; intValue truncates, so 10.7
        // becomes 10.
        Vector list = rect.list;
        int top = ((Double)list.get(0)).intValue();
        int left = ((Double)list.get(1)).intValue();
        int bottom = ((Double)list.get(2)).intValue();
        int right = ((Double)list.get(3)).intValue();
        image.crop(top, left, bottom, right);
    }

    public Object createInstance(Object passedParams[], long jsobject)
    {
        // Without a first argument there is nothing to build from, so error 100 is thrown.
        if(passedParams == null || passedParams.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }
        Object param1 = passedParams[0];
        if (param1 instanceof RawBytes)
        {
            return new KonyImage((RawBytes)param1, jsobject);
        }
        if (param1 instanceof String)
        {
            return new KonyImage((String)param1, jsobject);
        }
        if (param1 instanceof KonyImage)
        {
            return new KonyImage((KonyImage)param1, jsobject);
        }
        if (param1 instanceof LuaWidget)
        {
            if(passedParams.length > 1) {
                if(passedParams[1] != null && passedParams[1] != LuaNil.nil) {
                    // A second argument that does not convert to Boolean yields null here and
                    // raises error 101.
                    Boolean snapShotOfVisiblePartOfWidget = (Boolean)CommonUtil.getConvertedParamValue(passedParams[1], 0);
                    if(snapShotOfVisiblePartOfWidget == null)
                        throw new LuaError(101, "Error", "Invalid type of parameter passed to kony.image.CreateImageFromSnapshot()," + "Expected:Type-Boolean");
                    // Only true selects the visible-part snapshot constructor; false, nil or an
                    // absent flag use the plain widget constructor.
                    if(snapShotOfVisiblePartOfWidget.booleanValue()){
                        return new KonyImage((LuaWidget)param1, snapShotOfVisiblePartOfWidget.booleanValue(), jsobject);
                    }else{
                        return new KonyImage((LuaWidget)param1, jsobject);
                    }
                } else
                    return new KonyImage((LuaWidget)param1, jsobject);
            } else
                return new KonyImage((LuaWidget)param1, jsobject);
        }
        // Any other first-argument type, null included, ends in error 101.
        if (param1 instanceof Bitmap)
        {
            return new KonyImage((Bitmap)param1, jsobject);
        } else
        {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
    }

}
