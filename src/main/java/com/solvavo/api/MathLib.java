package com.solvavo.api;

import com.solvavo.api.util.KonyErrors;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.util.Random;

/**
 * The scripts' math library (the Lua VM registers it): powers, roots, random numbers and the
 * integer part of a number. Results are numbers as the scripts hold them (Double).
 */
public class MathLib implements Library {

	private static final String[] methods = { "pow", "sqrt", "random", "randomseed", "toInteger" };

	private static Random random = new Random();

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "math";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0: // pow(x, y)
			return new Object[] { Math.pow(num(args, 0), num(args, 1)) };
		case 1: // sqrt(x)
			return new Object[] { Math.sqrt(num(args, 0)) };
		case 2: { // random(): [0, 1); random(m): 1..m; random(m, n): m..n
			if (args == null || args.length == 0) {
				return new Object[] { random.nextDouble() };
			}
			long low = args.length > 1 ? (long) num(args, 0) : 1;
			long high = (long) num(args, args.length > 1 ? 1 : 0);
			if (low > high) {
				throw new LuaError("interval is empty", KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
			}
			return new Object[] { (double) (low + (long) (random.nextDouble() * (high - low + 1))) };
		}
		case 3: // randomseed(x)
			random = new Random((long) num(args, 0));
			return null;
		case 4: // toInteger(x): the whole part, toward zero
			double d = num(args, 0);
			return new Object[] { d < 0 ? Math.ceil(d) : Math.floor(d) };
		default:
			return null;
		}
	}

	private static double num(Object[] args, int i) {
		if (args == null || args.length <= i || !(args[i] instanceof Number)) {
			throw new LuaError("number expected", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		return ((Number) args[i]).doubleValue();
	}
}
