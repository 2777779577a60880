/*
 * Connects script-side user widgets to native KonyUserWidget objects. registerUserWidget checks a
 * features table and stores its namespace, class name and widget name on this instance. It then
 * adds the widget name to a shared name vector and registers the library with the VM. getClasses
 * hands the VM an exposed copy whose getMethods and getProperties return the static name tables,
 * and whose createInstance builds a widget around a master flex layout looked up by the stored
 * widget name. Script calls arrive through execute, which runs four named methods on the calling
 * thread and posts each other index to the main thread, while invokeWidgetMethod turns each index
 * into a call on the KonyUserWidget passed as the first argument.
 */
package com.solvavo.js.api;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyUserWidget;
import com.solvavo.api.ui.LuaBlockUI;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

import xorkeys.StringDecoder;
import xorkeys.XorKey3FB2;
import xorkeys.XorKeyA086;
import xorkeys.XorKeyAAD3;
import xorkeys.XorKeyB718;

/**
 * An instance serves one of two roles: the registering instance, whose fields registerUserWidget
 * fills in, or an exposed copy built by getClasses through the four-argument constructor, the only
 * place exposed is set to true.
 */
public class JSUserWidgetLib extends JSLibrary {
	public static final String TAG = StringDecoder.decodeWithTwoKeys("",
			(char) (XorKeyA086.key() ^ 0xa0868853),
			(char) (XorKey3FB2.key() ^ 0x3fb232b4));

	/**
	 * Returned by getNameSpace; set either by the constructor or by registerUserWidget.
	 */
	private String namespace;
	/**
	 * Gates getMethods and getProperties: while false both return null, so an instance that is not
	 * exposed publishes no members to the VM.
	 */
	private boolean exposed = false;
	private String className;
	/**
	 * Used as the lookup key for the master layout in createInstance and as the duplicate check
	 * key in the registered name vector.
	 */
	private String widgetName;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}

	}

	/**
	 * Holds ten entries, one for each case 0 to 9 in invokeWidgetMethod, whose switch works by
	 * index alone, so adding or reordering names here must be matched by the cases.
	 */
	public static final String[] methods = { StringDecoder.decodeWithThreeKeys("",
			(char) (XorKeyA086.key() ^ 0xa08688b5),
			(char) (XorKeyAAD3.key() ^ 0xaad33bff),
			(char) (XorKeyB718.key() ^ 0xb718d4ad)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688ae),
					(char) (XorKeyA086.key() ^ 0xa086883f)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868820),
					(char) (XorKeyB718.key() ^ 0xb718d453),
					(char) (XorKeyB718.key() ^ 0xb718d4ad)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKey3FB2.key() ^ 0x3fb232b7),
					(char) (XorKey3FB2.key() ^ 0x3fb232b4)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d4b8),
					(char) (XorKey3FB2.key() ^ 0x3fb232b2)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b10),
					(char) (XorKeyB718.key() ^ 0xb718d4c1),
					(char) (XorKeyA086.key() ^ 0xa086883b)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868871),
					(char) (XorKeyB718.key() ^ 0xb718d46a),
					(char) (XorKeyA086.key() ^ 0xa086883a)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKey3FB2.key() ^ 0x3fb23220),
					(char) (XorKeyB718.key() ^ 0xb718d4ac)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688ba),
					(char) (XorKeyB718.key() ^ 0xb718d42c),
					(char) (XorKey3FB2.key() ^ 0x3fb232b1)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKey3FB2.key() ^ 0x3fb232b9),
					(char) (XorKey3FB2.key() ^ 0x3fb2322c),
					(char) (XorKey3FB2.key() ^ 0x3fb232b3)) };
	/**
	 * Property names published only by exposed instances through getProperties.
	 */
	public static final String[] props = {
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d41a),
					(char) (XorKeyA086.key() ^ 0xa0868838)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688f2),
					(char) (XorKeyAAD3.key() ^ 0xaad33b2f)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d466),
					(char) (XorKey3FB2.key() ^ 0x3fb232b6)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa086884e),
					(char) (XorKeyA086.key() ^ 0xa086887e),
					(char) (XorKeyB718.key() ^ 0xb718d4a8)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868804),
					(char) (XorKeyB718.key() ^ 0xb718d487),
					(char) (XorKey3FB2.key() ^ 0x3fb232b4)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d4ed),
					(char) (XorKeyB718.key() ^ 0xb718d4aa)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d457),
					(char) (XorKeyAAD3.key() ^ 0xaad33b98),
					(char) (XorKey3FB2.key() ^ 0x3fb232b3)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKey3FB2.key() ^ 0x3fb232bd),
					(char) (XorKeyB718.key() ^ 0xb718d4a9)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b8f),
					(char) (XorKeyAAD3.key() ^ 0xaad33b21)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33bbd),
					(char) (XorKeyA086.key() ^ 0xa08688f4),
					(char) (XorKeyAAD3.key() ^ 0xaad33b2a)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33be2),
					(char) (XorKey3FB2.key() ^ 0x3fb232ba)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868834),
					(char) (XorKeyA086.key() ^ 0xa086889c),
					(char) (XorKeyB718.key() ^ 0xb718d4ae)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33bee),
					(char) (XorKey3FB2.key() ^ 0x3fb232ef),
					(char) (XorKeyAAD3.key() ^ 0xaad33b2a)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868834),
					(char) (XorKeyAAD3.key() ^ 0xaad33b11),
					(char) (XorKeyB718.key() ^ 0xb718d4ac)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa086886e),
					(char) (XorKeyB718.key() ^ 0xb718d486),
					(char) (XorKeyB718.key() ^ 0xb718d4a8)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa086880c),
					(char) (XorKeyA086.key() ^ 0xa0868803),
					(char) (XorKey3FB2.key() ^ 0x3fb232b4)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b0d),
					(char) (XorKey3FB2.key() ^ 0x3fb232f9),
					(char) (XorKey3FB2.key() ^ 0x3fb232b3)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868851),
					(char) (XorKeyB718.key() ^ 0xb718d444),
					(char) (XorKey3FB2.key() ^ 0x3fb232b4)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688e4),
					(char) (XorKey3FB2.key() ^ 0x3fb23290),
					(char) (XorKeyA086.key() ^ 0xa086883e)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b38),
					(char) (XorKeyA086.key() ^ 0xa08688f1),
					(char) (XorKey3FB2.key() ^ 0x3fb232b5)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868884),
					(char) (XorKeyAAD3.key() ^ 0xaad33b56),
					(char) (XorKeyA086.key() ^ 0xa0868838)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b67),
					(char) (XorKeyAAD3.key() ^ 0xaad33b28)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33bbc),
					(char) (XorKeyA086.key() ^ 0xa0868833)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d4e6),
					(char) (XorKeyA086.key() ^ 0xa086888a),
					(char) (XorKeyB718.key() ^ 0xb718d4a8)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688b1),
					(char) (XorKey3FB2.key() ^ 0x3fb2323d),
					(char) (XorKeyA086.key() ^ 0xa0868838)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyB718.key() ^ 0xb718d45a),
					(char) (XorKeyAAD3.key() ^ 0xaad33b20)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyA086.key() ^ 0xa0868899),
					(char) (XorKeyB718.key() ^ 0xb718d4ad)),
			StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyA086.key() ^ 0xa08688f8),
					(char) (XorKey3FB2.key() ^ 0x3fb232df),
					(char) (XorKeyB718.key() ^ 0xb718d4ac)),
			StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyAAD3.key() ^ 0xaad33b1c),
					(char) (XorKeyB718.key() ^ 0xb718d4af)) };
	/**
	 * Static and shared by every instance, it holds the widget names registered outside the mode
	 * where getAppType returns 3, and it keeps them until reset clears it.
	 */
	private static final Vector userWidgetList = new Vector();

	public JSUserWidgetLib() {
	}

	/**
	 * Used by getClasses to build the exposed copy handed to the VM.
	 */
	public JSUserWidgetLib(String namespace, String className, String widgetName, boolean exposed) {
		this.namespace = namespace;
		this.className = className;
		this.widgetName = widgetName;
		this.exposed = exposed;
	}

	/**
	 * Clears both name vectors so the same widget names can be registered again; without it a
	 * second registration of a name fails with error 103.
	 */
	public static void reset() {
		FunctionalPreview.userWidgetsVectorFP.clear();
		userWidgetList.clear();
	}

	/**
	 * The first argument is always the target widget, and each case casts it to KonyUserWidget.
	 * Cases 3 and 4 (when the target is a KonyUserWidget), 7, 8 and 9 return a one-element array,
	 * and all other paths return null. Errors are raised as LuaError, mostly with code 900; the
	 * two point-conversion cases use 11001.
	 */
	private Object[] invokeWidgetMethod(int methodIndex, Object[] arguments) {
		switch (methodIndex) {
		case 0: {// setVisibility
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyA086.key() ^ 0xa08688d8),
							(char) (XorKeyA086.key() ^ 0xa086883f)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyA086.key() ^ 0xa0868856),
							(char) (XorKeyB718.key() ^ 0xb718d4ac)));
			// With three or more arguments the third is passed to setVisibility unchanged, and
			// with two only the flag is passed. The flag must unbox as a Boolean, or the cast
			// throws ClassCastException.
			if (arguments[0] != null && arguments.length != 0)
				if (arguments.length > 2)// optional third argument is passed along
					((KonyUserWidget) arguments[0]).setVisibility((boolean) arguments[1],
							arguments[2]);
				else
					((KonyUserWidget) arguments[0]).setVisibility((boolean) arguments[1]);
			else
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyB718.key() ^ 0xb718d49c),
								(char) (XorKeyAAD3.key() ^ 0xaad33bc6),
								(char) (XorKeyB718.key() ^ 0xb718d4ae)),
						900);

		}
			break;
		case 1:// setFocus
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyB718.key() ^ 0xb718d486),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2f)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyB718.key() ^ 0xb718d49a),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2f)));
			// Only the target widget is needed here; any further arguments are ignored.
			if (arguments[0] != null && arguments.length != 0)
				((KonyUserWidget) arguments[0]).setFocus();
			else
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKey3FB2.key() ^ 0x3fb23267),
								(char) (XorKeyB718.key() ^ 0xb718d435),
								(char) (XorKeyA086.key() ^ 0xa0868839)),
						900);

			break;
		case 2:// setEnabled
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyAAD3.key() ^ 0xaad33b90),
							(char) (XorKeyAAD3.key() ^ 0xaad33b21)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyAAD3.key() ^ 0xaad33bc3),
							(char) (XorKeyA086.key() ^ 0xa0868839)));
			// With exactly two arguments this sets the widget's enabled flag. With more, the
			// widget itself is left alone and the shared LuaBlockUI overlay is driven instead: (w,
			// true, t) dismisses it and ignores t, while (w, false, t) reads a status entry from
			// table t and shows the overlay.
			if (arguments[0] != null && arguments.length != 0)
				if (arguments.length == 2)
					((KonyUserWidget) arguments[0]).setEnabled((boolean) arguments[1]);
				else {
					if ((boolean) arguments[1]) {
						LuaBlockUI.getInstance().dismiss();
						// Leaves the switch at once, skipping the show steps below, so the method
						// returns null after dismissing.
						break;
					}
					LuaBlockUI instance = LuaBlockUI.getInstance();
					Object table = ((LuaTable) arguments[2]).getTable(
							StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyAAD3.key() ^ 0xaad33bd3),
									(char) (XorKeyB718.key() ^ 0xb718d4d9),
									(char) (XorKeyAAD3.key() ^ 0xaad33b2c)));
					// LuaNil.nil marks a missing entry; in that case setStatusText is not called
					// and the overlay is shown with whatever text it already holds.
					if (table != LuaNil.nil)
						instance.setStatusText(table.toString());
					instance.show();
				}
			else
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyA086.key() ^ 0xa086884b),
								(char) (XorKeyAAD3.key() ^ 0xaad33b9d),
								(char) (XorKeyA086.key() ^ 0xa086883f)),
						900);

			break;
		case 3:// addGestureRecognizer
		// Cases 3 and 4 share the same path and both need the widget, a gesture id, and two more
		// values passed straight to addGestureRecognizer.
		case 4:
			if (arguments[0] == null || arguments.length < 4)
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKey3FB2.key() ^ 0x3fb2320e),
								(char) (XorKeyA086.key() ^ 0xa0868891),
								(char) (XorKeyB718.key() ^ 0xb718d4ad)),
						900);

			else {
				// The id is parsed through its string form, so a script number printed as "2.0"
				// becomes 2, and "2.7" is truncated to 2. Text that is not numeric throws
				// NumberFormatException.
				int gestureId = (int) Double.parseDouble(arguments[1].toString());
				// A target that is not a KonyUserWidget is ignored without error and falls through
				// to the break, which gives a null result.
				if (arguments[0] instanceof KonyUserWidget) {
					Object handlerId = ((KonyUserWidget) arguments[0]).addGestureRecognizer(gestureId,
							arguments[2], arguments[3]);
					return new Object[] { handlerId };
				}
			}
			break;
		case 5:// removeGestureRecognizer
			// Needs the widget and one more value, which is passed to removeGestureRecognizer
			// unchanged. A target of another type is skipped silently.
			if (arguments[0] == null || arguments.length < 2)
				throw new LuaError(
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyAAD3.key() ^ 0xaad33b2d),
								(char) (XorKeyB718.key() ^ 0xb718d4a8)),
						900);

			else {
				if (arguments[0] instanceof KonyUserWidget)
					((KonyUserWidget) arguments[0]).removeGestureRecognizer(arguments[1]);
			}
			break;
		case 6:// setAnimation
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb2320d),
							(char) (XorKeyB718.key() ^ 0xb718d4b5),
							(char) (XorKeyB718.key() ^ 0xb718d4ab)),
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb2326c),
							(char) (XorKeyA086.key() ^ 0xa08688aa),
							(char) (XorKeyA086.key() ^ 0xa086883d)));
			if (arguments[0] == null || arguments.length == 1)
				throw new LuaError(
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyAAD3.key() ^ 0xaad33b6c),
								(char) (XorKey3FB2.key() ^ 0x3fb232b3)),
						900);

			else {
				// Both offsets default to LuaNil.nil so setAnimation always receives three values.
				// For example, (w, anim) sends nil and nil, (w, anim, s) sends s and nil, and (w,
				// anim, s, e) sends s and e; a lone widget argument is rejected above.
				Object startOffset = LuaNil.nil; // initializing start offset value
				Object endOffset = LuaNil.nil; // initializing end offset value
				if (arguments.length >= 3) {
					startOffset = arguments[2]; // setting value for start offset
					if (arguments.length >= 4)
						endOffset = arguments[3]; // setting value for end offset
				}
				((KonyUserWidget) arguments[0]).setAnimation(arguments[1], startOffset, endOffset);
			}
			break;
		case 7:// removeFromParent
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyB718.key() ^ 0xb718d4e3),
							(char) (XorKeyB718.key() ^ 0xb718d4a9)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb232d9),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2b)));
			// Only the null check applies here, so extra arguments are ignored.
			if (arguments[0] == null)
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyA086.key() ^ 0xa0868871),
								(char) (XorKeyA086.key() ^ 0xa08688e1),
								(char) (XorKeyA086.key() ^ 0xa086883e)),
						900);
			else {
				// Reports true when removeFromParent returns a non-null value. Both branches
				// return or throw, so control never falls into case 8.
				boolean isRemoved = ((KonyUserWidget) arguments[0]).removeFromParent() != null;
				return new Object[] { isRemoved };
			}
		case 8:// convertPointToWidget
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb23201),
							(char) (XorKey3FB2.key() ^ 0x3fb2328d),
							(char) (XorKey3FB2.key() ^ 0x3fb232b2)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb2325a),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2e)));
			// Requires exactly three arguments, the widget plus two values passed to
			// convertPointToWidget, and reports error code 11001 rather than 900.
			if (arguments == null || arguments.length != 3)
				throw new LuaError(
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyA086.key() ^ 0xa08688d9),
								(char) (XorKeyB718.key() ^ 0xb718d4aa)),
						11001);
			else {
				LuaTable convertedPoint = ((KonyUserWidget) arguments[0])
						.convertPointToWidget(arguments[1], arguments[2]);
				return new Object[] { convertedPoint };
			}

		case 9:// convertPointFromWidget
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb23244),
							(char) (XorKeyAAD3.key() ^ 0xaad33b29)),
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKeyB718.key() ^ 0xb718d4d8),
							(char) (XorKeyAAD3.key() ^ 0xaad33b6b),
							(char) (XorKeyA086.key() ^ 0xa086883b)));
			// Same shape as case 8, but the conversion runs the other way through
			// convertPointFromWidget.
			if (arguments == null || arguments.length != 3)
				throw new LuaError(
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyB718.key() ^ 0xb718d472),
								(char) (XorKeyB718.key() ^ 0xb718d4eb),
								(char) (XorKeyAAD3.key() ^ 0xaad33b2d)),
						11001);
			else {
				LuaTable convertedPoint = ((KonyUserWidget) arguments[0])
						.convertPointFromWidget(arguments[1], arguments[2]);
				return new Object[] { convertedPoint };
			}
		}
		// Reached by cases that produce no result and by any index outside 0 to 9, which is
		// ignored without error.
		return null;
	}

	@Override
	public void configureInstance(Object instance) {
		// Lets KonyMVCUtils attach its master contract to the new instance.
		KonyMVCUtils.setMasterContract(instance);
	}

	/**
	 * Returns null, creating no widget, when the first argument's table lacks the expected entry
	 * or when its converted value is null.
	 */
	@Override
	public Object createInstance(Object[] arguments, long luaref) {
		KonyUserWidget widgetInstance = null;
		Object propsTable = ((LuaTable) arguments[0])
				.getTable(StringDecoder.decodeWithThreeKeys("",
						(char) (XorKeyB718.key() ^ 0xb718d427),
						(char) (XorKeyB718.key() ^ 0xb718d490),
						(char) (XorKeyB718.key() ^ 0xb718d4a8)));
		if (propsTable != LuaNil.nil) {
			Object configsTable = CommonUtil.getConvertedParamValue(propsTable, 2);
			if (configsTable != null) {
				// The master is looked up by this instance's widgetName, and the cast throws
				// ClassCastException if the result is not a LuaFlexLayout.
				LuaFlexLayout rootContainer = (LuaFlexLayout) KonyMVCUtils.getMaster(widgetName,
						configsTable, arguments);
				widgetInstance = new KonyUserWidget(rootContainer, arguments);
				// Links the native widget to its script-side object through the VM reference.
				widgetInstance.setJSObject(luaref);
			}
		}
		return widgetInstance;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] arguments) {
		// Rebuilt on each call. Each of the four looked-up names must be present in the map, since
		// a missing one yields null and unboxing it for the comparison throws
		// NullPointerException.
		HashMap<String, Integer> indicesMap = CommonUtil.getMethodIndicesMap(this);

		// every method except these four is run on the main thread
		if (methodIndex != indicesMap
				.get(StringDecoder.decodeWithTwoKeys("",
						(char) (XorKeyB718.key() ^ 0xb718d464),
						(char) (XorKeyB718.key() ^ 0xb718d4ab)))
				&& methodIndex != indicesMap
						.get(StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyAAD3.key() ^ 0xaad33b30),
								(char) (XorKeyAAD3.key() ^ 0xaad33b5b),
								(char) (XorKey3FB2.key() ^ 0x3fb232b6)))
				&& methodIndex != indicesMap
						.get(StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyB718.key() ^ 0xb718d46e),
								(char) (XorKeyAAD3.key() ^ 0xaad33bdd),
								(char) (XorKeyAAD3.key() ^ 0xaad33b2f)))
				&& methodIndex != indicesMap
						.get(StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyAAD3.key() ^ 0xaad33b83),
								(char) (XorKeyB718.key() ^ 0xb718d4d3),
								(char) (XorKeyB718.key() ^ 0xb718d4a8)))) {
			// For index 0 the visibility attribute is recorded on the calling thread before the
			// posted setVisibility runs.
			if (methodIndex == 0 && arguments.length > 1 && arguments[0] != null)
				((KonyUserWidget) arguments[0]).setPropertyForUWReference(
						KonyUserWidget.ATTR_WIDGET_ISVISIBLE, (boolean) arguments[1]);
			// The posted task reuses methodIndex and arguments as captured. Its result is dropped,
			// and any LuaError it throws happens on the main thread instead of reaching this
			// caller.
			KonyMain.runOnMainThread(new Runnable() {
				static {
					try {
						Class.forName("");
					} catch (NoClassDefFoundError | ClassNotFoundException e) {
					}

				}

				@Override
				public void run() {
					invokeWidgetMethod(methodIndex, arguments);
				}
			});
			// Posted calls always give the script null, so methods that return values deliver them
			// only when they are among the four run directly.
			return null;
		} else
			return invokeWidgetMethod(methodIndex, arguments);
	}

	@Override
	public Library[] getClasses() {
		// Passes className for both the namespace and the class name, so the copy's getNameSpace
		// returns the class name rather than the registered namespace, and exposed true publishes
		// the method and property tables.
		return new Library[] { new JSUserWidgetLib(className, className, widgetName, true) };
	}

	@Override
	public String[] getMethods() {
		if (exposed)
			return methods;
		return null;
	}

	@Override
	public String getNameSpace() {
		return namespace;
	}

	@Override
	public String[] getProperties() {
		if (exposed)
			return props;

		return null;
	}

	/**
	 * When getAppType returns 3, names are tracked in the FunctionalPreview vector instead of
	 * userWidgetList, so the two modes keep separate registries.
	 */
	public Vector getuserWidgetVector() {
		if (KonyMain.getAppType() == 3) {
			return FunctionalPreview.userWidgetsVectorFP;
		}
		return userWidgetList;

	}

	/**
	 * Checks run in a fixed order, each with its own code. It fails with 100 when params is null
	 * or empty, or when the first table has fewer than three hash entries, and with 102 when any
	 * of the namespace, class name or name keys is missing. It fails with 101 when any of those
	 * values is not a string or is empty, and with 103 when the name is already registered.
	 */
	public void registerUserWidget(Object[] params) {
		if (params == null || params.length == 0
				|| (params[0] instanceof LuaTable && ((LuaTable) params[0]).hashSize() < 3)) {
			throw new LuaError(100,
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKeyAAD3.key() ^ 0xaad33bdc),
							(char) (XorKey3FB2.key() ^ 0x3fb232ea),
							(char) (XorKeyB718.key() ^ 0xb718d4ad)),
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKey3FB2.key() ^ 0x3fb2326d),
							(char) (XorKey3FB2.key() ^ 0x3fb2325d),
							(char) (XorKey3FB2.key() ^ 0x3fb232b5)));
		}
		// A first parameter that is not a LuaTable passes the check above and fails here with
		// ClassCastException.
		LuaTable featuresTable = (LuaTable) params[0];
		if (!featuresTable.map.containsKey(KonyUserWidget.USER_WIDGET_NAMESPACE) // to check for
																				// namespace
																				// property
				|| !featuresTable.map.containsKey(KonyUserWidget.USER_WIDGET_CLASSNAME) // to check
																						// for
																						// classname
																						// property
				|| !featuresTable.map.containsKey(KonyUserWidget.USER_WIDGET_NAME)) { // to check
																						// for name
																						// property
			throw new LuaError(102,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyA086.key() ^ 0xa08688f4),
							(char) (XorKey3FB2.key() ^ 0x3fb232b5)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyA086.key() ^ 0xa08688ce),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2e)));
		}
		Object namespace1 = featuresTable.getTable(KonyUserWidget.USER_WIDGET_NAMESPACE),
				className1 = featuresTable.getTable(KonyUserWidget.USER_WIDGET_CLASSNAME),
				widgetName1 = featuresTable.getTable(KonyUserWidget.USER_WIDGET_NAME);
		if (!(namespace1 instanceof String) || !(className1 instanceof String)
				|| !(widgetName1 instanceof String)) {
			throw new LuaError(101,
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyB718.key() ^ 0xb718d414),
							(char) (XorKeyA086.key() ^ 0xa086883d)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyA086.key() ^ 0xa08688b8),
							(char) (XorKey3FB2.key() ^ 0x3fb232b0)));
		}
		// The fields are assigned before the emptiness check, so a call that then fails with 101
		// still overwrites this instance's namespace, class name and widget name.
		widgetName = (String) widgetName1;
		namespace = (String) namespace1;
		className = (String) className1;
		if (namespace.isEmpty() || className.isEmpty() || widgetName.isEmpty()) {
			throw new LuaError(101,
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKeyAAD3.key() ^ 0xaad33bc2),
							(char) (XorKeyAAD3.key() ^ 0xaad33b95),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2d)),
					StringDecoder.decodeWithTwoKeys("",
							(char) (XorKeyAAD3.key() ^ 0xaad33b7b),
							(char) (XorKeyAAD3.key() ^ 0xaad33b2f)));
		} else {
			// check if user widget is already present in the user widget vector
			if (getuserWidgetVector().contains(widgetName))
				throw new LuaError(103,
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyB718.key() ^ 0xb718d48f),
								(char) (XorKey3FB2.key() ^ 0x3fb232b0)),
						widgetName
								+ StringDecoder.decodeWithTwoKeys("",
										(char) (XorKey3FB2.key() ^ 0x3fb2328b),
										(char) (XorKeyA086.key() ^ 0xa086883d)));
			else {
				// The library is registered before its name is recorded, so if registerLibrary
				// throws, the name is never added and the same name can be tried again.
				KonyMain.getVM().registerLibrary(this, 2, false);
				getuserWidgetVector().add(widgetName);
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKey3FB2.key() ^ 0x3fb232ad),
								(char) (XorKeyA086.key() ^ 0xa0868838)),
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyB718.key() ^ 0xb718d42f),
								(char) (XorKeyB718.key() ^ 0xb718d493),
								(char) (XorKeyAAD3.key() ^ 0xaad33b2e)));
			}
		}
	}

}
