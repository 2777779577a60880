/*
 * Keeps app-wide status bar, navigation bar and system UI settings in static fields and pushes
 * them to the current KonyMain window on the main thread. Each setting has a default and an
 * override. The override and clear methods store a value, set or clear a mask bit, then ask the
 * current LayoutContainer form to update. The refresh methods pick the override when its bit is
 * set, or else the default, and call the matching apply method, which posts a Runnable through
 * KonyMain.runOnMainThread. From API 30 (Build.VERSION_CODES.R) system UI codes go through
 * WindowInsetsController, and the "layout stable" codes install a decor-view insets listener;
 * below that they become View system UI visibility flags.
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

import com.solvavo.api.ui.LayoutContainer;

/**
 * Every member is static, so the stored defaults, overrides and mask bits are shared by all forms
 * and survive form changes until changed or cleared here.
 */
public class SystemBarsHelper {
              /**
               * Fallback status bar color, used by refreshStatusBarColor whenever bit 0x01 of
               * statusBarOverrideMask is clear; 0 until setDefaultStatusBarColor is called.
               */
              private static int defaultStatusBarColor = 0;
              /**
               * Fallback navigation bar color, used by refreshNavigationBarColor whenever bit 0x02
               * of navigationBarOverrideMask is clear.
               */
              private static int defaultNavigationBarColor = 0;
              /**
               * Status bar color set by overrideStatusBarColor. It only matters while bit 0x01 of
               * statusBarOverrideMask is set, because clearing the override resets it to 0 and
               * clears that bit together.
               */
              private static int overrideStatusBarColor = 0;
              /**
               * Navigation bar color set by overrideNavigationBarColor. It only matters while bit
               * 0x02 of navigationBarOverrideMask is set.
               */
              private static int overrideNavigationBarColor = 0;
              /**
               * System UI code (0 to 19) set by overrideSystemUiFlags and later handed to
               * applySystemUiFlags by refreshSystemUiFlags. It is read only while bit 0x08 of
               * systemUiOverrideMask is set.
               */
              private static int overrideSystemUiFlags = 0;
              /**
               * Whether the status bar should be hidden. refreshStatusBarVisibility reads it only
               * while bit 0x04 of statusBarHiddenMask is set, and treats a clear bit as "show".
               */
              private static boolean hideStatusBarDefault = false;
              /**
               * Each mask below uses one distinct bit, 0x01, 0x02, 0x04 or 0x08, to record whether
               * its setting has been set explicitly. The refresh methods test only that bit, so
               * other bits in the same int never change the outcome.
               */
              private static int statusBarOverrideMask = 0;
              private static int statusBarHiddenMask = 0;
              private static int navigationBarOverrideMask = 0;
              private static int systemUiOverrideMask = 0;
              /**
               * The single listener installed on the decor view by installInsetsListener. While it
               * is non-null, installInsetsListener does nothing, and refreshSystemUiFlags uses it
               * to know there is something to remove.
               */
              private static View.OnApplyWindowInsetsListener insetsListener = null;
              /**
               * WindowInsets.Type mask of the bars the last applySystemBars call acted on. The
               * insets listener reads this field on every callback, so a new value takes effect
               * without reinstalling the listener.
               */
              private static int systemBarsTypes = 0;

              /**
               * Package-private and stores the value only. The bar changes the next time
               * refreshStatusBarColor runs without an override set.
               */
              static void setDefaultStatusBarColor(int color) {
                            defaultStatusBarColor = color;
              }

              /**
               * Stores the value only, like setDefaultStatusBarColor. It takes effect on the next
               * refreshNavigationBarColor without an override set.
               */
              static void setDefaultNavigationBarColor(int color) {
                            defaultNavigationBarColor = color;
              }

              /**
               * Sets the window's status bar color on the main thread when KonyMain.apiLevel is at
               * least 21; at lower levels the call does nothing.
               */
              public static void applyStatusBarColor(int color) {
                            if(KonyMain.apiLevel >= 21) {
                                          // Copied into a final local so the anonymous Runnable
                                          // can capture it.
                                          final int color_ = color;
                                          Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                      // The activity and window are looked up when the
                                                                      // Runnable runs, not when it is posted. If no
                                                                      // activity or window exists at that moment, the
                                                                      // color is dropped rather than queued.
                                                                      KonyMain context = KonyMain.getActContext();
                                                                      Window window = null;
                                                                      if(context != null && (window = context.getWindow()) != null) {
                                                                                    // Window.setStatusBarColor has an effect only while
                                                                                    // the window draws the system bar backgrounds, so
                                                                                    // this flag is added before the color is set.
                                                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                                                    window.setStatusBarColor(color_);
                                                                      }
                                                        }
                                          };
                                          KonyMain.runOnMainThread(runnable);
                            }
              }

              /**
               * Picks the override color when bit 0x01 is set and the default otherwise, then
               * applies it. For example, after overrideStatusBarColor(0xFF000000) and then
               * clearStatusBarOverride(), the mask is back to 0, so the default color is applied.
               */
              public static void refreshStatusBarColor() {
                            if(KonyMain.apiLevel >= 21) {
                                          int color = (((statusBarOverrideMask & 0x01) == 1) ? overrideStatusBarColor : defaultStatusBarColor);
                                          applyStatusBarColor(color);
                            }
              }

              /**
               * Records the override and its mask bit, then asks the current form to update. With
               * no current form, the value is only stored and takes effect on the next
               * refreshStatusBarColor.
               */
              public static void overrideStatusBarColor(int color) {
                            overrideStatusBarColor = color;
                            statusBarOverrideMask |= 0x01;
                            // The status bar is not painted here. Repainting is left to the
                            // current form's update call.
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateStatusBarColor();
                            }
              }

              /**
               * Resets the stored override to 0 and clears bit 0x01, so the next refresh falls
               * back to defaultStatusBarColor, then asks the current form to update.
               */
              public static void clearStatusBarOverride() {
                            overrideStatusBarColor = 0;
                            // ~0x01 keeps every bit except 0x01. For a mask of 0x01 the result is
                            // 0.
                            statusBarOverrideMask &= (~0x01);
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateStatusBarColor();
                            }
              }

              /**
               * Navigation bar counterpart of applyStatusBarColor. It does nothing when
               * KonyMain.apiLevel is below 21 and posts the work to the main thread otherwise.
               */
              public static void applyNavigationBarColor(int color) {
                            if(KonyMain.apiLevel >= 21 ) {
                                          final int color_ = color;
                                          Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                      // Looked up at run time. A missing activity or
                                                                      // window makes the Runnable a no-op.
                                                                      KonyMain context = KonyMain.getActContext();
                                                                      Window window = null;
                                                                      if(context != null && (window = context.getWindow()) != null) {
                                                                                    // Added for the same reason as in
                                                                                    // applyStatusBarColor: setNavigationBarColor needs
                                                                                    // the window to draw system bar backgrounds.
                                                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                                                    window.setNavigationBarColor(color_);
                                                                      }
                                                        }
                                          };
                                          KonyMain.runOnMainThread(runnable);
                            }
              }

              /**
               * Chooses between the override and the default using bit 0x02, then applies the
               * result.
               */
              public static void refreshNavigationBarColor() {
                            if(KonyMain.apiLevel >= 21) {
                                          // Only bit 0x02 is tested, so the comparison with 2
                                          // holds exactly when that bit is set. A mask of 0x02
                                          // selects the override; 0 selects the default.
                                          int color = (((navigationBarOverrideMask & 0x02) == 2) ? overrideNavigationBarColor : defaultNavigationBarColor);
                                          applyNavigationBarColor(color);
                            }
              }

              /**
               * Stores the override and sets bit 0x02, then asks the current form, if there is
               * one, to update. Otherwise the value waits for the next refreshNavigationBarColor.
               */
              public static void overrideNavigationBarColor(int color) {
                            overrideNavigationBarColor = color;
                            navigationBarOverrideMask |= 0x02;
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateNavigationBarColor();
                            }
              }

              /**
               * Drops the override so the next refresh uses defaultNavigationBarColor, then
               * notifies the current form when one exists.
               */
              public static void clearNavigationBarOverride() {
                            overrideNavigationBarColor = 0;
                            navigationBarOverrideMask &= (~0x02);  // 1111 1101 (Indicates, Override has to be cleared)
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateNavigationBarColor();
                            }
              }

              /**
               * Hides or shows only the status bar when KonyMain.apiLevel is at least 19. One of
               * two Runnables is chosen up front and posted to the main thread.
               */
              public static void applyStatusBarVisibility(boolean hide) {
                            if (KonyMain.apiLevel >= 19) {
                                          Runnable runnable = (hide ? 
                                    (new Runnable() {
                                           @Override
                                           public void run() {
                                                  // From API 30 the insets controller is used. Below
                                                  // it, the deprecated setSystemUiVisibility path is
                                                  // used on the decor view.
                                                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Window window = SystemBarsHelper.getWindow();
                                    WindowInsetsController controller = (window != null) ? 
                                        window.getInsetsController() : null;
                                    if(controller != null) {
                                           controller.hide(WindowInsets.Type.statusBars());
                                           // While hidden, a swipe from the edge shows the bar
                                           // only temporarily, then it hides again.
                                           controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                                    }
                                           } else {
                                    // setSystemUiVisibility replaces the whole flag set. Hiding
                                    // therefore also clears any other flags, such as a hidden
                                    // navigation bar that applySystemUiFlags set earlier.
                                    int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                    View view = SystemBarsHelper.getDecorView();
                                    if(view != null) {
                                           view.setSystemUiVisibility(flags);
                                    }
                                           }
                                           }
                                    }) :
                                    (new Runnable() {
                                           @Override
                                           public void run() {
                                                  // API 30 and above: the status bar is shown and the
                                                  // behavior is reset to BEHAVIOR_SHOW_BARS_BY_TOUCH.
                                                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Window window = SystemBarsHelper.getWindow();
                                    WindowInsetsController controller = (window != null) ?
                                        window.getInsetsController() : null;
                                    if(controller != null) {
                                           controller.show(WindowInsets.Type.statusBars());
                                           controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH);
                                    }
                                           } else {
                                    // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI
                                    // flag on the decor view, not just the status bar one.
                                    int flags = View.SYSTEM_UI_FLAG_VISIBLE;
                                    View view = SystemBarsHelper.getDecorView();
                                    if(view != null) {
                                           view.setSystemUiVisibility(flags);
                                    }
                                           }
                                           }
                                                    }));
                                          // Both branches end here, so the actual bar change
                                          // always happens on the main thread.
                                          KonyMain.runOnMainThread(runnable);
                            }
              }

              /**
               * Hides the status bar only when bit 0x04 is set and the stored default is true. A
               * clear bit always leads to showing the bar.
               */
              public static void refreshStatusBarVisibility() {
                            if (KonyMain.apiLevel >= 19) {
                                          // With the mask at 0x04 and hideStatusBarDefault true,
                                          // hide is true. After clearStatusBarHidden the mask is
                                          // 0, so hide is false and the bar is shown.
                                          boolean hide = (((statusBarHiddenMask & 0x04) == 4) ? hideStatusBarDefault : false);
                                          applyStatusBarVisibility(hide);
                            }
              }

              /**
               * Stores the preference and marks it as set, then asks the current form to update
               * its status bar visibility. With no form, the next refreshStatusBarVisibility picks
               * it up.
               */
              public static void setDefaultStatusBarHidden(boolean hide) {
                            hideStatusBarDefault = hide;
                            statusBarHiddenMask |= 0x04;  // 0000 0100 (Indicates, Default has to be Set)
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateStatusBarVisibility();
                            }
              }

              /**
               * Resets the preference to false and clears bit 0x04. After this,
               * refreshStatusBarVisibility always shows the status bar.
               */
              public static void clearStatusBarHidden() {
                            hideStatusBarDefault = false;
                            statusBarHiddenMask &= (~0x04); // 1111 1011 (Indicates, Default has to be cleared)
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateStatusBarVisibility();
                            }
              }

              /**
               * Turns an app-level system UI code into bar state. Codes 0 to 19 are handled; any
               * other value acts like 0. From API 30 the work is delegated to
               * applySystemBarsBehavior. Between API 14 and 29 the code becomes View flags applied
               * to the decor view on the main thread.
               */
              public static void applySystemUiFlags(int flags) {
                            // The return keeps API 30+ devices off the deprecated
                            // setSystemUiVisibility path entirely.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                          applySystemBarsBehavior(flags);
                                          return;
                            }
                            // Below API 14 there are no system UI visibility flags to set, so the
                            // call does nothing.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                          return;
                            }
                            final int sdkVersion = Build.VERSION.SDK_INT;
                            // Maps the app-level system UI mode to View system UI visibility flags
                            int uiFlags = View.SYSTEM_UI_FLAG_VISIBLE;
                            // Codes 1 to 7 are plain modes. Codes 8 to 13 and 14 to 19 repeat one
                            // pattern with IMMERSIVE and IMMERSIVE_STICKY: fullscreen,
                            // stable+fullscreen, hide navigation, stable+hide navigation, both,
                            // stable+both. A code whose API gate fails keeps the VISIBLE value.
                            switch(flags) {
                                          // Code 1 only dims the bars and hides nothing.
                                          case 1: {
                                                        uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                                                        break;
                                          }
                                          // Code 2 hides the status bar from API 16. On API 14 and
                                          // 15 it stays SYSTEM_UI_FLAG_VISIBLE, so the bars are
                                          // shown.
                                          case 2: {
                                                        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          // Code 3 hides only the navigation bar and has no extra
                                          // API gate.
                                          case 3: {
                                                        uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        break;
                                          }
                                          case 4: {
                                                        uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        break;
                                          }
                                          // Codes 5 to 7 add LAYOUT_STABLE, so the content layout
                                          // does not move when the bars hide or show. Below API 16
                                          // they fall back to VISIBLE.
                                          case 5: {
                                                        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          case 6: {
                                                        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 7: {
                                                        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          // From here on the codes need API 19. Codes 8 to 13 use
                                          // IMMERSIVE, which keeps the bars hidden during
                                          // interaction until the user swipes them back.
                                          case 8: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          case 9: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          case 10: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 11: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 12: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 13: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          // Codes 14 to 19 use IMMERSIVE_STICKY, where a swipe
                                          // shows the bars only temporarily. For example, code 19
                                          // on API 19 gives IMMERSIVE_STICKY | LAYOUT_STABLE |
                                          // FULLSCREEN | HIDE_NAVIGATION.
                                          case 14: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          case 15: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                                        }
                                                        break;
                                          }
                                          case 16: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 17: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 18: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          case 19: {
                                                        if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                                                      uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                                        }
                                                        break;
                                          }
                                          // Code 0 and any unknown code leave uiFlags at
                                          // SYSTEM_UI_FLAG_VISIBLE, which clears all flags and
                                          // shows both bars.
                                          default:
                                                        break;
                            }
                            // The computed flags are copied into a final local so the posted
                            // Runnable can capture them.
                            final int flags_ = uiFlags;
                            Runnable runnable = new Runnable() {
                                          @Override
                                          public void run() {
                                                        // The decor view is resolved when the Runnable runs.
                                                        // Without an activity, window or decor view, the
                                                        // flags are dropped.
                                                        KonyMain context = KonyMain.getActContext();
                                                        Window window = null;
                                                        if (context != null && (window = context.getWindow()) != null) {
                                                                      View view = window.getDecorView();
                                                                      if(view != null) {
                                                                                    view.setSystemUiVisibility(flags_);
                                                                      }
                                                        }
                                          }
                            };
                            KonyMain.runOnMainThread(runnable);
              }

              /**
               * Stores the code and sets bit 0x08, then asks the current form to update. Only
               * refreshSystemUiFlags reads the stored code.
               */
              public static void overrideSystemUiFlags(int flags) {
                            overrideSystemUiFlags = flags;
                            systemUiOverrideMask |= 0x08;		// 0000 1000 (Indicates, Override has to be set)
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateSystemUiFlags();
                            }
              }

              /**
               * Resets the code to 0, clears bit 0x08, and notifies the current form. The bars are
               * not reset here; refreshSystemUiFlags only removes the insets listener once the bit
               * is clear.
               */
              public static void clearSystemUiOverride() {
                            overrideSystemUiFlags = 0;
                            systemUiOverrideMask &= (~0x08);    // 1111 0111 (Indicates, Override has to be cleared)
                            LayoutContainer layoutContainer = LayoutContainer.getCurrentForm();
                            if(layoutContainer != null) {
                                          layoutContainer.updateSystemUiFlags();
                            }
              }

              /**
               * Applies the stored override code when bit 0x08 is set and KonyMain.apiLevel is at
               * least 14. Without an override it changes no bar state itself, so bars hidden by an
               * earlier code stay as they are.
               */
              public static void refreshSystemUiFlags() {
                            if(KonyMain.apiLevel >= 14) {
                                          if ((systemUiOverrideMask & 0x08) == 0x08) {          // 1000(Since,  the override Mask will be in binary format and this bit represents ui visibility )
                                                        applySystemUiFlags(overrideSystemUiFlags);
                                          } else if (insetsListener != null) {
                                                        removeInsetsListener();
                                          }
                            }
              }

              /**
               * API 30+ form of applySystemUiFlags for the same codes 0 to 19. Each code becomes a
               * bar type mask, a controller behavior, and a flag for whether the layout must stay
               * stable. On lower API levels the method does nothing.
               */
              public static void applySystemBarsBehavior(int flags) {
                            // Every code except 0 hides bars, so hiding is the starting value.
                            // Only case 0 switches to showing.
                            boolean hiddenSystemBars = true;
                            boolean isLayoutStable = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                          // This local shadows the static systemBarsTypes field.
                                          // The value chosen here reaches the field only inside
                                          // applySystemBars.
                                          int systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                          int systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
                                          // The cases follow the same numbering as
                                          // applySystemUiFlags. The bar choice repeats in groups
                                          // (status, navigation, both), codes 8 to 13 use
                                          // BEHAVIOR_SHOW_BARS_BY_SWIPE, and codes 14 to 19 use
                                          // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE.
                                          switch(flags) {
                                                        // Code 0 shows both status and navigation bars and
                                                        // removes any insets listener, because
                                                        // isLayoutStable stays false.
                                                        case 0: {
                                                                      hiddenSystemBars = false;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
                                                                      break;
                                                        }
                                                        // Code 1 hides WindowInsets.Type.systemBars(), which
                                                        // covers more than the status and navigation bars.
                                                        // The legacy path for the same code only dims the
                                                        // bars.
                                                        case 1: {
                                                                      systemBarsTypes = WindowInsets.Type.systemBars();
                                                                      break;
                                                        }
                                                        case 2: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      break;
                                                        }
                                                        case 3: {
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      break;
                                                        }
                                                        case 4: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      break;
                                                        }
                                                        // Codes 5 to 7 hide the same bars as 2 to 4 but
                                                        // install the insets listener, so the content keeps
                                                        // its insets while the bars are hidden.
                                                        case 5: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      isLayoutStable = true;
                                                                      break;
                                                        }
                                                        case 6: {
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      isLayoutStable = true;
                                                                      break;
                                                        }
                                                        case 7: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      break;
                                                        }
                                                        // Codes 8 to 13 let a swipe bring the hidden bars
                                                        // back.
                                                        case 8: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 9: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 10: {
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 11: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 12: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 13: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        // Codes 14 to 19 let a swipe show the bars only
                                                        // temporarily; they then hide again.
                                                        case 14: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 15: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 16: {
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 17: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 18: {
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        case 19: {
                                                                      isLayoutStable = true;
                                                                      systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                                                                      systemBarsBehaviour = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                                                                      break;
                                                        }
                                                        // A code outside 0 to 19 keeps the initial values.
                                                        // This hides both status and navigation bars with
                                                        // BEHAVIOR_SHOW_BARS_BY_TOUCH, whereas the pre-API
                                                        // 30 path shows the bars for such a code.
                                                        default:
                                                                      break;
                                          }
                                          // Reached only on API 30 and above, so applySystemBars
                                          // and its Runnable always run under that same API level
                                          // check.
                                          applySystemBars(hiddenSystemBars, systemBarsTypes, systemBarsBehaviour, isLayoutStable);
                            }
              }

              /**
               * Records the bar types, installs or removes the insets listener on the calling
               * thread, then posts the hide or show call and the behavior to the main thread.
               */
              private static void applySystemBars(boolean hiddenSystemBars, int systemBarsTypes, int systemBarsBehaviour, boolean isLayoutStable) {
                            SystemBarsHelper.systemBarsTypes = systemBarsTypes;            // Assign the systemBars types for insets listener to work with.
                            // The listener has to be in place, or gone, before the bars change.
                            // The resulting insets dispatch then sees the new types and the right
                            // listener state.
                            if(isLayoutStable) {
                                          installInsetsListener();
                            } else {
                                          removeInsetsListener();
                            }
                            // Parameters are copied into final locals so the anonymous Runnable
                            // can capture them.
                            final boolean hiddenSystemBars_ = hiddenSystemBars;
                            final int systemBarsTypes_ = systemBarsTypes;
                            final int systemBarsBehaviour_ = systemBarsBehaviour;
                            Runnable runnable = new Runnable() {
                                          @Override
                                          public void run() {
                                                        // This repeats the API 30 check inside the Runnable,
                                                        // because getInsetsController and the
                                                        // WindowInsets.Type masks only exist from that
                                                        // level.
                                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                                      Window window = SystemBarsHelper.getWindow();
                                                                      WindowInsetsController controller = (window != null) ? window.getInsetsController() : null;
                                                                      if(controller != null) {
                                                                                    // Both branches set the same behavior. The only
                                                                                    // difference is whether the selected bar types are
                                                                                    // hidden or shown.
                                                                                    if(hiddenSystemBars_) {
                                                                                                  controller.hide(systemBarsTypes_);
                                                                                                  controller.setSystemBarsBehavior(systemBarsBehaviour_);
                                                                                    } else {
                                                                                                  controller.show(systemBarsTypes_);
                                                                                                  controller.setSystemBarsBehavior(systemBarsBehaviour_);
                                                                                    }
                                                                      }
                                                        }
                                          }
                            };
                            // The window is resolved when the Runnable runs. If no activity or
                            // window exists then, the hide or show is skipped, although the
                            // listener change above has already happened.
                            KonyMain.runOnMainThread(runnable);
              }

              /**
               * Installs one insets listener on the current decor view. It makes the view see the
               * stored bar types' insets as if the bars were visible, so the content layout does
               * not jump when they hide.
               */
              private static void installInsetsListener() {
                            // Only one listener is installed at a time. The types it uses come
                            // from the static field, so a repeat call has nothing to update.
                            if(insetsListener != null) {
                                          return;
                            }
                            View decorView = getDecorView();
                            // If there is no decor view yet, or the API level is below 20, nothing
                            // is installed and insetsListener stays null. A later call can then
                            // try again.
                            if(decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                          View.OnApplyWindowInsetsListener listener = new View.OnApplyWindowInsetsListener() {
                                                        @Override
                                                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                                                      WindowInsets windowInsets = insets;
                                                                      // The rewrite needs WindowMetrics and
                                                                      // getInsetsIgnoringVisibility, both API 30. Below
                                                                      // that, the incoming insets are returned unchanged.
                                                                      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                                                                    KonyMain context = KonyMain.getActContext();
                                                                                    WindowManager wm = (context != null) ? context.getWindowManager() : null;
                                                                                    // Current window metrics come through the activity's
                                                                                    // WindowManager. If the activity or manager is
                                                                                    // missing, the insets are left as they came in.
                                                                                    WindowMetrics windowMetrics = (wm != null) ? wm.getCurrentWindowMetrics() : null;
                                                                                    if(windowMetrics != null) {
                                                                                                  WindowInsets systemInsets = windowMetrics.getWindowInsets();
                                                                                                  // getInsetsIgnoringVisibility gives the bars' size
                                                                                                  // even while they are hidden. For example, a hidden
                                                                                                  // 24 px status bar reports top 0 in the normal
                                                                                                  // insets but 24 here.
                                                                                                  Insets insets_ = systemInsets.getInsetsIgnoringVisibility(SystemBarsHelper.systemBarsTypes);
                                                                                                  // A copy of the incoming insets is built with only
                                                                                                  // the system window insets replaced. For the 24 px
                                                                                                  // example, the content still sees top 24 and keeps
                                                                                                  // its place.
                                                                                                  WindowInsets customInsets = new WindowInsets.Builder(insets)
                                                                                                                .setSystemWindowInsets(Insets.of(insets_.left, insets_.top, insets_.right, insets_.bottom))
                                                                                                                .build();
                                                                                                  windowInsets = customInsets;
                                                                                    }
                                                                      }
                                                                      // This stays the incoming insets below API 30, or when
                                                                      // no window metrics can be read.
                                                                      return windowInsets;
                                                        }
                                          };
                                          // The field is set in the same statement as the listener
                                          // is attached, so the early return above and
                                          // removeInsetsListener both see it.
                                          decorView.setOnApplyWindowInsetsListener(insetsListener = listener);
                            }
              }

              /**
               * Detaches the insets listener from the current decor view and forgets it. This lets
               * the content follow the real bar insets again.
               */
              private static void removeInsetsListener() {
                            // Below API 20 the listener can never have been installed, because
                            // installInsetsListener has the same gate, so there is nothing to
                            // undo.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                                          return;
                            }
                            View decorView = getDecorView();
                            if(decorView != null) {
                                          // Passing null removes whatever listener the decor view
                                          // holds, not only the one installed here.
                                          decorView.setOnApplyWindowInsetsListener(null);
                            }
                            // Cleared even when there is no decor view, so a later
                            // installInsetsListener call attaches a fresh listener instead of
                            // returning early.
                            insetsListener = null;
              }

              /**
               * Returns the current activity's window, or null when KonyMain.getActContext() has
               * no activity or the activity has no window.
               */
              private static Window getWindow() {
                            KonyMain context = KonyMain.getActContext();
                            Window window = (context != null) ? context.getWindow() : null;
                            return window;
              }

              /**
               * Returns the decor view of the current window, or null when there is no window.
               * Callers treat null as "do nothing".
               */
              private static View getDecorView() {
                            View decorView = null;
                            Window window = getWindow();
                            if(window != null) {
                                          decorView = window.getDecorView();
                            }
                            return decorView;
              }
}
