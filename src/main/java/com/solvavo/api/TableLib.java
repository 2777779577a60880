package com.solvavo.api;

import com.solvavo.api.util.KonyErrors;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The scripts' table library (the Lua VM registers it): insert, remove, concat and sort on a
 * table's array part, positions counted from 1 as the scripts count them.
 */
public class TableLib implements Library {

	private static final String[] methods = { "insert", "remove", "concat", "sort" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "table";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		Vector list = table(args).list;
		switch (methodIndex) {
		case 0: // insert(t, value) or insert(t, pos, value)
			if (args.length > 2) {
				list.insertElementAt(args[2], pos(args, 1, list.size() + 1) - 1);
			} else {
				list.addElement(args.length > 1 && args[1] != null ? args[1] : LuaNil.nil);
			}
			return null;
		case 1: { // remove(t [, pos]): the removed value, nil on an empty table
			if (list.isEmpty()) {
				return new Object[] { LuaNil.nil };
			}
			return new Object[] { list.remove(pos(args, 1, list.size()) - 1) };
		}
		case 2: { // concat(t [, sep [, i [, j]]])
			String sep = args.length > 1 && args[1] instanceof String ? (String) args[1] : "";
			int last = args.length > 3 && args[3] instanceof Number ? ((Number) args[3]).intValue() : list.size();
			StringBuilder out = new StringBuilder();
			for (int i = args.length > 2 && args[2] instanceof Number ? ((Number) args[2]).intValue() : 1; i <= last; i++) {
				Object value = list.elementAt(i - 1);
				if (!(value instanceof String) && !(value instanceof Number)) {
					throw new LuaError("invalid value (at index " + i + ") in table for 'concat'",
							KonyErrors.ERROR_CODE_INVALID_DATATYPE);
				}
				out.append(text(value));
				if (i < last) {
					out.append(sep);
				}
			}
			return new Object[] { out.toString() };
		}
		case 3: { // sort(t [, comp]): comp(a, b) is true when a goes before b
			final Function comp = args.length > 1 && args[1] instanceof Function ? (Function) args[1] : null;
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					if (comp == null) {
						return a instanceof Number && b instanceof Number
								? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
								: ((Comparable) a).compareTo(b);
					}
					return before(comp, a, b) ? -1 : before(comp, b, a) ? 1 : 0;
				}
			});
			return null;
		}
		default:
			return null;
		}
	}

	private static boolean before(Function comp, Object a, Object b) {
		try {
			Object[] result = comp.execute(new Object[] { a, b });
			return result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
		} catch (LuaError e) {
			throw e;
		} catch (Exception e) {
			throw new LuaError("" + e.getMessage(), KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
		}
	}

	private static LuaTable table(Object[] args) {
		if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
			throw new LuaError("table expected", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		return (LuaTable) args[0];
	}

	private static int pos(Object[] args, int i, int dflt) {
		return args.length > i && args[i] instanceof Number ? ((Number) args[i]).intValue() : dflt;
	}

	/** A number as the scripts print it: a whole number without ".0". */
	static String text(Object value) {
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return Long.toString((long) d);
			}
		}
		return String.valueOf(value);
	}
}
