/*
 * Applies one image filter, chosen by a numeric id from a parameter map sent by script, and keeps
 * the result for later retrieval. applyFilter reads the filter id and the required input image,
 * then hands both to one helper per filter kind. Each helper checks its own parameters and raises
 * a LuaError coded 100 when a parameter is missing or 101 when it is invalid, then calls
 * ImageFilterUtils. The result is stored in outputBitmap, which getImage wraps as a script image
 * object and clear discards. The expected order is applyFilter, then getImage.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.solvavo.api.filters.ImageFilterUtils;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public class ImageFilter extends KonyJSObject {

	/**
	 * Holds the result of the most recent successful applyFilter. It is null after clear, after a
	 * failed filter, or before any filter has run.
	 */
	private Bitmap outputBitmap;

	/**
	 * The handle of the JS object this instance backs is kept by KonyJSObject.
	 */
	public ImageFilter(long jsObj) {
		setJSObject(jsObj);
	}

	/**
	 * The map must hold filterName and inputImage. Ids 1000 to 1021 are accepted, and any other id
	 * raises error 102.
	 */
	public void applyFilter(Map map) {

		// The old result is dropped first, so if a parameter check below throws, getImage returns
		// null rather than the previous output.
		outputBitmap = null;
		// The id is truncated to an int, so a script value of 1002.9 selects case 1002, the
		// Gaussian blur.
		int filterName = getFilterName(map);
		Bitmap image = getImageParameter(map, "inputImage");

		Bitmap filteredOutput = null;
		// Filter ids as passed from JS; 1009 to 1020 are blend modes
		switch (filterName) {
			case 1000:
				filteredOutput = applyBrightness(image, map);
				break;

			case 1001:
				filteredOutput = applyBoxBlur(image, map);
				break;

			case 1002:
				filteredOutput = applyGaussianBlur(image, map);
				break;

			case 1003:
				filteredOutput = applyDilate(image, map);
				break;

			case 1004:
				filteredOutput = applyErode(image, map);
				break;

			case 1005:
				filteredOutput = applyOpen(image, map);
				break;

			case 1006:
				filteredOutput = applyColorMatrix(image, map);
				break;

			case 1007:
				filteredOutput = applyColorClamp(image, map);
				break;
			case 1008:
				filteredOutput = applyColorInvert(image);
				break;

			case 1009:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.ADD);
				break;
			case 1010:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.CLEAR);
				break;
			case 1011:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.DARKEN);
				break;
			case 1012:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.LIGHTEN);
				break;
			case 1013:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.MULTIPLY);
				break;
			case 1014:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.OVERLAY);
				break;
			case 1015:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.SCREEN);
				break;
			case 1016:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.SRC_ATOP);
				break;
			case 1017:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.SRC_IN);
				break;
			case 1018:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.SRC_OUT);
				break;
			case 1019:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.SRC_OVER);
				break;
			case 1020:
				filteredOutput = applyBlend(image, map, PorterDuff.Mode.XOR);
				break;
			case 1021:
				filteredOutput = applyGrayscale(image);
				break;
			default:
				throw new LuaError(102, "Error", "Invalid filter name");
		}
		// A null result from the helper leaves outputBitmap null, because of the reset above.
		if (filteredOutput != null) {
			outputBitmap = filteredOutput;
		}
	}

	private int getFilterName(Map map) {
		// The second argument of 1 asks for numeric conversion, and the result is cast to Double.
		// A value that cannot be converted returns null here and is reported as an invalid filter
		// name.
		Object convertedVal = CommonUtil.getConvertedParamValue(map.get("filterName"), 1);
		if (convertedVal != null) {
			return ((Double) convertedVal).intValue();
		} else {
			throw new LuaError(102, "Error", "Invalid filter name");
		}
	}

	/**
	 * Returns the bitmap of the Image stored under imgParam. The error code depends on the case:
	 * an absent or nil value raises 100, a non-Image value raises 101, and an Image with no bitmap
	 * also raises 101.
	 */
	private Bitmap getImageParameter(Map map, String imgParam) {
		Object obj = map.get(imgParam);
		if (obj != null && obj != LuaNil.nil) {
			if (obj instanceof Image) {
				Bitmap img = ((Image) obj).getImageAsBitmap();
				if (img != null)
					return img;
				throw new LuaError(101, "Error", "Invalid parameter " + imgParam);
			} else {
				throw new LuaError(101, "Error", "Invalid type of value for parameter " + imgParam);
			}
		} else {
			throw new LuaError(100, "Error", "Parameter " + imgParam + " required");
		}
	}

	public void clear() {
		outputBitmap = null;
	}

	/**
	 * Each call builds a new script image object around the same stored bitmap, using the library
	 * name below. It returns null when there is no result.
	 */
	public Image getImage() {
		if (outputBitmap != null) {
			return (Image)KonyJSVM.createJSObject(IMAGE_WIDGET_LIB, new Object[]{outputBitmap});
		} else {
			return null;
		}
	}

	/**
	 * The brightness must be present and numeric. It is passed to the library as a float without
	 * any range check.
	 */
	private Bitmap applyBrightness(Bitmap image, Map map) {
		Double inputBrightness;

		Object obj = map.get("inputBrightness");
		if (obj != null && obj != LuaNil.nil) {
			inputBrightness = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputBrightness == null) {
				throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputBrightness required");
		}
		return ImageFilterUtils.adjustBrightness(image, inputBrightness.floatValue());

	}

	private Bitmap applyBoxBlur(Bitmap image, Map map) {
		Double inputRadius;

		Object obj = map.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			inputRadius = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputRadius == null) {
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		// The box blur radius is truncated to an int with no range check.
		return ImageFilterUtils.boxBlur(image, inputRadius.intValue());

	}

	private Bitmap applyGaussianBlur(Bitmap image, Map map) {
		Double inputRadius;

		Object obj = map.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			inputRadius = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputRadius == null) {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		// The radius is truncated before the range test, so 25.9 becomes 25 and is accepted, while
		// 0.7 becomes 0 and is rejected.
		int radius = inputRadius.intValue();

		// Radii outside 1 to 25 after truncation are rejected here, as the message
		// says.
		if (radius <= 0 || radius > 25) {
			throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
		}
		return ImageFilterUtils.gaussianBlur(image, radius);
	}

	private Bitmap applyDilate(Bitmap image, Map map) {
		Double inputRadius;

		Object obj = map.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			inputRadius = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputRadius == null) {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		int radius = inputRadius.intValue();

		// Only radius 1 or 2 passes, so 2.5 truncates to 2 and is accepted. The accepted radius is
		// passed to ImageFilterUtils.edgeDetection.
		if (radius != 1 && radius != 2) {
			throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
		}
		return ImageFilterUtils.edgeDetection(image, radius);

	}

	private Bitmap applyErode(Bitmap image, Map map) {
		Double inputRadius;

		Object obj = map.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			inputRadius = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputRadius == null) {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		int radius = inputRadius.intValue();
		if (radius != 1 && radius != 2) {
			throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
		}
		// The same 1-or-2 radius rule applies here, and the image goes to
		// ImageFilterUtils.sharpen.
		return ImageFilterUtils.sharpen(image, radius);
	}

	private Bitmap applyOpen(Bitmap image, Map map) {
		Double inputRadius;

		Object obj = map.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			inputRadius = (Double) CommonUtil.getConvertedParamValue(obj, 1);
			if (inputRadius == null) {
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		int radius = inputRadius.intValue();
		if (radius != 1 && radius != 2) {
			throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
		}
		// The same 1-or-2 radius rule applies here, and the image goes to ImageFilterUtils.emboss.
		return ImageFilterUtils.emboss(image, radius);
	}

	private Bitmap applyColorMatrix(Bitmap image, Map map) {
		// All five vectors are required, and each must hold at least four numbers. They are read
		// in this order, so the first missing vector is the one reported.
		float[] rvector = getVector(map, "inputRVector");
		float[] gvector = getVector(map, "inputGVector");
		float[] bvector = getVector(map, "inputBVector");
		float[] avector = getVector(map, "inputAVector");
		float[] bvector1 = getVector(map, "inputBiasVector");

		return ImageFilterUtils.colorMatrix(image, rvector, gvector, bvector, avector, bvector1);
	}

	/**
	 * Turns a script table into a four-element float array, taken from the first four entries of
	 * its list part.
	 */
	private float[] getVector(Map map, String vector) {
		Object obj = map.get(vector);

		if (obj == null || obj == LuaNil.nil)
			throw new LuaError(100, "Error", "Parameter " + vector + " required");

		if (obj instanceof LuaTable) {
			LuaTable rvectorTable = (LuaTable) obj;
			Vector rvectorList = rvectorTable.list;
			// Fewer than four entries is reported with code 100, the same code as a missing
			// parameter.
			if (rvectorList.size() < 4)
				throw new LuaError(100, "Error", "Insufficient values for parameter " + vector);
			float[] le = new float[4];
			// Entries after the fourth are ignored. For example, {1,2,3,4,5} yields [1,2,3,4].
			for (int i = 0; i < 4; i++) {
				Double n = (Double) CommonUtil.getConvertedParamValue(rvectorList.get(i), 1);
				le[i] = n.floatValue();

			}
			return le;
		}
		throw new LuaError(101, "Error", "Invalid value for paramter " + vector);
	}

	private Bitmap applyColorClamp(Bitmap image, Map map) {
		float[] minFloat = getVector(map, "inputMinComponents");
		float[] maxFloat = getVector(map, "inputMaxComponents");
		return ImageFilterUtils.colorClamp(image, minFloat, maxFloat);
	}

	private Bitmap applyColorInvert(Bitmap image) {
		// Each colour row has -1 on its own channel, the bias adds 255 to each colour, and the
		// alpha row keeps alpha unchanged. Under the usual colour-matrix reading, a red value of
		// 40 becomes 255 - 40 = 215.
		float[] rV = { -1f, 0f, 0f, 0f };
		float[] gV = { 0f, -1f, 0f, 0f };
		float[] bV = { 0f, 0f, -1f, 0f };
		float[] aV = { 0f, 0f, 0f, 1f };
		float[] bias = { 255, 255, 255, 0 };
		return ImageFilterUtils.colorMatrix(image, rV, gV, bV, aV, bias);
	}

	private Bitmap applyBlend(Bitmap inputImage, Map map, PorterDuff.Mode mode) {

		// The blend needs a second image, inputBackgroundImage. It is passed to compositing first,
		// with the filtered input second.
		Bitmap backgroundImage = getImageParameter(map, "inputBackgroundImage");
		return ImageFilterUtils.compositing(backgroundImage, inputImage, mode);
	}

	private Bitmap applyGrayscale(Bitmap image) {
		// Every colour row weights R, G and B at 0.5 each. Under the usual colour-matrix reading,
		// the pixel (100, 60, 20) becomes 90 in all three channels, and alpha is kept.
		float[] rV = { 0.5f, 0.5f, 0.5f, 0f };
		float[] gV = { 0.5f, 0.5f, 0.5f, 0f };
		float[] bV = { 0.5f, 0.5f, 0.5f, 0f };
		float[] aV = { 0f, 0f, 0f, 1f };
		float[] bias = { 0, 0, 0, 0 };
		return ImageFilterUtils.colorMatrix(image, rV, gV, bV, aV, bias);

	}

	private static final String IMAGE_WIDGET_LIB = "kony.image.Image";

}
