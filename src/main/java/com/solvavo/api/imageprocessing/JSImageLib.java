/*
 * Exposes an image type to a script runtime as a library. createInstance builds an Image from raw
 * bytes, a string, another Image, a widget or an Android Bitmap. execute runs a named operation on
 * an Image passed as the first argument. getMethods and getNameSpace report the callable names and
 * the namespace; execute takes the target Image first and its parameters after it. Numeric script
 * values arrive as Double and are narrowed to int or float before reaching Image, and only the
 * byte and size queries hand a value back.
 */
package com.solvavo.api.imageprocessing;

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

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * JSImageLib class is a wrapper for Image class.
 */

public class JSImageLib extends JSLibrary{

	// Tries to load a class before the constants below are set up; a failure is ignored.
	static
	{
		try
		{
			Class.forName("");
		}
		catch (NoClassDefFoundError | ClassNotFoundException e)
		{
		}
	}

	//String constant
	private static final String keyString1 = StringDecoder.decode("", (char)(0xAAD33B6F ^ XorKeyProviderA.key()),(char)(0xB718D4AC ^ XorKeyProviderD.key()));
	private static final String keyString2 = StringDecoder.decodeAlt("", (char)(0x3FB232EF ^ XorKeyProviderC.key()),(char)(0xAAD33B00 ^ XorKeyProviderA.key()),(char)(0xA086883F ^ XorKeyProviderB.key()));
	private static final String keyString3 = StringDecoder.decodeAlt("", (char)(0xAAD33B16 ^ XorKeyProviderA.key()),(char)(0xAAD33BB9 ^ XorKeyProviderA.key()),(char)(0xA0868839 ^ XorKeyProviderB.key()));
	private static final String keyString4 = StringDecoder.decode("", (char)(0x3FB23270 ^ XorKeyProviderC.key()),(char)(0xB718D4A8 ^ XorKeyProviderD.key()));
	private static final String keyString5 = StringDecoder.decode("", (char)(0xA08688E0 ^ XorKeyProviderB.key()),(char)(0xA0868838 ^ XorKeyProviderB.key()));
	private static final String keyString6 = StringDecoder.decode("", (char)(0xB718D4B3 ^ XorKeyProviderD.key()),(char)(0xAAD33B20 ^ XorKeyProviderA.key()));
	private static final String keyString7 = StringDecoder.decode("", (char)(0xA086882D ^ XorKeyProviderB.key()),(char)(0xA086883B ^ XorKeyProviderB.key()));
	private static final String keyString8 = StringDecoder.decode("", (char)(0x3FB23213 ^ XorKeyProviderC.key()),(char)(0x3FB232B2 ^ XorKeyProviderC.key()));
	private static final String keyString9 = StringDecoder.decodeAlt("", (char)(0xA08688A1 ^ XorKeyProviderB.key()),(char)(0xB718D4EA ^ XorKeyProviderD.key()),(char)(0xB718D4AA ^ XorKeyProviderD.key()));
	/**
	 * Eight names, one per call this library reports; execute matches incoming names against
	 * separately decoded constants, not against this array.
	 */
	private static final String[] methodNames = {
		StringDecoder.decode("", (char)(0x3FB23241 ^ XorKeyProviderC.key()),(char)(0xA086883E ^ XorKeyProviderB.key())),
		StringDecoder.decode("", (char)(0x3FB23245 ^ XorKeyProviderC.key()),(char)(0xAAD33B2E ^ XorKeyProviderA.key())),
		StringDecoder.decode("", (char)(0xA086886C ^ XorKeyProviderB.key()),(char)(0xB718D4AA ^ XorKeyProviderD.key())),
		StringDecoder.decodeAlt("", (char)(0xAAD33BED ^ XorKeyProviderA.key()),(char)(0xA0868828 ^ XorKeyProviderB.key()),(char)(0xAAD33B2B ^ XorKeyProviderA.key())),
		StringDecoder.decode("", (char)(0x3FB23231 ^ XorKeyProviderC.key()),(char)(0xAAD33B28 ^ XorKeyProviderA.key())),
		StringDecoder.decode("", (char)(0xB718D4B5 ^ XorKeyProviderD.key()),(char)(0xA086883F ^ XorKeyProviderB.key())),
		StringDecoder.decodeAlt("", (char)(0xA08688CF ^ XorKeyProviderB.key()),(char)(0x3FB2329C ^ XorKeyProviderC.key()),(char)(0x3FB232B1 ^ XorKeyProviderC.key())),
		StringDecoder.decode("", (char)(0xAAD33B4F ^ XorKeyProviderA.key()),(char)(0xA0868832 ^ XorKeyProviderB.key()))
	};

	/**
	 * Class constructor
	 */
	public JSImageLib()
	{
		super();
	}

	/**
	 * Reads the first four entries of the table's list part as x, y, width and height, in that
	 * order, and crops the image in place. Each entry must be a Double or the cast throws
	 * ClassCastException, and a list shorter than four makes Vector.get throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void cropImage(Image image, LuaTable props)
	{
		Vector vect = props.list;
		// intValue truncates toward zero, so a list of 10.9, 20.0, 100.0, 50.0 becomes crop(10,
		// 20, 100, 50).
		int x = ((Double)vect.get(0)).intValue();
		int y = ((Double)vect.get(1)).intValue();
		int width = ((Double)vect.get(2)).intValue();
		int height = ((Double)vect.get(3)).intValue();
		image.crop(x, y, width, height);
	}
	/**
	 * Factory method to create an image object.
	 * @param obj Object constructor
	 * @param skin value passed on to the created image
	 * @return Image object
	 */
	public Object createInstance(Object[] obj, long skin)
	{
		// A missing or empty argument array is rejected with error code 100 before any image is
		// built.
		if(obj == null || obj.length == 0)
		{
			throw new LuaError(100,StringDecoder.decodeAlt("",(char)(0xA0868897 ^ XorKeyProviderB.key()),(char)(0xA0868887 ^ XorKeyProviderB.key()),(char)(0xB718D4A8 ^ XorKeyProviderD.key())),StringDecoder.decodeAlt("", (char)(0x3FB23268 ^ XorKeyProviderC.key()),(char)(0xA08688FC ^ XorKeyProviderB.key()),(char)(0xAAD33B2E ^ XorKeyProviderA.key())));
		}else{
			// Only the first argument picks the constructor; later arguments matter just for the
			// widget case.
			Object instance = obj[0];
			Image image = null;

			if(instance instanceof RawBytes)
			{
				image = new Image((RawBytes)instance, skin);
			}
			else if(instance instanceof String)
			{
				image = new Image((String)instance, skin);
			}
			else if(instance instanceof Image)
			{
				image = new Image((Image)instance, skin);
			}
			else if(instance instanceof LuaWidget)
			{
				// With a widget, an optional second argument chooses between the two widget
				// constructors.
				if(obj.length > 1)
				{
					if(obj[1] != null && obj[1] != LuaNil.nil)
					{
						// The converted value is cast to Boolean, so a non-null result of another
						// type throws ClassCastException; a null result is rejected with error
						// code 101.
						Object retun = CommonUtil.getConvertedParamValue(obj[1], 0);
						if(retun != null)
						{
							boolean idref = (Boolean)retun;
							// Only true selects the three-argument widget constructor; false
							// leaves image null so the fallback below runs.
							if(idref)
							{
								image = new Image((LuaWidget)instance, idref, skin);
							}
						}
						else 
						{
						    throw new LuaError(101,StringDecoder.decode("", (char)(0xA0868874 ^ XorKeyProviderB.key()),(char)(0xB718D4AC ^ XorKeyProviderD.key())),StringDecoder.decodeAlt("", (char)(0xB718D47F ^ XorKeyProviderD.key()),(char)(0xA08688D2 ^ XorKeyProviderB.key()),(char)(0xB718D4AA ^ XorKeyProviderD.key())));
						}
					}
				}
				// Reached when there is no second argument, when it is null or nil, or when it
				// converted to false; in each case the plain widget constructor is used.
				if(image == null)
				{
					image = new Image((LuaWidget)instance, skin);
				}
			}
			else if(instance instanceof Bitmap)
			{
				image = new Image((Bitmap)instance, skin);
			}
			else
			{
				// Any other argument type is rejected with error code 101.
				throw new LuaError(101,StringDecoder.decodeAlt("", (char)(0xAAD33BFB ^ XorKeyProviderA.key()),(char)(0xA0868832 ^ XorKeyProviderB.key()),(char)(0xB718D4AE ^ XorKeyProviderD.key())),StringDecoder.decode("", (char)(0x3FB23220 ^ XorKeyProviderC.key()),(char)(0xA0868833 ^ XorKeyProviderB.key())));
			}

			// Never null here, since every branch either assigns an Image or throws.
			return image;
		}
	}
	
	/**
	 * Runs one named operation on the Image in args[0], reading any parameter from args[1], and
	 * logs on entry and after each handled branch. A null or empty args, or a null first element,
	 * is logged and yields null; a first element that is not an Image throws ClassCastException at
	 * the cast below.
	 */
	public Object[] execute(String methodName, Object[] args)
	{
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xAAD33B78 ^ XorKeyProviderA.key()),(char)(0xB718D4A2 ^ XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xA086880C ^ XorKeyProviderB.key()),(char)(0xAAD33B28 ^ XorKeyProviderA.key()))+methodName);

		Image image = null;

		if(args == null || args.length == 0)
		{
			image = null;
		}
		else
		{
			image = (Image) args[0];
		}

		// Without a target image no branch can run, so the call ends here after logging the method
		// name.
		if(image == null)
		{
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xAAD33B24 ^ XorKeyProviderA.key()),(char)(0xAAD33B28 ^ XorKeyProviderA.key())), StringDecoder.decodeAlt("", (char)(0xB718D4C0 ^ XorKeyProviderD.key()),(char)(0xA08688E4 ^ XorKeyProviderB.key()),(char)(0xA0868839 ^ XorKeyProviderB.key()))+methodName
				+ StringDecoder.decodeAlt("", (char)(0xAAD33B65 ^ XorKeyProviderA.key()),(char)(0xA0868878 ^ XorKeyProviderB.key()),(char)(0x3FB232B5 ^ XorKeyProviderC.key())));
			return null;
		}

		Object returnValue = null;
		// Interning lets the branches below compare with ==, which checks identity, so a match
		// needs the decoded constant to be the same interned string.
		methodName = methodName.intern();
		int width ;
		float compressionsize ;
		int compteImage;
		// Byte export: an optional args[1] is passed on as an int, truncated from its Double
		// value.
		if(methodName == StringDecoder.decode("", (char)(0xA086884B ^ XorKeyProviderB.key()),(char)(0xB718D4AB ^ XorKeyProviderD.key())))
		{
		    if(args.length > 1)
		    {
			compteImage = ((Double)args[1]).intValue();
		    }
		    else
		    {
		       // -1 is what reaches getImageAsRawBytes when the caller gave only the image.
		       compteImage = -1 ;
		    }
		    
			returnValue = image.getImageAsRawBytes(compteImage);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xAAD33B1D ^ XorKeyProviderA.key()),(char)(0x3FB232B3 ^ XorKeyProviderC.key())), StringDecoder.decodeAlt("", (char)(0x3FB2325D ^ XorKeyProviderC.key()),(char)(0xA08688A6 ^ XorKeyProviderB.key()),(char)(0xA086883D ^ XorKeyProviderB.key()))+methodName);
		}
		else if (methodName == StringDecoder.decode("", (char)(0x3FB232F5 ^ XorKeyProviderC.key()),(char)(0x3FB232B4 ^ XorKeyProviderC.key())))
		{
			// Width and height are returned as Double, the numeric type the other branches read
			// from scripts, so a width of 640 comes back as 640.0.
			width = image.getImageWidth();
			returnValue = new Double(width);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0x3FB23214 ^ XorKeyProviderC.key()),(char)(0xA0868839 ^ XorKeyProviderB.key())), new StringBuilder().append(StringDecoder.decodeAlt("", (char)(0xB718D4C6 ^ XorKeyProviderD.key()),(char)(0xA08688E2 ^ XorKeyProviderB.key()),(char)(0xAAD33B2E ^ XorKeyProviderA.key()))).append(methodName).toString());
		}
		else if (methodName == StringDecoder.decodeAlt("", (char)(0xAAD33B03 ^ XorKeyProviderA.key()),(char)(0xB718D472 ^ XorKeyProviderD.key()),(char)(0xAAD33B29 ^ XorKeyProviderA.key())))
		{
			int height = image.getImageHeight();
			returnValue = new Double(height);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xA0868833 ^ XorKeyProviderB.key()),(char)(0xAAD33B2D ^ XorKeyProviderA.key())), new StringBuilder().append(StringDecoder.decode("", (char)(0xB718D4F8 ^ XorKeyProviderD.key()),(char)(0xB718D4A3 ^ XorKeyProviderD.key()))).append(methodName).toString());
		}
		else if (methodName == StringDecoder.decode("", (char)(0xAAD33B16 ^ XorKeyProviderA.key()),(char)(0xAAD33B2B ^ XorKeyProviderA.key())))
		{
			// The whole argument array goes to rotate, so it receives the image at index 0 ahead
			// of any parameters.
			image.rotate(args);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(0x3FB2327A ^ XorKeyProviderC.key()),(char)(0xAAD33B23 ^ XorKeyProviderA.key()),(char)(0xAAD33B2E ^ XorKeyProviderA.key())), new StringBuilder().append(StringDecoder.decodeAlt("", (char)(0xB718D41E ^ XorKeyProviderD.key()),(char)(0xB718D470 ^ XorKeyProviderD.key()),(char)(0xA086883C ^ XorKeyProviderB.key()))).append(methodName).toString());
		}
		else if (methodName == StringDecoder.decodeAlt("", (char)(0xAAD33B94 ^ XorKeyProviderA.key()),(char)(0xAAD33B69 ^ XorKeyProviderA.key()),(char)(0xB718D4AE ^ XorKeyProviderD.key())))
	    {
			// args[1] must be present and a Double; with only the image given, the access throws
			// ArrayIndexOutOfBoundsException. A value of 0.5 reaches compress as 0.5f together
			// with the fixed first argument 1.
			compressionsize = ((Double)args[1]).floatValue();
			image.compress(1,compressionsize);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xB718D4DD ^ XorKeyProviderD.key()),(char)(0xB718D4A3 ^ XorKeyProviderD.key())), new StringBuilder().append(StringDecoder.decodeAlt("", (char)(0x3FB2325C ^ XorKeyProviderC.key()),(char)(0xB718D449 ^ XorKeyProviderD.key()),(char)(0xAAD33B28 ^ XorKeyProviderA.key()))).append(methodName).toString());
	    }

		else if (methodName == StringDecoder.decodeAlt("", (char)(0xB718D439 ^ XorKeyProviderD.key()),(char)(0xA0868845 ^ XorKeyProviderB.key()),(char)(0xAAD33B2F ^ XorKeyProviderA.key())))
	    {
	      // As with compression, args[1] must be present and a Double; 2.0 becomes scale(2.0f).
	      float scaleFactor = ((Double)args[1]).floatValue();
		  image.scale(scaleFactor);
		  KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xA086882E ^ XorKeyProviderB.key()),(char)(0x3FB232B0 ^ XorKeyProviderC.key())), new StringBuilder().append(StringDecoder.decode("", (char)(0x3FB232CF ^ XorKeyProviderC.key()),(char)(0xA0868832 ^ XorKeyProviderB.key()))).append(methodName).toString());
        }

		else if (methodName == StringDecoder.decode("", (char)(0xA08688CA ^ XorKeyProviderB.key()),(char)(0x3FB232BA ^ XorKeyProviderC.key())))
	    {
			// args[1] must be a LuaTable whose list part holds the four crop values in x, y,
			// width, height order.
			cropImage(image, (LuaTable)args[1]);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(0xA0868889 ^ XorKeyProviderB.key()),(char)(0x3FB232B8 ^ XorKeyProviderC.key()),(char)(0xA086883B ^ XorKeyProviderB.key())), new StringBuilder().append(StringDecoder.decode("", (char)(0xAAD33B03 ^ XorKeyProviderA.key()),(char)(0xAAD33B2D ^ XorKeyProviderA.key()))).append(methodName).toString());
	    } 
		else if(methodName == StringDecoder.decode("", (char)(0xA086885C ^ XorKeyProviderB.key()),(char)(0xAAD33B2A ^ XorKeyProviderA.key())))
	    {

		 // The optional second argument is forwarded unchanged; without it writeToMediaGallery
		 // receives null.
		 if(args.length>1)
	     {
			 image.writeToMediaGallery(args[1]);
	     }
		 else
		 {
			 image.writeToMediaGallery(null);
		 }

		  KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0x3FB232E0 ^ XorKeyProviderC.key()),(char)(0x3FB232B5 ^ XorKeyProviderC.key())), new StringBuilder().append(StringDecoder.decode("", (char)(0xA08688AF ^ XorKeyProviderB.key()),(char)(0x3FB232B2 ^ XorKeyProviderC.key()))).append(methodName).toString());
	    }

		// Only the byte, width and height branches set returnValue. Mutating calls, an unknown
		// method name, or a null from getImageAsRawBytes all produce null rather than an empty
		// array.
		if (returnValue != null)
			return new Object[] { returnValue };
		else
			return null;
	}

	/**
	 * Returns the static array itself, so any write into it by a caller changes what later calls
	 * see.
	 */
	public String[] getMethods()
	{
		return methodNames;
	}

	public String getNameSpace()
	{
		// The namespace is decoded afresh on every call rather than kept in a field.
		return StringDecoder.decodeAlt("", (char)(0xA086888A ^ XorKeyProviderB.key()),(char)(0xA086886A ^ XorKeyProviderB.key()),(char)(0xB718D4AC ^ XorKeyProviderD.key()));
	}
}
