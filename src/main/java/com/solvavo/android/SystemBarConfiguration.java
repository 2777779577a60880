/*
 * Keeps app-wide overrides for the status bar color, the navigation bar color, status bar hiding
 * and a system UI mode, and applies them to the current activity window. Each setter stores a
 * value plus a marker bit, then asks the current LuaForm, if one exists, to reapply it; the unset
 * methods clear both. The setDefault methods use the stored override when its bit is set and a
 * fallback otherwise, and pass the result to the public apply methods. Those post their work to
 * the main thread. They use insets controller calls from API 30 and decor view visibility flags
 * below it, plus an optional insets listener that keeps layout stable while bars are hidden.
 */
package com.solvavo.android;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.solvavo.api.ui.LuaForm;

public class SystemBarConfiguration {

	static {
		// Looks up a class by name when this class initializes. A ClassNotFoundException or
		// NoClassDefFoundError is swallowed, but other throwables still propagate.
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError e) {
			// Do nothing
		} catch (ClassNotFoundException e) {
			// Do nothing
		}
	}

	/**
	 * Mode codes passed to setSystemUiFlags. Values 0 to 7 are the non-immersive modes, and each
	 * switch there maps one code to one flag set or insets call.
	 */
	public static final int SYSTEM_UI_DEFAULT                           = 0;
	public static final int DIM_SYSTEM_BARS                             = 1;
	public static final int HIDE_STATUS_BAR                             = 2;
	public static final int HIDE_NAVIGATION_BAR                         = 3;
	public static final int HIDE_SYSTEM_BARS                            = 4;
	public static final int HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE          = 5;
	public static final int HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE      = 6;
	public static final int HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE         = 7;

	/**
	 * Immersive modes use 8 to 13 and sticky immersive modes use 14 to 19. The sticky ones differ
	 * from plain immersive only in the system behavior they request.
	 */
	public static final int IMMERSIVE_HIDE_STATUS_BAR                             = 8;
	public static final int IMMERSIVE_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE          = 9;
	public static final int IMMERSIVE_HIDE_NAVIGATION_BAR                         = 10;
	public static final int IMMERSIVE_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE      = 11;
	public static final int IMMERSIVE_HIDE_SYSTEM_BARS                            = 12;
	public static final int IMMERSIVE_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE         = 13;
	public static final int IMMERSIVE_STICKY_HIDE_STATUS_BAR                      = 14;
	public static final int IMMERSIVE_STICKY_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE   = 15;
	public static final int IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR                  = 16;
	public static final int IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE   = 17;
	public static final int IMMERSIVE_STICKY_HIDE_SYSTEM_BARS                     = 18;
	public static final int IMMERSIVE_STICKY_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE  = 19;

	/**
	 * Marker bits recording which override is set. Each bit lives in its own int field, so the
	 * values only have to agree across the set, unset and setDefault methods. SYSTEM_UI_FLAG_BIT_3
	 * is 2 << 2 = 8.
	 */
	private static final int STATUS_BAR_COLOR_FLAG = 1;
	private static final int NAVIGATION_BAR_COLOR_FLAG = 2;
	private static final int SYSTEM_UI_FLAG_BIT_2 = 4;
	private static final int SYSTEM_UI_FLAG_BIT_3 = 2 << 2;

	/**
	 * Override values. Each one is honoured only while its marker bit is set, so a stored value
	 * alone has no effect.
	 */
	private static int appStatusBarColor;
	private static int appNavigationBarColor;
	private static boolean appStatusBarHidden;
	private static int appSystemUiFlags;

	/**
	 * Fallback colors used by the setDefault color methods when no override is set. They stay 0
	 * until these package-private setters run.
	 */
	private static int defaultStatusBarColor;
	private static int defaultNavigationBarColor;
	static void setDefaultStatusBarColorValue(int color) {
		defaultStatusBarColor = color;
	}
	static void setDefaultNavigationBarColorValue(int color) {
		defaultNavigationBarColor = color;
	}

	/**
	 * Per-override marker fields. For example, setAppStatusBarColor ORs 1 into statusBarColorFlags
	 * and unSetAppStatusBarColor masks it with ~1, so the field toggles between 1 and 0.
	 */
	private static int statusBarColorFlags = 0;
	private static int statusBarHiddenFlags = 0;
	private static int navigationBarColorFlags = 0;
	private static int systemUiFlagsSet = 0;

	/**
	 * Stores the override and reapplies it to the showing form at once. With no current form, only
	 * the stored value changes.
	 */
	public static void setAppStatusBarColor(int color) {
		appStatusBarColor = color;
		statusBarColorFlags |= 1;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyStatusBarColor();
		}
	}
	public static void setAppNavigationBarColor(int color) {
		appNavigationBarColor = color;
		navigationBarColorFlags |= 2;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyNavigationBarColor();
		}
	}
	public static void setAppStatusBarHidden(boolean value) {
		appStatusBarHidden = value;
		statusBarHiddenFlags |= 4;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyStatusBarHidden();
		}
	}
	/**
	 * The argument is a mode code from the constants above, not raw View flags.
	 * setDefaultSystemUiFlags later passes it on to setSystemUiFlags.
	 */
	public static void setAppSystemUiFlags(int systemUiFlags) {
		appSystemUiFlags = systemUiFlags;
		systemUiFlagsSet |= SYSTEM_UI_FLAG_BIT_3;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applySystemUiConfig();
		}
	}

	/**
	 * Clears both the value and the marker bit, then reapplies, so setDefaultStatusBarColor falls
	 * back to defaultStatusBarColor.
	 */
	public static void unSetAppStatusBarColor() {
		appStatusBarColor = 0;
		statusBarColorFlags &= ~STATUS_BAR_COLOR_FLAG;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyStatusBarColor();
		}
	}
	public static void unSetAppNavigationBarColor() {
		appNavigationBarColor = 0;
		navigationBarColorFlags &= ~NAVIGATION_BAR_COLOR_FLAG;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyNavigationBarColor();
		}
	}
	/**
	 * Resetting to false and clearing bit 4 makes setDefaultStatusBarHidden show the status bar.
	 */
	public static void unSetAppStatusBarHidden() {
		appStatusBarHidden = false;
		statusBarHiddenFlags &= ~SYSTEM_UI_FLAG_BIT_2;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applyStatusBarHidden();
		}
	}
	/**
	 * After this call, setDefaultSystemUiFlags no longer applies a mode and only removes an
	 * installed insets listener.
	 */
	public static void unSetAppSystemUiFlags() {
		appSystemUiFlags = 0;
		systemUiFlagsSet &= ~SYSTEM_UI_FLAG_BIT_3;
		LuaForm luaForm = LuaForm.getCurrentForm();
		if (luaForm != null) {
			luaForm.applySystemUiConfig();
		}
	}

	/**
	 * Window bar colors need API 21, so earlier versions return before any state is read. Example:
	 * with bit 1 set and appStatusBarColor 0xFF000000, that color is applied; with the bit clear,
	 * defaultStatusBarColor is applied instead.
	 */
	public static void setDefaultStatusBarColor() {
		if (KonyMain.mSDKVersion < 21) {
			return;
		}
		int colorToSet = ((statusBarColorFlags & STATUS_BAR_COLOR_FLAG) == STATUS_BAR_COLOR_FLAG) ? appStatusBarColor : defaultStatusBarColor;
		setStatusBarColor(colorToSet);
	}
	public static void setDefaultNavigaitonBarColor() {
		if (KonyMain.mSDKVersion < 21) {
			return;
		}
		int colorToSet = ((navigationBarColorFlags & NAVIGATION_BAR_COLOR_FLAG) == NAVIGATION_BAR_COLOR_FLAG) ? appNavigationBarColor : defaultNavigationBarColor;
		setNavigationBarColor(colorToSet);
	}
	/**
	 * Without an override the status bar is shown, because the fallback is a fixed false rather
	 * than a stored default.
	 */
	public static void setDefaultStatusBarHidden() {
		if (KonyMain.mSDKVersion < 19) {
			return;
		}
		boolean value = ((statusBarHiddenFlags & SYSTEM_UI_FLAG_BIT_2) == SYSTEM_UI_FLAG_BIT_2) ? appStatusBarHidden : false;
		setStatusBarHidden(value);
	}

	/**
	 * When no mode override is set, the visibility already on the window is left as it is. Only
	 * the stable-layout insets listener is dropped.
	 */
	public static void setDefaultSystemUiFlags() {
		if (KonyMain.mSDKVersion < 14) {
			return;
		}
		if ((systemUiFlagsSet & SYSTEM_UI_FLAG_BIT_3) == SYSTEM_UI_FLAG_BIT_3) {
			setSystemUiFlags(appSystemUiFlags);
		} else {
			if (insetsListener != null) {
				clearInsetsListener();
			}
		}
	}

	/**
	 * Work is posted to the main thread, where Window changes must run. The activity and window
	 * are looked up when the task runs, so if either is missing at that point the task does
	 * nothing.
	 */
	public static void setNavigationBarColor(final int color) {
		if (KonyMain.mSDKVersion < 21) {
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				KonyMain actContext = KonyMain.getActContext();
				if (actContext != null) {
					Window window = actContext.getWindow();
					if (window != null) {
						// The window only draws the bar color when it draws system bar
						// backgrounds, so the flag is added before the color is set.
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setNavigationBarColor(color);
					}
				}
			}
		});
	}

	/**
	 * Uses the same version check and main-thread posting as setNavigationBarColor, applied to the
	 * status bar.
	 */
	public static void setStatusBarColor(final int color) {
		if (KonyMain.mSDKVersion < 21) {
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				KonyMain actContext = KonyMain.getActContext();
				if (actContext != null) {
					Window window = actContext.getWindow();
					if (window != null) {
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(color);
					}
				}
			}
		});
	}

	/**
	 * From API 30 the insets controller hides or shows the status bar. Hidden bars reappear
	 * transiently on swipe, and showing the bar switches behavior back to by-touch.
	 */
	public static void setStatusBarHidden(final boolean hidden) {
		if (KonyMain.mSDKVersion < 19) {
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 30) {
					Window window = getCurrentWindow();
					WindowInsetsController controller = null;
					if (window != null) {
						controller = window.getInsetsController();
					}
					if (controller != null) {
						if (hidden) {
							controller.hide(WindowInsets.Type.statusBars());
							controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
						}
						else {
							controller.show(WindowInsets.Type.statusBars());
							controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH);
						}
					}
				}
				else {
				// Below API 30 the decor view flags are replaced wholesale. Hiding sets fullscreen
				// plus sticky immersive, while showing sets SYSTEM_UI_FLAG_VISIBLE, which also
				// wipes any flags set by setSystemUiFlags.
				View view = getDecorView();
					int systemUiVisibility = hidden ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE;
					if (view != null) {
						view.setSystemUiVisibility(systemUiVisibility);
					}
				}
			}
		});
	}

	/**
	 * Splits by platform level. API 14 to 29 map the mode to View visibility flags, and any other
	 * level goes to setSystemUiFlags30AndAbove. That method does nothing below 30, so on API below
	 * 14 this call has no effect.
	 */
	public static void setSystemUiFlags(final int mode) {
		if (Build.VERSION.SDK_INT < 30 && Build.VERSION.SDK_INT >= 14) {
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Starts at 0, so SYSTEM_UI_DEFAULT, unknown codes and modes whose API check
					// fails all set no flags, which clears earlier flags when applied below.
					// Example: IMMERSIVE_HIDE_SYSTEM_BARS on API 18 fails its >= 19 check and
					// yields 0.
					int finalSystemUiFlags = 0;
					switch (mode) {
						case SYSTEM_UI_DEFAULT: {
							break;
						}
						case DIM_SYSTEM_BARS: {
							finalSystemUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
							break;
						}
						case HIDE_STATUS_BAR: {
							if (Build.VERSION.SDK_INT >= 16) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case HIDE_NAVIGATION_BAR: {
							finalSystemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							break;
						}
						case HIDE_SYSTEM_BARS: {
							finalSystemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
							break;
						}
						case HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 16) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 16) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							}
							break;
						}
						case HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 16) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case IMMERSIVE_HIDE_STATUS_BAR: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case IMMERSIVE_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						case IMMERSIVE_HIDE_NAVIGATION_BAR: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							}
							break;
						}
						case IMMERSIVE_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						case IMMERSIVE_HIDE_SYSTEM_BARS: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case IMMERSIVE_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_STATUS_BAR: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_SYSTEM_BARS: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
							}
							break;
						}
						case IMMERSIVE_STICKY_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
							if (Build.VERSION.SDK_INT >= 19) {
								finalSystemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
							}
							break;
						}
						default: {
							break;
						}
					}
					// setSystemUiVisibility replaces the whole flag set rather than adding to it,
					// so only the chosen mode stays in effect.
					KonyMain actContext = KonyMain.getActContext();
					if (actContext != null) {
						Window window = actContext.getWindow();
						if (window != null) {
							View view = window.getDecorView();
							if(view != null) {
								view.setSystemUiVisibility(finalSystemUiFlags);
							}
						}
					}
				}
			});
		}
		else {
			setSystemUiFlags30AndAbove(mode);
		}
	}

	/**
	 * Non-null only while a listener is installed. installInsetsListener checks it to avoid adding
	 * a second listener.
	 */
	private static View.OnApplyWindowInsetsListener insetsListener = null;

	/**
	 * Bar types of the last mode chosen on API 30 and above. The listener reads this field each
	 * time insets are dispatched.
	 */
	private static int systemInsetsType = 0;

	/**
	 * The defaults hide status and navigation bars, show transient bars on swipe, and install the
	 * insets listener; each case overrides some of these. Only SYSTEM_UI_DEFAULT shows bars, the
	 * KEEP_LAYOUT_STABLE modes keep the listener, and the sticky modes keep the swipe-transient
	 * behavior. Example: IMMERSIVE_STICKY_HIDE_STATUS_BAR hides statusBars() with swipe-transient
	 * behavior and no listener.
	 */
	public static void setSystemUiFlags30AndAbove(final int mode) {
		if (Build.VERSION.SDK_INT >= 30) {
			boolean hide = true;
			int behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
			int type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
			boolean createInsetListener = true;
			switch(mode) {
				case SYSTEM_UI_DEFAULT: {
					hide = false;
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				// This mode hides systemBars(), a wider set than status plus navigation that also
				// covers the caption bar, with by-touch behavior.
				case DIM_SYSTEM_BARS: {
					type = WindowInsets.Type.systemBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					break;
				}
				case HIDE_STATUS_BAR: {
					type = WindowInsets.Type.statusBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					break;
				}
				case HIDE_NAVIGATION_BAR: {
					type = WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					break;
				}
				case HIDE_SYSTEM_BARS: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					break;
				}
				case HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					break;
				}
				case HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					break;
				}
				case HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					break;
				}
				case IMMERSIVE_HIDE_STATUS_BAR: {
					type = WindowInsets.Type.statusBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					createInsetListener = false;
					break;
				}
				case IMMERSIVE_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					break;
				}
				case IMMERSIVE_HIDE_NAVIGATION_BAR: {
					type = WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					createInsetListener = false;
					break;
				}
				case IMMERSIVE_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					break;
				}
				case IMMERSIVE_HIDE_SYSTEM_BARS: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					createInsetListener = false;
					break;
				}
				case IMMERSIVE_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					break;
				}
				case IMMERSIVE_STICKY_HIDE_STATUS_BAR: {
					type = WindowInsets.Type.statusBars();

					createInsetListener = false;
					break;
				}
				case IMMERSIVE_STICKY_HIDE_STATUS_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars();
					break;
				}
				case IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR: {
					type = WindowInsets.Type.navigationBars();
					createInsetListener = false;
					break;
				}
				case IMMERSIVE_STICKY_HIDE_NAVIGATION_BAR_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.navigationBars();
					break;
				}
				case IMMERSIVE_STICKY_HIDE_SYSTEM_BARS: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					createInsetListener = false;
					break;
				}
				case IMMERSIVE_STICKY_HIDE_SYSTEM_BARS_KEEP_LAYOUT_STABLE: {
					type = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				// Unknown codes still hide status and navigation bars, because hide keeps its true
				// default, but they use by-touch behavior and no listener.
				default: {
					behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					createInsetListener = false;
					break;
				}
			}
			final int finalBehaviour = behavior;
			final int barType = type;
			final boolean finalHide = hide;
			// Stored before the listener is installed, so the first insets pass already sees the
			// new types. An already-installed listener picks up the change as well.
			systemInsetsType = barType;
			if (createInsetListener) {
				installInsetsListener();
			}
			else {
				clearInsetsListener();
			}
			// The bar types, hide flag and behavior are captured as finals, and the controller is
			// fetched on the main thread when the task runs.
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= 30) {
						Window window = getCurrentWindow();
						WindowInsetsController controller = null;
						if(window != null) {
							controller = window.getInsetsController();
						}
						if (controller != null) {
							if (finalHide) {
								controller.hide(barType);
							} else {
								controller.show(barType);
							}
							controller.setSystemBarsBehavior(finalBehaviour);
						}
					}
				}
			});
		}
	}

	/**
	 * Below API 20 the listener field is left untouched. No listener can exist there, because
	 * installInsetsListener applies the same check.
	 */
	private static void clearInsetsListener() {
		if (Build.VERSION.SDK_INT >= 20) {
			View view = getDecorView();
			if (view != null) {
				view.setOnApplyWindowInsetsListener(null);
			}
			insetsListener = null;
		}
	}

	/**
	 * Installs at most one listener. If the decor view is not available yet, nothing is stored, so
	 * a later call tries again.
	 */
	private static void installInsetsListener() {
		if (insetsListener != null) {
			return;
		}
		View view = getDecorView();
		if (view != null) {
			if (Build.VERSION.SDK_INT >= 20) {
				insetsListener = new View.OnApplyWindowInsetsListener() {
					@Override
					public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
						// From API 30, replaces the system window insets with the window's insets
						// for systemInsetsType as if those bars were visible. Content therefore
						// keeps its padding while the bars are hidden and does not shift when they
						// reappear. Below 30 the insets pass through unchanged.
						if (Build.VERSION.SDK_INT >= 30) {
							KonyMain actContext = KonyMain.getActContext();
							if(actContext != null) {
								WindowManager windowManager = actContext.getWindowManager();
								if (windowManager != null) {
									WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
									if (windowMetrics != null) {
										Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(systemInsetsType);
										return new WindowInsets.Builder(windowInsets).setSystemWindowInsets(Insets.of(insets.left, insets.top, insets.right, insets.bottom)).build();
									}
								}
							}
						}
						return windowInsets;
					}
				};
				view.setOnApplyWindowInsetsListener(insetsListener);
			}
		}
	}

	/**
	 * Returns null when there is no current activity or window, and callers check for that before
	 * use.
	 */
	private static View getDecorView() {
		Window w = getCurrentWindow();
		if (w != null) {
			return w.getDecorView();
		}
		return null;
	}

	private static Window getCurrentWindow() {
		KonyMain actContext = KonyMain.getActContext();
		if(actContext != null) {
			return actContext.getWindow();
		}
		return null;
	}

}
