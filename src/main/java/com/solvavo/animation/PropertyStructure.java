/*
 * Parses one animation property value into a float amount and a unit code, and keeps the raw
 * input, caller data, key and scale beside it. The float-scale constructors run parseValue. The
 * boolean-scale constructors skip parsing: they set amount 0 with no unit and store null in place
 * of nil-like inputs. Numbers yield UNIT_NONE. Strings ending in "dp", "px" or "%" take that unit,
 * and "ups" yields UNIT_UPS.
 */
package com.solvavo.animation;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public class PropertyStructure {
	/**
	 * The amount stays NaN whenever parsing never writes it, for example for nil-like input, for
	 * "ups", or when a string's numeric conversion returns null.
	 */
	public float amount = Float.NaN;

	public int unit = UNIT_NONE;

	public static int UNIT_NONE = 0;

	public static int UNIT_UPS = 1;

	public static int UNIT_DP = 2;

	public static int UNIT_PERCENT = 3;
	
	public static int UNIT_PX = 4;

	public static int UNIT_ERROR = 255;

	public Object rawValue;
	
	public Object userData;

	public int key;

	public float scale;

	public PropertyStructure(int dApiKey, Object dProp, Object userData) {
		this(dApiKey, dProp, userData, 0);
	}

	public PropertyStructure(int dApiKey, Object dProp, Object userData, float scale) {
		// Parsing runs first, and rawValue keeps the input exactly as given, nil markers included.
		parseValue(dProp);
		rawValue = dProp;
		this.userData = userData;
		key = dApiKey;
		this.scale = scale;
	}

	public PropertyStructure(int dApiKey, Object dProp, Object userData, boolean scale) {
		// Delegates with a scale value of 0.
		this(dApiKey, dProp, userData, scale, 0);
	}

	public PropertyStructure(int dApiKey, Object dProp, Object userData, boolean scale, float scaleVal) {
		this.amount = 0;
		this.unit = UNIT_NONE;
		// The nil markers of both script runtimes, and Java null, are all stored as a null
		// rawValue.
		if(dProp==null||dProp==LuaNil.nil||dProp==JSNull.jsNull||dProp==JSUndefined.jsUndefined){
			rawValue = null;
		}else{
			rawValue = dProp;
		}

		this.userData = userData;
		key = dApiKey;
		this.scale = scaleVal;
	}

	private void parseValue(Object dProperty) {
		float amount;

		if(dProperty==null||dProperty==LuaNil.nil||dProperty==JSNull.jsNull||dProperty==JSUndefined.jsUndefined){
			this.unit = UNIT_NONE;
			return;
		}else if(dProperty instanceof Double){
			// this special value leaves the amount unset
			if((Double)dProperty==9.221120237041091E18)
			{
				this.unit = UNIT_NONE;
				return;
			}
			else
			{
				Double f = (Double) CommonUtil.getConvertedParamValue(dProperty, 1);
				amount = f.floatValue();
				
	
			}
		} else if (dProperty instanceof Float) {
			amount = ((Float) dProperty).floatValue();
		} else if (dProperty instanceof Integer) {
			amount = ((Integer) dProperty).intValue();
		} else if (dProperty instanceof KonyTransform) {
			amount = 0.0f;
		}else{
			// Any input not matched by the earlier branches is cast to String, and that cast
			// throws for other types.
			String value = ((String) dProperty).toLowerCase();
			// The "ups" branch sets only the unit and leaves the amount as it was.
			if (value.equalsIgnoreCase("UPS")) {
				this.unit = UNIT_UPS;
			} else if (value.endsWith("dp")) {
				// For example, "12.5dp" becomes "12.5", which converts to an amount of 12.5 with
				// UNIT_DP; if conversion returns null, the unit is still set to DP.
				value = value.substring(0, value.length() - 2);
				Object f = CommonUtil.getConvertedParamValue(value, 1);
				if (f != null) {
					this.amount = ((Double) f).floatValue();
				}
	
				this.unit = UNIT_DP;
			}else if (value.endsWith("px")) {
				value = value.substring(0, value.length() - 2);
				Object f = CommonUtil.getConvertedParamValue(value, 1);
				if (f != null) {
					this.amount = ((Double) f).floatValue();
				}
	
				this.unit = UNIT_PX;
			} else if (value.endsWith("%")) {
				value = value.substring(0, value.length() - 1);
				Object f = CommonUtil.getConvertedParamValue(value, 1);
	
				if (f != null) {
					this.amount = ((Double) f).floatValue();
				}
	
				this.unit = UNIT_PERCENT;
			} else {
				Object f = CommonUtil.getConvertedParamValue(value, 1);
	
				if (f != null) {
					this.amount = ((Double) f).floatValue();
				}
	
				this.unit = UNIT_NONE;
			}
			// The string branches have already written their own amount and unit, so returning
			// here stops the lines below from overwriting them with the local amount.
			return;
		}
		// This line is reached only for Double, Float, Integer and KonyTransform inputs.
		this.amount = amount;
		this.unit = UNIT_NONE;
	}
}
