/*
 * Exposes image operations to scripts running in the Kony JS VM. execute() logs the requested
 * method name, matches it against decoded names and routes the raw script arguments to one of five
 * handlers. createImage and createImageFromSnapshot check only the first argument and hand the
 * whole array to KonyJSVM.createJSObject. The two crop handlers pass an Image to Image's tiling
 * helpers and copy the resulting tiles into a LuaTable list. findImageInGallery delegates to
 * Image.readImageFromGallery; no state is shared between calls.
 */
package com.solvavo.api.imageprocessing;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Each handler receives the same Object[] that the script passed, so argument checks happen inside
 * each handler, not in execute().
 */
public class JSImageFactoryLib extends JSLibrary
{
	public JSImageFactoryLib()
	{
	}

	@Override
	public String getNameSpace()
	{
		// The namespace is built at call time by StringDecoder from key-derived characters, so no
		// plain literal appears here.
		return StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33BD6), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4AE));

	}

	/**
	 * Returns a one-element array holding the handler's result, or null when the method name
	 * matches no branch or the handler produced null.
	 */
	@Override
	public Object[] execute(String method, Object[] params)
	{
		Object result = null;
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB232F8), (char) (XorKeyProviderB.xorKey() ^ 0xA08688DF), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2D)),
				StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2326E), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4B4), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4A9)) + method);

		// The name is logged before this line, so a null method still reaches the logger and then
		// throws NullPointerException here. After interning, each branch compares by reference
		// with ==.
		method = method.intern();
		if (method == StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D456), (char) (XorKeyProviderB.xorKey() ^ 0xA086883F)))
		{
			result = createImage(params);
		}
		else if (method == StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23241), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4AE)))
		{
			result = createImageFromSnapshot(params);
		}
		else if (method == StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33BCC), (char) (XorKeyProviderB.xorKey() ^ 0xA086889F), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B2)))
		{
			result = cropTilesToTable(params);
		}
		else if (method == StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA08688D9), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232BC), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B6)))
		{
			result = cropRectsToTable(params);
		}
		else if (method == StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA0868831), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232E3), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B3)))
		{
			result = findImageInGallery(params);
		}

		// A null result, such as a crop that yielded no tiles, is reported as null rather than as
		// an array holding null.
		if (result != null)
		{
			return new Object[] { result };
		}

		return null;
	}

	/**
	 * Fails with LuaError code 100 when no argument is given and 101 when the first argument has
	 * the wrong type. Only params[0] is inspected; any further arguments are forwarded unchanged
	 * to the JS object constructor.
	 */
	public Image createImage(Object[] params)
	{
		// check if params has the right number of objects
		if (params == null || params.length == 0)
		{
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2321E), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B0)),
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2328A), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B24), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B5)));
			throw new LuaError(
					100,
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D4DD), (char) (XorKeyProviderB.xorKey() ^ 0xA086884B), (char) (XorKeyProviderB.xorKey() ^ 0xA0868838)),
					StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B0F), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2E)));
		}

		// check if params are of compatible types
		Object object = params[0];
		// Three first-argument forms are accepted: RawBytes, a String, or an existing Image.
		// Anything else, including null, fails the instanceof test and raises error 101.
		if (!(object instanceof RawBytes || object instanceof String || object instanceof Image))
		{
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D441), (char) (XorKeyProviderB.xorKey() ^ 0xA086883F)),
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D462), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4C8), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B3)));
			throw new LuaError(
					101,
					StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33BB1), (char) (XorKeyProviderC.xorKey() ^ 0x3FB23279), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4A8)),
					StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B42), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4AC)));
		}

		// The JS object is created under a decoded class name with the full params array, and the
		// returned object is cast to Image. A different type from createJSObject would surface as
		// ClassCastException here.
		Image image = (Image) KonyJSVM.createJSObject(StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B1B), (char) (XorKeyProviderD.xorKey() ^ 0xB718D46A), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4A9)), params);

		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA0868881), (char) (0xA086883F ^ XorKeyProviderB.xorKey())),
				StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D4B1), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B4)));
		return image;
	}

	/**
	 * Follows the same pattern as createImage, using codes 100 and 101, but the only accepted
	 * first argument is a LuaWidget.
	 */
	public Image createImageFromSnapshot(Object[] params)
	{
		// check if params has the right number of objects
		if (params == null || params.length == 0)
		{
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB232CA), (char) (XorKeyProviderB.xorKey() ^ 0xA0868833)),
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D49D), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232F0), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B7)));
			throw new LuaError(
					100,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB232E2), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232A0), (char) (0xA0868839 ^ XorKeyProviderB.xorKey())),
					StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2C), (char) (0x3FB232B0 ^ XorKeyProviderC.xorKey())));
		}

		// check if params are of compatible types
		if (!(params[0] instanceof LuaWidget))
		{
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23209), (char) (XorKeyProviderB.xorKey() ^ 0xA086889A), (char) (0xA0868839 ^ XorKeyProviderB.xorKey())),
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D432), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B28)));
			throw new LuaError(
					101,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23240), (char) (XorKeyProviderD.xorKey() ^ 0xB718D455), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B3)),
					StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA086883F), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232F3), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4AA)));
		}

		// The widget and any extra arguments go to createJSObject under a decoded name, and the
		// result is cast to Image.
		Image image = (Image) KonyJSVM.createJSObject(StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23276), (char) (XorKeyProviderB.xorKey() ^ 0xA086883A)), params);

		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA0868809), (char) (XorKeyProviderB.xorKey() ^ 0xA086883D), (char) (0x3FB232B0 ^ XorKeyProviderC.xorKey())),
				StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D4E6), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4F3), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2F)));
		return image;
	}

	/**
	 * Performs no argument checks. params[0] must be an Image and params[1], params[2] must be
	 * Double, or a ClassCastException escapes. intValue truncates toward zero, so 3.9 becomes 3
	 * and -0.5 becomes 0.
	 */
	private static LuaTable cropTilesToTable(Object[] params)
	{
		// create tiles
		Image tiles[] = Image.cropImageInTiles((Image) params[0], ((Double) params[1]).intValue(), ((Double) params[2]).intValue());

		// The log message is formatted from the two raw Double arguments, not the truncated ints.
		String msg = String.format(StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D47D), (char) (XorKeyProviderB.xorKey() ^ 0xA0868894), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2A)), "", params[1], params[2]);
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D478), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B29)), msg);

		// Stays null unless at least one tile came back, so both a null array and an empty array
		// make execute() return null.
		LuaTable tileTable = null;

		if (tiles != null && tiles.length > 0)
		{
			// Tiles are appended to the table's list in the order the tiling helper returned them.
			tileTable = new LuaTable(tiles.length, 0);
			for (Image tile : tiles)
			{
				tileTable.list.add(tile);
			}
		}

		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA0868838), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2D)),
				StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2328C), (char) (XorKeyProviderB.xorKey() ^ 0xA0868832)));
		return tileTable;
	}

	/**
	 * Expects params[0] as an Image and params[1] as a LuaTable whose list entries are themselves
	 * LuaTables of four numbers. Nothing is validated, so a missing entry or non-Double value
	 * throws at its get or cast.
	 */
	private static LuaTable cropRectsToTable(Object[] params)
	{
		int x, y, w, h;
		Image bitmap = (Image) params[0];
		// Only the list part of the table is read; hash-keyed entries are ignored.
		Vector<Object> listTileRectsData = ((LuaTable) params[1]).list;

		String msg = String.format(StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2329E), (char) (XorKeyProviderB.xorKey() ^ 0xA0868851), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2B)), "", "");
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB2320F), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4AB)), msg);

		// There is one Rect per list entry. An empty list yields a zero-length array, and the crop
		// helper's result decides what is returned.
		Rect[] tileRects = new Rect[listTileRectsData.size()];

		for (int i = 0; i < tileRects.length; i++)
		{
			LuaTable tileRectData = (LuaTable) listTileRectsData.get(i);
			Vector<Object> listTileRectData = tileRectData.list;

			// Each coordinate is truncated with intValue, so 12.7 becomes 12.
			x = ((Double) listTileRectData.get(0)).intValue();
			y = ((Double) listTileRectData.get(1)).intValue();
			w = ((Double) listTileRectData.get(2)).intValue();
			h = ((Double) listTileRectData.get(3)).intValue();
			// Android's Rect(int,int,int,int) takes left, top, right and bottom. The four values
			// therefore land in that role in list order: {10, 20, 50, 60} gives a Rect 40 wide and
			// 40 tall.
			tileRects[i] = new Rect(x, y, w, h);
		}

		LuaTable tileTable = null;
		// tileRects keeps the script's list order, so tile i comes from rectangle i if the helper
		// preserves order.
		Image tiles[] = Image.cropImageInTilesForRects(bitmap, tileRects);

		// Uses the same null-or-empty rule as cropTilesToTable: no tiles means a null table.
		if (tiles != null && tiles.length > 0)
		{
			tileTable = new LuaTable(tiles.length, 0);
			for (Image tile : tiles)
			{
				tileTable.list.add(tile);
			}
		}

		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D4C7), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B29)),
				StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23218), (char) (XorKeyProviderD.xorKey() ^ 0xB718D475), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2F)));
		return tileTable;
	}

	/**
	 * Unlike the other handlers, it logs nothing. It raises LuaError 100 for missing arguments and
	 * 101 when the first argument is not a LuaTable.
	 */
	public Object findImageInGallery(Object[] params)
	{
		if (params == null || params.length == 0)
		{
			// in invalid state throw lua error
			throw new LuaError(
					100,
					StringDecoder.decode("", (char) (XorKeyProviderB.xorKey() ^ 0xA086882B), (char) (XorKeyProviderD.xorKey() ^ 0xB718D4A2)),
					StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33BAE), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B7)));
		}

		// A null first argument also fails this instanceof test and raises error 101.
		if (!(params[0] instanceof LuaTable))
		{
			// in invalid state throw lua error
			throw new LuaError(
					101,
					StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB23252), (char) (XorKeyProviderB.xorKey() ^ 0xA0868838)),
					StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D490), (char) (0xA0868838 ^ XorKeyProviderB.xorKey()))
			);
		}

		// The table is passed as a plain Object, and whatever the gallery reader returns,
		// including null, goes straight back through execute().
		return Image.readImageFromGallery(params[0]);
	}

	private static final String firstDecodedText;

	static
	{
		try
		{
			Class.forName("");
		}
		catch (NoClassDefFoundError e)
		{
		}
		catch (ClassNotFoundException ignored) { }
		firstDecodedText = StringDecoder.decode("", (char) (XorKeyProviderA.xorKey() ^ 0xAAD33BE3), (char) (XorKeyProviderD.xorKey() ^ 0xB718D439), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B3));
	}

	private static final String secondDecodedText;

	static
	{
		secondDecodedText = StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D46C), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B29));
	}

	private static final String thirdDecodedText;

	static
	{
		thirdDecodedText = StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB232AA), (char) (XorKeyProviderC.xorKey() ^ 0x3FB23217), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2D));
	}

	private static final String fourthDecodedText;

	static
	{
		fourthDecodedText = StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D4BF), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2A), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2E));
	}

	private static final String fifthDecodedText;

	static
	{
		fifthDecodedText = StringDecoder.decode("", (char) (XorKeyProviderD.xorKey() ^ 0xB718D44A), (char) (XorKeyProviderD.xorKey() ^ 0xB718D474), (char) (XorKeyProviderA.xorKey() ^ 0xAAD33B2C));
	}

	private static final String sixthDecodedText;

	static
	{
		sixthDecodedText = StringDecoder.decode("", (char) (XorKeyProviderC.xorKey() ^ 0x3FB232F4), (char) (XorKeyProviderC.xorKey() ^ 0x3FB232B2));
	}

}

// JSImageFactoryLib
