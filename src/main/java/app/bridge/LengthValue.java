/*
 * Turns a length value, such as "10dp", "50%", "4px", "UPS" or a bare number, into numericValue
 * and a unit code, and keeps animation data alongside it: property, interpolator and step. The
 * three- and four-argument constructors parse the value. The boolean-flag constructors skip
 * parsing: they leave numericValue at 0 and unitType at UNIT_NONE and store null-like values as
 * null.
 */
package app.bridge;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public class LengthValue
{
  /**
   * Unit codes held in unitType; parseValue sets exactly one per value.
   */
  public static int UNIT_NONE = 0;
  public static int UNIT_UPS = 1;
  public static int UNIT_DP = 2; 
  public static int UNIT_PERCENT = 3; 
  public static int UNIT_PX = 4; 

  /**
   * NaN means no number was parsed. It stays NaN for null-like values, "UPS", the excluded Double,
   * and strings that fail to convert.
   */
  float numericValue = Float.NaN; 
  int unitType;
  Object value;
  Object interpolator;
  int property;
  float step;

  public LengthValue(int propertyName, Object value, Object interpolaterType, float stepValue)
  {
    // Parsing runs first; the raw value is then stored as given, even when it is null-like.
    parseValue(value);
    this.value = value;
    this.interpolator = interpolaterType;
    this.property = propertyName;
    this.step = stepValue;
  }

  private void parseValue(Object value)
  {
    if ((value == null) || (value == LuaNil.nil) || (value == JSNull.jsNull) || (value == JSUndefined.jsUndefined)) {
      this.unitType = UNIT_NONE;
      return;
    }
    if ((value instanceof Double)) {
      // this one value leaves the number at its default
      if (((Double)value).doubleValue() != 9.221120237041091E18D) {
        this.numericValue = (((Double) CommonUtil.getConvertedParamValue(value, 1)).floatValue());
      }
      this.unitType = UNIT_NONE;
    }else if ((value instanceof Float)) {
      this.numericValue = ( ((Float)value).floatValue());
      this.unitType = UNIT_NONE;
    }else if ((value instanceof Integer)) {
      this.numericValue = (((Integer)value).floatValue());
      this.unitType = UNIT_NONE;
    }else if ((value instanceof PlaceholderValue)) {
      this.numericValue = 0.0F;
      this.unitType = UNIT_NONE;
    }else{
    	// Any type not handled above is cast to String. Lower-casing makes the suffix checks
    	// case-insensitive, so "12DP" becomes "12dp", giving 12.0 with UNIT_DP.
    	String output = ((String)value).toLowerCase();

      // Only the whole string "ups" matches; numericValue stays NaN.
      if (output.equalsIgnoreCase("UPS")) {
        this.unitType = UNIT_UPS;
      }else if (output.endsWith("dp")) {
        Object object = CommonUtil.getConvertedParamValue(output.substring(0, output.length() - 2), 1);
        if (object != null) {
          this.numericValue = ((Double) object).floatValue();
        }
        this.unitType = UNIT_DP;
      }else if (output.endsWith("%")) {
        Object object = CommonUtil.getConvertedParamValue(output.substring(0, output.length() - 1), 1);
        if (object != null) {
          this.numericValue = ((Double) object).floatValue();
        }
        this.unitType = UNIT_PERCENT;
      }else if (output.endsWith("px")) {
        Object object = CommonUtil.getConvertedParamValue(output.substring(0, output.length() - 2), 1);
        if (object != null) {
          this.numericValue = ((Double) object).floatValue();
        }
        this.unitType = UNIT_PX;
      }else {
          // A string with no recognised suffix is converted whole, so "16" gives 16.0 with
          // UNIT_NONE.
          Object object = CommonUtil.getConvertedParamValue(output, 1);
          if (object != null) {
            this.numericValue = ((Double) object).floatValue();
          }
          this.unitType = UNIT_NONE;
      }
    }
    return;
  }

  public LengthValue(int propertyName, Object value, Object interporlotor)
  {
    this(propertyName, value, interporlotor, 0.0F);
  }
  public LengthValue(int propertyName, Object value, Object interpolaterType, boolean isValidationRequried) {
    this(propertyName, value, interpolaterType, isValidationRequried, 0.0F);
  }

  public LengthValue(int propertyName, Object value, Object interpolaterType, boolean isValidationRequried, float stepValue)
  {
    // This constructor never calls parseValue, so numericValue is 0 rather than NaN.
    this.numericValue = 0.0F;
    this.unitType = 0;
    if ((value != null) && (value != LuaNil.nil) && (value != JSNull.jsNull) && (value != JSUndefined.jsUndefined))
    {
      this.value = value;
    } else {
      this.value = null;
    }
    this.interpolator = interpolaterType;
    this.property = propertyName;
    this.step = stepValue;
  }
}
