/*
 * Exposes a five-method library that forwards each call to a platform implementation obtained from
 * WindowsLib. The first constructor call creates that implementation and builds a name-to-index
 * map from it, both held in static fields shared by all instances, so an instance must be
 * constructed before execute is used. execute turns the caller's number 0 to 4 into a name, looks
 * up the platform's own index for that name, and passes the parameters through unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import decoder.ConstantTableA;
import decoder.ConstantTableB;
import decoder.ConstantTableC;
import decoder.ConstantTableD;
import decoder.CharStringBuilder;

public class JSImageGalleryLib implements Library {
	public static final String TAG= CharStringBuilder.decodeThree("", (char) (ConstantTableB.key1() ^ 0x1940897f), (char) (ConstantTableB.key1() ^ 0x19408932), (char) (ConstantTableC.key2() ^ 0x87572d3a));
	/**
	 * The five advertised method names, returned as they are by getMethods.
	 */
	public static  final String[] methods={CharStringBuilder.decodeTwo("", (char) (ConstantTableB.key1() ^ 0x194089cf), (char) (ConstantTableB.key1() ^ 0x194089b1)),
	CharStringBuilder.decodeThree("", (char) (ConstantTableB.key1() ^ 0x194089a4), (char) (ConstantTableA.key3() ^ 0x93abfb37), (char) (ConstantTableA.key3() ^ 0x93abfb1c)),
	CharStringBuilder.decodeThree("", (char) (ConstantTableA.key3() ^ 0x93abfb67), (char) (ConstantTableB.key1() ^ 0x19408949), (char) (ConstantTableA.key3() ^ 0x93abfb18)),
	CharStringBuilder.decodeTwo("", (char) (ConstantTableC.key2() ^ 0x87572d28), (char) (0x87572d3a ^ ConstantTableC.key2())),
	CharStringBuilder.decodeThree("", (char) (ConstantTableA.key3() ^ 0x93abfb89), (char) (ConstantTableD.key4() ^ 0x3d32bc36), (char) (ConstantTableC.key2() ^ 0x87572d3b))
};
	/**
	 * Set once, on the first construction; every later instance reuses the same object.
	 */
	private static Library delegate;

	/**
	 * Maps a method name to the index the delegate expects, built from the delegate itself so the
	 * two come from one source.
	 */
	private static HashMap<String, Integer> methodIndices;

	static {
		try {
			Class.forName("");
		} catch (Exception ignored) {
			;
		}

	}

	public JSImageGalleryLib() {
		// The null check means creation happens only on the first construction after the class
		// loads.
		if (delegate == null) {
			delegate = WindowsLib.createImageGalleryLibInstance();
			methodIndices = CommonUtil.getMethodIndicesMap(delegate);
		}

	}

	// Forwards each call to the platform implementation under its looked-up method index.
	@Override
	public Object[] execute(int method, Object[] params) {
		Object index;
		Library library;
		HashMap<String, Integer> indices;
		// Any method number outside 0 to 4 returns null without calling the delegate.
		switch(method) {
		case 0:
			library = delegate;
			indices = methodIndices;
			index = indices.get(CharStringBuilder.decodeThree("", (char) (ConstantTableD.key4() ^ 0x3d32bcfb), (char) (ConstantTableC.key2() ^ 0x87572d03), (char) (0x3d32bc74 ^ ConstantTableD.key4())));
			break;
		case 1:
			library = delegate;
			indices = methodIndices;
			index = indices.get(CharStringBuilder.decodeTwo("", (char) (ConstantTableA.key3() ^ 0x93abfb29), (char) (ConstantTableB.key1() ^ 0x194089b7)));
			break;
		case 2:
			library = delegate;
			indices = methodIndices;
			index = indices.get(CharStringBuilder.decodeTwo("", (char) (ConstantTableA.key3() ^ 0x93abfb6a), (char) (ConstantTableB.key1() ^ 0x194089b0)));
			break;
		case 3:
			library = delegate;
			indices = methodIndices;
			index = indices.get(CharStringBuilder.decodeThree("", (char) (ConstantTableA.key3() ^ 0x93abfb36), (char) (ConstantTableB.key1() ^ 0x19408918), (char) (ConstantTableA.key3() ^ 0x93abfb1d)));
			break;
		case 4:
			library = delegate;
			indices = methodIndices;
			index = indices.get(CharStringBuilder.decodeThree("", (char) (ConstantTableA.key3() ^ 0x93abfbf3), (char) (ConstantTableC.key2() ^ 0x87572d6d), (char) (0x3d32bc74 ^ ConstantTableD.key4())));
			break;
		default:
			return null;
		}

		// The cast unboxes the looked-up index, so a name missing from the map throws
		// NullPointerException here instead of reaching the delegate.
		return library.execute((Integer)index, params);
	}

	@Override
	public String[] getMethods() {
		// Returns the shared static array itself, so a caller's change to it is seen by every
		// instance.
		return methods;
	}

	@Override
	public String getNameSpace() {
		// The namespace string is rebuilt on each call, not cached.
		return CharStringBuilder.decodeTwo("", (char) (ConstantTableD.key4() ^ 0x3d32bcf6), (char) (ConstantTableB.key1() ^ 0x194089b5));
	}
}
