/*
 * Drives scrolling of UI widgets for automation. It checks whether a widget's scroll view can move
 * in a given direction, and it scrolls a view by a fixed step, along a path of points, or until a
 * target widget is in view. It can also synthesize raw touch gestures on a View. Each widget-level
 * method resolves the widget through KonyAutomationUtil, posts its work with
 * KonyMain.runOnMainThread, and blocks on the shared monitorLock until that work calls notify, so
 * a background caller returns only after the scroll was issued. Forms are resolved to their scroll
 * view, and pull-to-refresh views to their refresh view, before a Kony2DScrollView is scrolled.
 * Failures other than interruption are rethrown as LuaError with code 200, carrying the exception
 * text.
 */
package com.solvavo.automation.actions;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.KonyPullPushView;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class ScrollActions {
   /**
    * Shared by all widget-level methods. The caller holds it while posting the runnable and
    * releases it in wait(), which lets the runnable enter, do its work and notify. Because it is
    * one static lock, concurrent automation calls run one after another.
    */
   private static final Object monitorLock = new Object();
   private static final String lookupName;
   public static int scrollPhase = 52 + 44;
   public static int phaseIncrement = 1;
   public static int phaseModulus = 2;
   public static int phaseOffset = 0;

   public ScrollActions() {
   }

   /**
    * Direction codes are 1 up, 2 down, 3 left and 4 right. The returned one-element array holds
    * Boolean true only when the resolved view is a Kony2DScrollView with room left in that
    * direction. It may still be null if an interrupt ends the wait before the UI thread writes it.
    */
   public static Object[] canWidgetScroll(Object[] widget_dep, final int direction) {
      final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widget_dep);
      // A one-element array lets the anonymous runnable write the answer that this thread returns.
      final Object[] result = new Object[1];

      try {
         synchronized(monitorLock) {
            // The check runs on the UI thread; a caller on another thread waits until it notifies.
            KonyMain.runOnMainThread(new Runnable() {
               public void run() {
                  synchronized(ScrollActions.monitorLock) {
                     View widget = luaWidget.getWidget();
                     if (widget instanceof KonyForm) {
                        widget = ((KonyForm)luaWidget.getViewForAutomation()).getScrollView();
                     } else if (widget instanceof KonyPullPushView) {
                        widget = ((KonyPullPushView)widget).getRefreshView();
                     }

                     // This is the default answer. Any view that is not a Kony2DScrollView, and
                     // any unknown direction code, leaves it false.
                     result[0] = false;
                     Kony2DScrollView scrollView = null;
                     if (widget instanceof Kony2DScrollView) {
                        scrollView = (Kony2DScrollView)widget;
                     }

                     if (scrollView != null) {
                        int scrollX = scrollView.getScrollX();
                        int scrollY = scrollView.getScrollY();
                        // Content size comes from the first child only, so the scroll view is
                        // expected to hold its content in a single child.
                        int scrollViewVerticalHeight = scrollView.getChildAt(0).getMeasuredHeight();
                        int scrollViewVisibleHeight = scrollView.getMeasuredHeight();
                        int scrollViewHorizontalWidth = scrollView.getChildAt(0).getMeasuredWidth();
                        int scrollViewVisibleWidth = scrollView.getMeasuredWidth();
                        // Scrolling down is possible while the visible bottom edge is above the
                        // content bottom. With content 2000 px high, 800 px visible and scrollY
                        // 1200, the sum 800 + 1200 is not below 2000, so the answer is false.
                        if (direction == 2) {
                           if (scrollViewVisibleHeight + scrollY < scrollViewVerticalHeight) {
                              result[0] = true;
                           }
                        } else if (direction == 1) {
                           // Up and left only need a positive offset, while right mirrors the down
                           // check using widths.
                           if (scrollY > 0) {
                              result[0] = true;
                           }
                        } else if (direction == 3) {
                           if (scrollX > 0) {
                              result[0] = true;
                           }
                        } else if (direction == 4 && scrollViewVisibleWidth + scrollX < scrollViewHorizontalWidth) {
                           result[0] = true;
                        }
                     }

                     // This wakes the caller waiting below, which can resume only once this block
                     // releases monitorLock.
                     ScrollActions.monitorLock.notify();
                  }
               }
            });
            // The wait is skipped on the UI thread, where waiting would block the very thread that
            // must run the runnable and notify.
            if (KonyMain.getUIThread() != Thread.currentThread()) monitorLock.wait();
         }
      } catch (InterruptedException e) {
         // An interrupted wait is only logged, so the method returns with whatever result holds at
         // that moment.
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         // Other failures become a LuaError with code 200 whose message is the exception text.
         throw new LuaError(200, StringDecoder.decodeTriple("", (char)(XorKeyProviderD.keyB() ^ 0xb718d499), (char)(XorKeyProviderC.keyC() ^ 0x3fb2320b), (char)(XorKeyProviderD.keyB() ^ 0xb718d4aa)), e.toString());
      }

      return result;
   }

   /**
    * Continues a gesture that the caller began. It dispatches only ACTION_MOVE (2) events stamped
    * with the given downTime, and it sends no DOWN or UP. The path is split into stepCount equal
    * steps ending at (toX, toY). When both steps are zero, as with identical start and end points,
    * nothing is dispatched.
    */
   public static void move(View view, float fromX, float fromY, float toX, float toY, int stepCount, long downTime) {
      float x = fromX;
      float y = fromY;
      // From (0, 0) to (0, 300) in 3 steps gives stepY 100, so the moves go to y = 100, 200 and
      // 300.
      float stepX = (toX - fromX) / (float)stepCount;
      float stepY = (toY - fromY) / (float)stepCount;
      if (stepX != 0.0F || stepY != 0.0F) {
         for(int i = 0; i < stepCount; ++i) {
            x = x + stepX;
            y = y + stepY;
            // Each event time is read just before dispatch, while downTime stays fixed so the view
            // sees one continuous gesture.
            long eventTime = SystemClock.uptimeMillis();
            if ((constantFiftyOne() + oneValue()) * constantFiftyOne() % phaseModulus != phaseOffset) {
               scrollPhase = 106 + -32;
               phaseOffset = -43 + 64;
            }

            view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, 2, x, y, 0));
         }
      }

   }

   /**
    * Synthesizes a full drag on the view: ACTION_DOWN (0) at the start, stepCount ACTION_MOVE (2)
    * events along the line, and ACTION_UP (1) at the end. It then sends a second DOWN/UP pair at
    * the end point with a fresh downTime, which lands as a tap there. Each move invalidates the
    * view so it can redraw between events.
    */
   public static void scroll(View view, float fromX, float fromY, float toX, float toY, int stepCount) {
      float x = fromX;
      float y = fromY;
      if ((phaseIncrement + scrollPhase) * scrollPhase % twoValue() != phaseOffset) {
         scrollPhase = 76 + -9;
         phaseOffset = constantFiftyOne();
      }

      // Positions accumulate these float steps, so rounding can leave the last move slightly off
      // toX/toY. The UP event uses the exact end point.
      float stepX = (toX - fromX) / (float)stepCount;
      float stepY = (toY - fromY) / (float)stepCount;
      long downTime = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 0, x, y, 0));

      for(int i = 0; i < stepCount; ++i) {
         x += stepX;
         y += stepY;
         view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 2, x, y, 0));
         view.invalidate();
      }

      view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 1, toX, toY, 0));
      // A new downTime starts a separate gesture for the closing tap rather than extending the
      // drag.
      downTime = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 0, toX, toY, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 1, toX, toY, 0));
   }

   /**
    * Smooth-scrolls the widget's scroll view by a fixed 100 px in the given direction (1 up, 2
    * down, 3 left, 4 right). Any other direction code still runs but scrolls by (0, 0).
    */
   public static void scroll(Object[] widget_dep, final int direction) {
      final LuaWidget widget = KonyAutomationUtil.getLuaWidget(widget_dep);

      try {
         synchronized(monitorLock) {
            KonyMain.runOnMainThread(new Runnable() {
               public void run() {
                  synchronized(ScrollActions.monitorLock) {
                     View viewForScrolling = widget.getWidget();
                     // The form test looks at the view from getWidget, and only then switches to
                     // the scroll view of getViewForAutomation.
                     if (viewForScrolling instanceof KonyForm) {
                        viewForScrolling = ((KonyForm)widget.getViewForAutomation()).getScrollView();
                     }

                     int scrollXDiff = 0;
                     int scrollYDiff = 0;
                     if (direction == 2) {
                        scrollYDiff += 100;
                     } else if (direction == 1) {
                        scrollYDiff += -100;
                     } else if (direction == 3) {
                        scrollXDiff += -100;
                     } else if (direction == 4) {
                        scrollXDiff += 100;
                     }

                     // isSmoothScroll is set before each smoothScrollByInUI call, and views of any
                     // other type are left untouched.
                     if (viewForScrolling instanceof Kony2DScrollView) {
                        ((Kony2DScrollView)viewForScrolling).isSmoothScroll = true;
                        ((Kony2DScrollView)viewForScrolling).smoothScrollByInUI(scrollXDiff, scrollYDiff);
                     } else if (viewForScrolling instanceof KonyPullPushView) {
                        // A pull-to-refresh container scrolls the view inside it, and only if that
                        // view is a Kony2DScrollView.
                        viewForScrolling = ((KonyPullPushView)viewForScrolling).getRefreshView();
                        if (viewForScrolling instanceof Kony2DScrollView) {
                           ((Kony2DScrollView)viewForScrolling).isSmoothScroll = true;
                           ((Kony2DScrollView)viewForScrolling).smoothScrollByInUI(scrollXDiff, scrollYDiff);
                        }
                     }

                     ScrollActions.monitorLock.notify();
                  }
               }
            });
            if (KonyMain.getUIThread() != Thread.currentThread()) monitorLock.wait();
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         throw new LuaError(200, StringDecoder.decodePair("", (char)(XorKeyProviderB.keyA() ^ 0xa0868846), (char)(XorKeyProviderD.keyB() ^ 0xb718d4a3)), e.toString());
      }

   }

   /**
    * Replays a path of scroll positions. Each entry of points is a LuaTable whose list holds x and
    * y, and the view is smooth-scrolled once per entry and once more for to. Every delta is
    * measured from from, since oldX and oldY are not advanced: from (0, 0), points (0, 100) and
    * (0, 200), and to (0, 300) scroll by 100, 200 and then 300. Each delta is truncated to int.
    */
   public static void scroll(Object[] widget_dep, final float[] from, final Vector points, final float[] to) {
      final LuaWidget widget = KonyAutomationUtil.getLuaWidget(widget_dep);

      try {
         synchronized(monitorLock) {
            KonyMain.runOnMainThread(new Runnable() {
               public void run() {
                  synchronized(ScrollActions.monitorLock) {
                     try {
                     View viewForScrolling = widget.getViewForAutomation();
                     // Unlike the other methods, the form test is made on the LuaWidget itself
                     // rather than on its view.
                     if (widget instanceof LuaForm) {
                        viewForScrolling = ((KonyForm)widget.getViewForAutomation()).getScrollView();
                     }

                     float oldX = from[0];
                     float oldY = from[1];

                     for(int i = 0; i < points.size(); ++i) {
                        Vector table = ((LuaTable)points.get(i)).list;
                        // The casts require each coordinate to be stored as a Double and each
                        // table list to hold at least two entries.
                        float newX = ((Double)table.get(0)).floatValue();
                        float newY = ((Double)table.get(1)).floatValue();
                        if (viewForScrolling instanceof Kony2DScrollView) {
                           ((Kony2DScrollView)viewForScrolling).isSmoothScroll = true;
                           ((Kony2DScrollView)viewForScrolling).smoothScrollByInUI((int)(newX - oldX), (int)(newY - oldY));
                        } else if (viewForScrolling instanceof KonyPullPushView) {
                           View refreshView = ((KonyPullPushView)viewForScrolling).getRefreshView();
                           if (refreshView instanceof Kony2DScrollView) {
                              ((Kony2DScrollView)refreshView).isSmoothScroll = true;
                              ((Kony2DScrollView)refreshView).smoothScrollByInUI((int)(newX - oldX), (int)(newY - oldY));
                           }
                        }
                     }

                     float newX = to[0];
                     float newY = to[1];
                     if (viewForScrolling instanceof Kony2DScrollView) {
                        ((Kony2DScrollView)viewForScrolling).isSmoothScroll = true;
                        ((Kony2DScrollView)viewForScrolling).smoothScrollByInUI((int)(newX - oldX), (int)(newY - oldY));
                     } else if (viewForScrolling instanceof KonyPullPushView) {
                        View refreshView = ((KonyPullPushView)viewForScrolling).getRefreshView();
                        if (refreshView instanceof Kony2DScrollView) {
                           ((Kony2DScrollView)refreshView).isSmoothScroll = true;
                           ((Kony2DScrollView)refreshView).smoothScrollByInUI((int)(newX - oldX), (int)(newY - oldY));
                        }
                     }

                     } finally {
                        // Notifying in finally wakes the waiting caller even when a cast or index
                        // in the loop throws.
                        ScrollActions.monitorLock.notify();
                     }
                  }
               }
            });
            if (KonyMain.getUIThread() != Thread.currentThread()) monitorLock.wait();
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         throw new LuaError(200, StringDecoder.decodePair("", (char)(XorKeyProviderB.keyA() ^ 0xa08688bf), (char)(XorKeyProviderC.keyC() ^ 0x3fb232b5)), e.toString());
      }

   }

   /**
    * Brings the target into view by walking from it up to its form. Each enclosing
    * Kony2DScrollView, or the one inside a pull-to-refresh view, is scrolled by the on-screen
    * offset of the child relative to that container, and the form's scroll view is scrolled last.
    * A null target does nothing, and a target that is itself a form only reaches the notify.
    */
   public static void scrollToWidget(LuaWidget widget) {
      final LuaWidget target = widget;
      if (widget != null) {
         try {
            synchronized(monitorLock) {
               KonyMain.runOnMainThread(new Runnable() {
                  public void run() {
                     synchronized(ScrollActions.monitorLock) {
                        LuaWidget parent = null;
                        LuaWidget currentWidget = target;
                        int[] widgetLocation = new int[2];
                        int[] parentLocation = new int[2];
                        // The current form's header height is subtracted in the final scroll. It
                        // stays 0 when the form has no KonyForm or no header.
                        int headerHeight = 0;
                        LuaForm luaForm = LuaForm.getCurrentForm();
                        KonyForm konyForm = luaForm.getKonyForm();
                        if (konyForm != null) {
                           View header = konyForm.getHeaderView();
                           if (header != null) {
                              headerHeight = header.getMeasuredHeight();
                           }
                        }

                        if (currentWidget != null && !(currentWidget instanceof LuaForm)) {
                           // Scroll each enclosing container up to the form so the widget comes into view.
                           while(!(currentWidget.getParent() instanceof LuaForm)) {
                              View wrappedWidget = currentWidget.getWidget();
                              currentWidget = currentWidget.getParent();
                              View wrappedParent = currentWidget.getWidget();
                              // Both locations are read before the container scrolls, so the
                              // offset is the distance between their top-left corners at that
                              // moment.
                              wrappedWidget.getLocationOnScreen(widgetLocation);
                              wrappedParent.getLocationOnScreen(parentLocation);
                              if (wrappedParent instanceof KonyPullPushView) {
                                 wrappedParent = ((KonyPullPushView)wrappedParent).getRefreshView();
                              }

                              if (wrappedParent instanceof Kony2DScrollView) {
                                 ((Kony2DScrollView)wrappedParent).isSmoothScroll = true;
                                 ((Kony2DScrollView)wrappedParent).smoothScrollByInUI(widgetLocation[0] - parentLocation[0], widgetLocation[1] - parentLocation[1]);
                              }
                           }

                           View wrappedWidget = currentWidget.getWidget();
                           // After the loop, currentWidget is the direct child of the form.
                           parent = currentWidget.getParent();
                           View wrappedParent = parent.getWidget();
                           wrappedWidget.getLocationOnScreen(widgetLocation);
                           // The form's own view supplies the reference location, and only
                           // afterwards is the scroll target switched to the form's scroll view.
                           wrappedParent.getLocationOnScreen(parentLocation);
                           if (parent instanceof LuaForm) {
                              wrappedParent = ((KonyForm)parent.getViewForAutomation()).getScrollView();
                           }

                           // The final offset also removes the notification bar and header. For a
                           // widget at screen y 900, a form at y 0, a bar of 60 and a header of
                           // 120, the scroll is 900 - 0 - 180 = 720.
                           if (wrappedParent instanceof Kony2DScrollView) {
                              ((Kony2DScrollView)wrappedParent).isSmoothScroll = true;
                              ((Kony2DScrollView)wrappedParent).smoothScrollByInUI(widgetLocation[0] - parentLocation[0], widgetLocation[1] - parentLocation[1] - (KonyAutomationUtil.NOTIFICATION_BAR_HEIGHT + headerHeight));
                           }
                        }

                        ScrollActions.monitorLock.notify();
                     }
                  }
               });
               if (KonyMain.getUIThread() != Thread.currentThread()) monitorLock.wait();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, StringDecoder.decodeTriple("", (char)(XorKeyProviderB.keyA() ^ 0xa0868863), (char)(XorKeyProviderD.keyB() ^ 0xb718d42c), (char)(XorKeyProviderB.keyA() ^ 0xa086883c)), e.toString());
         }
      }

   }

   /**
    * Works through the list from KonyAutomationUtil.getViewHierarchy, treating each entry as a
    * container that must scroll to the entry after it, while the last entry is only a target. A
    * form uses its flex layout's scrollToWidget when the form layout is a KonyFlexLayout, and its
    * own scrollToWidget otherwise. Flex containers use theirs, and any other entry is passed over.
    */
   public static void scrollToWidget(Object[] widget_dep) {
      LuaWidget targetWidget = KonyAutomationUtil.getLuaWidget(widget_dep);
      // The list is built on the calling thread before the runnable is posted, so the UI thread
      // only reads it.
      final ArrayList<LuaWidget> hierarchy = KonyAutomationUtil.getViewHierarchy(targetWidget);

      try {
         synchronized(monitorLock) {
            KonyMain.runOnMainThread(new Runnable() {
               public void run() {
                  synchronized(ScrollActions.monitorLock) {
                     // The loop stops one short of the end because each step needs the following
                     // entry. A list of fewer than two entries scrolls nothing.
                     for(int i = 0; i < hierarchy.size() - 1; ++i) {
                        if (hierarchy.get(i) instanceof LuaForm) {
                           ViewGroup formLayout = ((KonyForm)hierarchy.get(i).getViewForAutomation()).getFormLayout();
                           if (formLayout instanceof KonyFlexLayout) {
                              ((KonyFlexLayout)formLayout).scrollToWidget(hierarchy.get(i + 1).getWidget(), true);
                           } else {
                              ((LuaForm)hierarchy.get(i)).scrollToWidget(hierarchy.get(i + 1));
                           }
                        } else if (hierarchy.get(i) instanceof LuaFlexLayout) {
                           ((LuaFlexLayout)hierarchy.get(i)).scrollToWidget(hierarchy.get(i + 1), true);
                        }
                     }

                     ScrollActions.monitorLock.notify();
                  }
               }
            });
            if (KonyMain.getUIThread() != Thread.currentThread()) monitorLock.wait();
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         throw new LuaError(200, StringDecoder.decodeTriple("", (char)(XorKeyProviderB.keyA() ^ 0xa08688f3), (char)(XorKeyProviderC.keyC() ^ 0x3fb232b5), (char)(XorKeyProviderB.keyA() ^ 0xa086883f)), e.toString());
      }

   }

   public static int oneValue() {
      return 1;
   }

   public static int twoValue() {
      return 2;
   }

   public static int constantFiftyOne() {
      return 51;
   }

   static {
      try {
         Class.forName("");
      } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
      }

      lookupName = StringDecoder.decodePair("", (char)(XorKeyProviderB.keyA() ^ 0xa0868896), (char)(XorKeyProviderD.keyB() ^ 0xb718d4aa));

      if (scrollPhase * (phaseIncrement + scrollPhase) % phaseModulus != 0) {
         scrollPhase = constantFiftyOne();
         phaseOffset = constantFiftyOne();
      }
   }
}
