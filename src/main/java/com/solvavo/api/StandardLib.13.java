package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.NativeContainerModel;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib  extends JSLibrary {

	public static final String type;

	public Object[] type(Object[] args){
		Object arg = null;
		Object[] ret = null;
		try{
			ret = new Object[1];

			if(args.length != 1) {
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d459), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), 301);
			}

			arg = args[0];

			if(arg instanceof Double){
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
			}else if(arg instanceof java.lang.String){
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23266), (char) (XorKeyProviderB.getKey() ^ 0xa086883a));
			}else if(arg instanceof LuaWidget){
				if(((LuaWidget)arg).getType().intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d423), (char) (XorKeyProviderC.getKey() ^ 0x3fb232da), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9))){
					ret[0] = ((NativeContainerModel)arg).getType();
				}else{
					ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23290), (char) (XorKeyProviderB.getKey() ^ 0xa08688e5), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)) + ((LuaWidget)arg).getType();
				}
			}else if(arg instanceof com.solvavo.vm.LuaTable){
				if(arg instanceof com.solvavo.api.io.RawBytes){
					ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23263), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
				}else{
					ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23241), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
				}
			}else if(arg instanceof com.solvavo.vm.Function){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b20), (char) (XorKeyProviderD.getKey() ^ 0xb718d45c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
			}else if(arg instanceof com.solvavo.vm.LuaNil){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086886d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232f8), (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
			}else if(arg instanceof java.lang.Boolean){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b06), (char) (XorKeyProviderB.getKey() ^ 0xa08688da), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
			}else{
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d40f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
			}
		} catch(ClassCastException ce){
			KonyApplication.getKonyLoggerInstance().log(3,
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d428), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ff), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b9d), (char) (XorKeyProviderA.getKey() ^ 0xaad33bf4), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)) + ce);

			LuaError lu = new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868814), (char) (XorKeyProviderD.getKey() ^ 0xb718d495), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)) + ce.getMessage(), 302);
			int value = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
			getConstantZero();
			throw lu;
		}catch(Exception e){
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232fb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4fb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)) + e);
			LuaError l = new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b14), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)) + e.getMessage(), 309);
			int ninetyFour = getConstantNinetyFour();
			int value = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
			throw l;
		}
		return ret;

	}

	/*
	 * Sets KonyMain.isFlexAutoRefreshEnabled to the negation of the given boolean argument.
	 * Arguments that are missing or not strict booleans leave it unchanged.
	 */
	public void undoFlexAutoRefreshProperty(Object[] args){
		int value = ((getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour()) % getConstantTwo();
		getConstantZero();
		if((args != null) && (args.length != 0)) {
			java.lang.Object isFlexAutoRefreshEnabled = CommonUtil.getStrictBooleanValue(args[0]);
			if(isFlexAutoRefreshEnabled != null){
				KonyMain.isFlexAutoRefreshEnabled = !((java.lang.Boolean)isFlexAutoRefreshEnabled).booleanValue();
			}
		}
	}

	// Throws the given throwable without declaring its checked type.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
