/*
 * Draws one day cell of the grid calendar: a TextView that paints its own background drawable and
 * day number, wrapped in a square RelativeLayout that is what the calendar actually places in its
 * grid. The calendar fills it with setData and state flags such as enabled, selected, date skin
 * and weekend select. onDraw then picks a background in drawCellBackground and text colour and
 * skin in drawDayNumber, using the same priority order in both. A touch-up or Enter/centre key
 * reports the cell to the OnItemClick listener, while a horizontal fling is handed to the calendar
 * to change month.
 */
package com.solvavo.api.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.KonyGridCalendar;
import com.solvavo.api.ui.KonySkin;

import java.util.Calendar;

public class DateWidgetDayCell extends TextView {
  Context context;
  /**
   * Alpha applied to disabled day text, out of 255, so 136 leaves the text roughly half opaque.
   */
  private static final int disabledAlpha = 136;
  private int year = 0;
  private int month = 0;
  private int dayOfMonth = 0;
  private OnItemClick itemClickListener = null;
  private Paint textPaint = new Paint();
  private RectF cellBounds = new RectF();
  private String dayText = "";
  private boolean selected = false;
  private boolean cellEnabled = false;
  private boolean today = false;
  private boolean nextMonthDay = false;
  private boolean weekendSelect = true;
  private boolean activeMonth = false;
  private boolean pressed = false;
  private int spacing = 1;
  private boolean enableOrDisableDay = false;
  private boolean toggleEnableDay = false;
  private boolean dateSkin = false;
  private CalRLayout cellLayout = null;
  GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());
  private KonyGridCalendar calendar;
  private int cellPosition;
  private View cellTemplate = null;
  /**
   * Alignment code on a 3x3 grid; 5 is the centre, which the switch in drawDayNumber leaves at the
   * computed centred position.
   */
  private int dayTextAlignment = 5;

  static {
    try {
      Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
    } catch (NoClassDefFoundError | ClassNotFoundException e) {
    }
  }

  /**
   * Builds the cell and wraps it at once in a CalRLayout with weight 1 that fills its row. Callers
   * add getWidget(), not this view, to their layout. The text paint is set up here once, and
   * drawDayNumber later changes it per skin.
   */
  public DateWidgetDayCell(KonyGridCalendar calendar, Context context, int cellPosition, int dayCellTextSize) {
    super(context);
    this.context = context;
    this.calendar = calendar;
    this.cellPosition = cellPosition;
    setFocusable(true);
    RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT);
    cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    cellParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // Spacing from the calendar is later used to inset the drawn bounds on every side.
    this.spacing = calendar.getSpacing();

    textPaint.setTypeface(null);
    textPaint.setAntiAlias(true);
    textPaint.setShader(null);
    textPaint.setFakeBoldText(true);
    textPaint.setTextSize(dayCellTextSize);
    textPaint.setUnderlineText(false);

    cellLayout = new CalRLayout(context);
    LinearLayout.LayoutParams cellLayoutLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT);
    cellLayoutLp.weight = 1;
    cellLayout.setLayoutParams(cellLayoutLp);
    cellLayout.addView(this, cellParams);
  }

  /**
   * Fades the view from half to full opacity over 100 ms; onTouchEvent applies it to the wrapper
   * on touch down as press feedback.
   */
  public static void startAlphaAnimIn(View view) {
    final float START_ALPHA = 0.5f;
    final float END_ALPHA = 1f;
    AlphaAnimation alphaAnim = new AlphaAnimation(START_ALPHA, END_ALPHA);
    alphaAnim.setDuration(100);
    alphaAnim.startNow();
    view.startAnimation(alphaAnim);
  }

  private int getTextHeight() {
    // ascent() is negative, so negating it and adding descent gives the full line height; with
    // ascent -24 and descent 6 the height is 30.
    return (int) (-textPaint.ascent() + textPaint.descent());
  }

  /**
   * Chooses one drawable by a fixed priority: selected or touched, then date skin, then
   * enable/disable marking, then today, then enabled active-month cell, then the disabled or
   * holiday fallback. drawDayNumber follows the same order for text, so background and text stay
   * matched.
   */
  private void drawCellBackground(Canvas canvas, boolean isTouchEvent) {
    Drawable d = null;
    if (selected || isTouchEvent) {
      // In case of a disabled month OR show dates from previous and next Month as disable in widget properties, Draw disabled skin.
      if (calendar.isHidePreviousNextMonthDates() == 1 && !activeMonth) {
        d = calendar.getDisabledCellDrawable();
      } else {
        if (isTouchEvent) {
          d = calendar.getFocusCellDrawable();
        }
        // Checked after the focus drawable so a selected cell keeps its selected look while it is
        // also pressed or focused.
        if (selected) {
          d = calendar.getSelectedCellDrawable();
        }
      }
      if (d == null) {
        return;
      }
    } else if (dateSkin && activeMonth) {
      d = calendar.getDateSkinDrawable();
      if (d == null) {
        return;
      }
    } else if (this.enableOrDisableDay || toggleEnableDay) {
      if (activeMonth) {
        if (enableOrDisableDay) {
          d = calendar.getEnableOrDisableDatesDrawable();
        }
        if (d == null) {
          if (cellEnabled)
            d = calendar.getCellDrawable();
          else
            d = calendar.getDisabledCellDrawable();
        }
      } else {
        d = calendar.getDisabledCellDrawable();
      }
      if (d != null) {
        d.setBounds((int) cellBounds.left, (int) cellBounds.top, (int) cellBounds.right, (int) cellBounds.bottom);
        d.draw(canvas);
      }
      return;
    } else if (today) {
      // If show previous and next Month dates is disable then show the disable skin
      if (calendar.isHidePreviousNextMonthDates() == 1 && !activeMonth) {
        d = calendar.getDisabledCellDrawable();
      } else {
        d = calendar.getTodayCellDrawable();
      }
      if (d == null) {
        return;
      }
    } else if (cellEnabled && activeMonth) {
      // Within an enabled active-month cell, the nextMonthDay flag selects the holiday drawable.
      if (nextMonthDay) {
        d = calendar.getHolidayCellDrawable();
      } else {
        d = calendar.getCellDrawable();
      }
    } else {
      // A cell that is disabled or outside the month uses the disabled skin unless weekend select
      // is off for an active-month day, which then gets the holiday skin.
      if (weekendSelect || !activeMonth) {
        d = calendar.getDisabledCellDrawable();
      } else {
        d = calendar.getHolidayCellDrawable();
      }
    }
    d.setBounds((int) cellBounds.left, (int) cellBounds.top, (int) cellBounds.right, (int) cellBounds.bottom);
    d.draw(canvas);
  }

  /**
   * Reports true only for enabled cells that have focus or are being pressed; onDraw passes this
   * as the touch flag for both background and text.
   */
  public boolean IsViewFocused() {
    if (cellEnabled) {
      if (isFocused() || pressed) {
        return true;
      }
    }

    return false;
  }

  /**
   * Moves a template view into the wrapper, turning LinearLayout gravity into RelativeLayout
   * rules. TOP is tested first, then BOTTOM, then CENTER, and other gravities add no rule. Only
   * the latest view is kept for removeCellTemplate.
   */
  public void addCellTemplate(View view) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) lp;
      RelativeLayout.LayoutParams relLp = new RelativeLayout.LayoutParams(linearLp.width, linearLp.height);
      if ((linearLp.gravity & Gravity.TOP) == Gravity.TOP) {
        relLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else if ((linearLp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
        relLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      } else if ((linearLp.gravity & Gravity.CENTER) == Gravity.CENTER) {
        relLp.addRule(RelativeLayout.CENTER_IN_PARENT);
      }
      cellLayout.addView(view, relLp);
    } else {
      cellLayout.addView(view);
    }
    cellTemplate = view;
  }

  public void doItemClick() {
    if (itemClickListener != null) {
      itemClickListener.OnClick(this);
    }
  }

  /**
   * Computes a centred position first, then moves it by dayTextAlignment, then picks skin and
   * colour by the same priority as the background. The paint is shared across draws, so each draw
   * sets underline and colour again.
   */
  public void drawDayNumber(Canvas canvas, boolean isSelected) {
    textPaint.setUnderlineText(false);
    if (today && !dateSkin) {
      textPaint.setUnderlineText(true);
    }
    // Centres horizontally: with bounds right 100, width 100 and text width 20, x = 100 - 50 - 10
    // = 40.
    float x = ((int) cellBounds.right - (int) (cellBounds.width() / 2) - (int) (textPaint.measureText(dayText) / 2));
    // Centres vertically on the baseline: with bottom 100, height 100, text height 30 and ascent
    // -24, y = 100 - 50 - 15 + 24 + 1 = 60.
    float y = ((int) cellBounds.bottom - (int) (cellBounds.height() / 2) - (getTextHeight() / 2) - (int) textPaint.ascent()
        + 1);
    // Alignment positions form a 3x3 grid: 1-3 top row, 4-6 middle row, 7-9 bottom row (left, center, right)
    switch (dayTextAlignment) {
    case 1:
      x = cellBounds.left;
      // Top-row baseline is one text size below the top minus the descent, so glyphs sit against
      // the top edge.
      y = cellBounds.top + textPaint.getTextSize() - textPaint.descent();
      break;
    case 2:
      y = cellBounds.top + textPaint.getTextSize() - textPaint.descent();
      break;
    case 3:
      x = cellBounds.right - textPaint.measureText(dayText);
      y = cellBounds.top + textPaint.getTextSize() - textPaint.descent();
      break;
    case 4:
      x = (int) cellBounds.left;
      break;
    case 6:
      x = (int) cellBounds.right - (int) textPaint.measureText(dayText);
      break;
    case 7:
      x = cellBounds.left;
      y = cellBounds.bottom - 1;
      break;
    case 8:
      y = cellBounds.bottom - 1;
      break;
    case 9:
      x = cellBounds.right - textPaint.measureText(dayText);
      y = cellBounds.bottom - 1;
      break;
    default:
      break;
    }
    KonySkin skin = null;
    if (selected || isSelected) {
      if (selected) {
        skin = calendar.cellSelectedSkin;
        textPaint.setColor(calendar.iColorTextSelected);
      }
      // Checked after selected, so the focused skin and colour win when the cell is both selected
      // and touched.
      if (isSelected) {
        skin = calendar.cellFocusedSkin;
        textPaint.setColor(calendar.iColorTextFocused);
      }
    } else if (dateSkin && activeMonth) {
      skin = calendar.cellTextDateSkin;
      textPaint.setColor(calendar.iColorTextDateSkin);
    } else if (enableOrDisableDay || toggleEnableDay) {
      if (!activeMonth) {
        skin = calendar.cellDisableSkin;
        textPaint.setColor(calendar.iColorTextDisabled);
        textPaint.setAlpha(disabledAlpha);
      } else if (enableOrDisableDay && calendar.iColorTextEnableOrDisableDates != -1) {
        textPaint.setColor(calendar.iColorTextEnableOrDisableDates);
        skin = calendar.cellEnableOrDisableSkin;
      } else if (!cellEnabled) {
        skin = calendar.cellDisableSkin;
        textPaint.setColor(calendar.iColorTextDisabled);
        textPaint.setAlpha(disabledAlpha);
      } else {
        skin = calendar.cellSkin;
        textPaint.setColor(calendar.iColorText);
      }
    } else if (today) {
      skin = calendar.cellTodaySkin;
      textPaint.setColor(calendar.iColorTextToday);
    } else if (cellEnabled && activeMonth) {
      if (nextMonthDay) {
        skin = calendar.cellHolidaySkin;
        textPaint.setColor(calendar.iColorTextHoliday);
      } else {
        skin = calendar.cellSkin;
        textPaint.setColor(calendar.iColorText);
      }
    } else {
      if (weekendSelect || !activeMonth) {
        skin = calendar.cellDisableSkin;
        textPaint.setColor(calendar.iColorTextDisabled);
        textPaint.setAlpha(disabledAlpha);
      } else {
        skin = calendar.cellHolidaySkin;
        textPaint.setColor(calendar.iColorTextHoliday);
      }
    }
    // Skin font settings replace the paint's size, typeface, boldness, skew and underline only
    // when the calendar enables skin font styles. Font style 1 is bold, 2 is italic and 3 is both.
    if ((calendar.enableSkinsFontStyles) && (skin != null)) {
      if (skin.getFontStyle() == 1 || skin.getFontStyle() == 3)
        textPaint.setFakeBoldText(true);
      else
        textPaint.setFakeBoldText(false);

      textPaint.setTypeface(skin.getFontWeight());

      // The skin's font size is taken as sp and converted to pixels for the current display
      // density.
      textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, skin.getFontSize(), getContext().getResources()
          .getDisplayMetrics()));

      // check for italic
      if (skin.getFontStyle() == 2 || skin.getFontStyle() == 3) {
        float skewPercentage = (float) -0.5; // Slant the text to right
        textPaint.setTextSkewX(skewPercentage);
      }
      if (skin.isUnderlined())
        textPaint.setUnderlineText(true);
    }
    canvas.drawText(dayText, x, y, textPaint);
  }

  public Calendar getDate() {
    // clear() resets every field first, so the result carries only year, month and day with a
    // zeroed time, and month uses Calendar's month numbering.
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    return cal;
  }

  public boolean getSelected() {
    return selected;
  }

  public View getWidget() {
    return cellLayout;
  }

  public boolean isActiveMonth() {
    return activeMonth;
  }

  public boolean isCellEnabled() {
    return cellEnabled;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    if (super.getVisibility() == View.GONE) {
      return;
    }

    super.onDraw(canvas);
    // Height is taken from the measured width as well; CalRLayout forces the wrapper square, so
    // the bounds match it.
    cellBounds.set(0, 0, cellLayout.getMeasuredWidth(), cellLayout.getMeasuredWidth());
    cellBounds.inset(spacing, spacing);

    boolean isTouched = IsViewFocused();
    drawCellBackground(canvas, isTouched);
    // When previous and next month dates are hidden, cells outside the month still draw their
    // background but no number.
    if (calendar.isHidePreviousNextMonthDates() != 1 || activeMonth) {
      drawDayNumber(canvas, isTouched);
    }
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    invalidate();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Enter and the D-pad centre fire the click in addition to the default key handling, whose
    // result is what gets returned.
    boolean result = super.onKeyDown(keyCode, event);
    switch (keyCode) {
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_DPAD_CENTER: {
      doItemClick();
      break;
    }
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A fling recognised by the gesture detector consumes the event, so it never counts as a press
    // or a click.
    if (gestureDetector.onTouchEvent(event)) {
      return true;
    }
    boolean result = false;

    // Down marks the cell pressed so IsViewFocused reports it, redraws with the focus skin and
    // fades the wrapper in.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      pressed = true;
      invalidate();
      startAlphaAnimIn(cellLayout);
      result = true;
    }
    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
      pressed = false;
      invalidate();
      result = true;
    }
    // A move clears the pressed flag without invalidating, so the focus look stays until the next
    // redraw.
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      pressed = false;
    }
    // Up clears the pressed flag and fires the click; this method does not invalidate here.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      pressed = false;
      doItemClick();
      result = true;
    }

    return result;
  }

  public void removeCellTemplate() {
    if (cellTemplate != null) {
      cellLayout.removeView(cellTemplate);
      cellTemplate = null;
    }
  }

  /**
   * Builds the content description from the localized month name, falling back to
   * CalendarUtilConstants when that is empty. Formats starting with "dd" give day, month, year;
   * formats starting with "MM" or "mm" give month, day, year. Any other format leaves an empty
   * description.
   */
  @Override
  public void sendAccessibilityEvent(int eventType) {
    String value = ((String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
        .getLocalizedString(new Object[] { KonyGridCalendar.i18nMonthsKeys[month] }));
    if (value == null || value.length() == 0) {
      value = CalendarUtilConstants.getMonthName(month);
    }
    String format = calendar.getFormat();
    String desc = "";
    if (format.startsWith("dd")) {
      desc = desc + dayOfMonth;
      desc += " " + value;
      desc += " " + year;

    } else if (format.startsWith("MM") || format.startsWith("mm")) {
      desc += value;
      desc += " " + dayOfMonth;
      desc += " " + year;
    }
    this.setContentDescription(desc);
    super.sendAccessibilityEvent(eventType);
  }

  public void setAsNextMonthDays() {
    nextMonthDay = true;
  }

  public void setCellEnabled(boolean enabled) {
    cellEnabled = enabled;
  }

  /**
   * Stores the date and looks up a localized label under "platform.calendar." plus the day,
   * falling back to the plain number. A cell counts as active only when its month equals calMonth,
   * so with month 2 and calMonth 3 it is a spill-over day.
   */
  public void setData(int year, int month, int dayOfMonth, boolean todayGiven, boolean nextMonthDaysSet, int calMonth) {
    this.year = year;
    this.month = month;
    this.dayOfMonth = dayOfMonth;
    dayText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
        .getLocalizedString(new Object[] { "platform.calendar." + dayOfMonth });

    if (dayText == null || dayText.length() <= 0) {
      dayText = Integer.toString(dayOfMonth);
    }
    activeMonth = month == calMonth;
    today = todayGiven;
    nextMonthDay = nextMonthDaysSet;
  }

  public void setDateSkin(boolean enableDateSkin) {
    dateSkin = enableDateSkin;
  }

  public void setDayTextAlignment(int alignment) {
    dayTextAlignment = alignment;
  }

  public void setEnableOrDisableDay(boolean enableOrDisableDay) {
    this.enableOrDisableDay = enableOrDisableDay;
  }

  public void setItemClick(OnItemClick onItemClick) {
    itemClickListener = onItemClick;
  }

  @Override
  public void setSelected(boolean selected) {
    if (this.selected != selected) {
      this.selected = selected;
      invalidate();
    }
  }

  public void setToggleEnableDay(boolean toggleEnableDay) {
    this.toggleEnableDay = toggleEnableDay;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    cellLayout.setVisibility(visibility);
  }

  public void setWeekendSelect(boolean weekendSelect) {
    this.weekendSelect = weekendSelect;
  }

  public interface OnItemClick {
    public void OnClick(DateWidgetDayCell daySelected);
  }

  /**
   * Squares the cell by making the measured height equal to the width the parent offers.
   */
  private class CalRLayout extends RelativeLayout {

    public CalRLayout(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int calcDim = MeasureSpec.getSize(widthMeasureSpec);
      setMeasuredDimension(calcDim, calcDim);
    }
  }

  /**
   * Turns a horizontal fling wider than the calendar's touch slop into a month change.
   */
  class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      // A rightward swipe goes to the previous month: with start x 100, end x 180 and slop 16, 80
      // > 16 triggers setPrevMonthItem.
      if (e1.getX() < e2.getX() && ((e2.getX() - e1.getX()) > calendar.mTouchSlop)) {
        calendar.setPrevMonthItem();
      } else if (e1.getX() > e2.getX() && ((e1.getX() - e2.getX()) > calendar.mTouchSlop)) {
        calendar.setNextMonthItem();
      } else {
        // Short or vertical flings redraw the cell and return false, so onTouchEvent goes on to
        // handle the event as a normal press.
        invalidate();
        return false;
      }

      return true;
    }
  }

}
