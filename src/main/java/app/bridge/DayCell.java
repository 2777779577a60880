/*
 * Draws one day square of a grid calendar. It is a TextView that paints its own background
 * drawable and day label, wrapped in a square RelativeLayout container that callers place in the
 * grid through getContainer(). The owner sets the date and the state flags, and onDraw picks a
 * background and a text colour or skin by walking the same priority order: selected or focused,
 * then date skin, disabled, today, enabled or holiday, not selectable, and finally disabled. Taps
 * and the Enter or D-pad centre keys reach the registered OnDayClickListener, while horizontal
 * flings page the calendar's month. Drawables, colours, spacing and date format all come from the
 * calendar object passed to the constructor.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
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

import java.util.Calendar;

public class DayCell extends TextView
{
    // Internal values
    private int year = 0;
    /**
     * Passed straight to Calendar.MONTH in getDate and used to index the month-name keys, so it
     * follows Calendar's zero-based months (January is 0).
     */
    private int month = 0;
    private int day = 0;

    /**
     * Stays null until setOnDayClickListener is called, and performDayClick does nothing while it
     * is null.
     */
    private OnDayClickListener dayClickListener = null;
    /**
     * One Paint is reused for every draw. drawText resets underline and colour on each call, but
     * typeface, size and fake-bold change only when skin fonts apply.
     */
    private Paint paint = new Paint();

    /**
     * Recomputed at the start of each onDraw and read by both drawBackground and drawText, so
     * those two must run after it is set.
     */
    private RectF bounds = new RectF();
    private String text = "";
    private boolean selected = false;
    /**
     * Defaults to false, and isHighlighted requires it, so a cell never shows a focus or press
     * highlight until setDayEnabled(true) is called.
     */
    private boolean enabled = false;
    private boolean today = false;
    private boolean holiday = false;
    private boolean selectable = true;
    private boolean inActiveMonth = false;
    /**
     * Set on ACTION_DOWN and cleared on cancel, move or up. It only affects drawing through
     * isHighlighted.
     */
    private boolean pressed = false;
    private com.solvavo.api.ui.KonyGridCalendar calendar;
    /**
     * Replaced in the constructor by the calendar spacing and used as an inset on every side. A 60
     * px cell with spacing 2 draws in the rectangle 2..58.
     */
    private int strokeWidth = 1;
    /**
     * disabled asks for the calendar's enable-or-disable drawable and colour first. disabledSkin
     * only routes the cell into the same branch, using the enabled or disabled fallbacks.
     */
    private boolean disabled = false;
    private boolean disabledSkin = false;
    private boolean dateSkin = false;
    private SquareLayout container = null;
    /**
     * Fed every touch before onTouchEvent's own handling, so a recognised fling never reaches the
     * press and click logic.
     */
    GestureDetector gestureDetector = new GestureDetector(new FlingListener());
    /**
     * Only the view from the most recent setCellTemplate call is tracked, so clearCellTemplate
     * removes just that one.
     */
    private View cellTemplate = null;
    // text position laid out like a numeric keypad: 1..3 top row, 4..6 middle row, 7..9 bottom row
    private int align = 5;

    /**
     * pTextSize goes to Paint.setTextSize and is therefore in pixels. The constructor already adds
     * this view to its own container, so callers must add getContainer() to the grid, not the cell
     * itself.
     */
    public DayCell(com.solvavo.api.ui.KonyGridCalendar cal,Context context, int iWidth, int pTextSize)
    {
        super(context);
        this.calendar = cal;
        setFocusable(true);
        RelativeLayout.LayoutParams dayCellParams = new RelativeLayout.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        dayCellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dayCellParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Overrides the default stroke width of 1 with the calendar spacing before any drawing
        // happens.
        strokeWidth = cal.getSpacing();
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setFakeBoldText(true);
        paint.setTextSize(pTextSize);
        paint.setUnderlineText(false);
        this.container = new SquareLayout(context);
        LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        // Weight 1 makes sibling containers in a LinearLayout row share the row's free space
        // evenly.
        rlparams.weight = 1;
        container.setLayoutParams(rlparams);
        container.addView(this , dayCellParams);

    }

    /**
     * Returns the square wrapper that holds this cell and any template view. This is the view a
     * grid should lay out.
     */
    public  View getContainer(){
        return this.container;
    }

    /**
     * Forces the wrapper's height to equal the width it is offered. A container given 100 px of
     * width measures 100 x 100 whatever height the parent proposed.
     */
    private class SquareLayout extends RelativeLayout {
        public SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Runs the normal measure first so the children are measured before the wrapper's own
            // size is replaced.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);

            setMeasuredDimension(width, width); // width by itself, translates to height
        }
    }

    public boolean isDaySelected()
    {
        return this.selected;
    }

    /**
     * Keeps the selection in this class's own field without calling super, and redraws only when
     * the value actually changes.
     */
    @Override
    public void setSelected(boolean bSelect)
    {
        if (this.selected != bSelect)
        {
            this.selected = bSelect;
            invalidate();
        }
    }

    /**
     * Stores the flag without invalidating, so the change shows only on the next redraw triggered
     * elsewhere.
     */
    public void setDayEnabled(boolean bEnable)
    {
        this.enabled = bEnable;
    }

    public boolean isDayEnabled()
    {
        return this.enabled;
    }

    /**
     * Stores the date and flags without redrawing. iActiveMonth is compared with the month only,
     * not the year.
     */
    public void setDate(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday, int iActiveMonth)
    {
        this.year = iYear;
        this.month = iMonth;
        this.day = iDay;

        I18nManager i18n = I18nManager.getInstance(KonyMain.getAppContext());

        // The label is looked up by a key built from the day number. A null or empty result falls
        // back to the plain decimal day, such as "7".
        String val = (String) i18n.getLocalizedString(new Object[]{"platform.calendar."+day});
        if (val != null && val.length()>0)
            this.text = val;
        else
            this.text =  Integer.toString(this.day);

        inActiveMonth = (month==iActiveMonth ? true :false);
        this.today = bToday;
        this.holiday = bHoliday;
    }

    public boolean isInActiveMonth()
    {
        return this.inActiveMonth;
    }

    public void setSelectable(boolean isSelect)
    {
        selectable = isSelect;
    }

    public void setOnDayClickListener(OnDayClickListener itemClick)
    {
        dayClickListener = itemClick;
    }

    /**
     * Paint.ascent is negative, so negating it and adding descent gives the full line height. An
     * ascent of -22 and a descent of 6 give 28.
     */
    private int getTextHeight()
    {
        return (int) (-paint.ascent() + paint.descent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The superclass handles the key first and its result is returned unchanged, even when the
        // key also fires a day click.
        boolean bResult = super.onKeyDown(keyCode, event);
        if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
            performDayClick();
        return bResult;
    }

    /**
     * Shared by touch release and key presses so both paths notify the listener in the same way.
     */
    public void performDayClick()
    {
        if (this.dayClickListener != null)
            this.dayClickListener.onDayClick(this);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // A redraw is needed because isHighlighted, and with it the background and text skin,
        // depends on focus.
        invalidate();
    }


    /**
     * Builds the spoken description just before the event goes out. It uses day, month name, year
     * when the calendar format starts with "dd", and month name, day, year for "MM" or "mm". Any
     * other format leaves the description empty.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        String monthName = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{com.solvavo.api.ui.KonyGridCalendar.i18nMonthsKeys[this.month]});
        if(monthName == null || monthName.length() == 0) {
            // Used when the localized month name is null or empty.
            monthName = MonthNames.getMonthName(this.month);
        }
        String dateFormat = this.calendar.getFormat();
        String calDate ="";
        if(dateFormat.startsWith("dd")){
            calDate = calDate+this.day;
            calDate = calDate+" "+monthName+" "+this.year;
        }else if(dateFormat.startsWith("MM") || dateFormat.startsWith("mm")){
            calDate = calDate+monthName;
            calDate = calDate+" "+this.day+" "+this.year;
        }
        setContentDescription(calDate);
        super.sendAccessibilityEvent(eventType);
    }

    /**
     * clear() resets every field, so the result has a zero time of day and no leftover values from
     * the current moment.
     */
    public Calendar getDate()
    {
        Calendar calDate = Calendar.getInstance();
        calDate.clear();
        calDate.set(Calendar.YEAR, this.year);
        calDate.set(Calendar.MONTH, this.month);
        calDate.set(Calendar.DAY_OF_MONTH, this.day);
        return calDate;
    }
    
    /**
     * Mirrors the visibility onto the wrapper, so GONE collapses the whole square slot, including
     * any template view.
     */
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	container.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

         if (this.getVisibility() == View.GONE) 
         	return;

        super.onDraw(canvas);
        int width  = this.container.getMeasuredWidth();
        // Uses the wrapper's width for both sides, matching the square that SquareLayout measures.
        this.bounds.set(0, 0, width, width);
        this.bounds.inset(this.strokeWidth, this.strokeWidth);

        // Computed once and passed to both helpers so the background and the text agree on the
        // highlight state.
        boolean bFocused = isHighlighted();

        drawBackground(canvas, bFocused);
        // When calendar.isHidePreviousNextMonthDates() is 1, days outside the active month get a background but no text.
        if(this.calendar.isHidePreviousNextMonthDates()==1)
        {
           if(this.inActiveMonth)
             drawText(canvas, bFocused);
        }
        else
           drawText(canvas, bFocused);
    }

    /**
     * Picks one drawable by priority: selected or focused, date skin, disabled flags, today,
     * enabled in the active month, not selectable, and otherwise the disabled drawable. It then
     * stretches that drawable over the inset bounds.
     */
    private void drawBackground(Canvas canvas, boolean bFocused)
    {
        Drawable bgrnd = null;

        if (selected || bFocused)
        {
            // When calendar.isHidePreviousNextMonthDates() is 1, a selected or focused day outside the active month still
            // draws the calendar.getDisabledCellDrawable() drawable.
            if ((this.calendar.isHidePreviousNextMonthDates()==1) && (!this.inActiveMonth))
            {
                bgrnd = this.calendar.getDisabledCellDrawable();
            }
            else
            {
                if (bFocused) bgrnd = this.calendar.getFocusCellDrawable();
                // Assigned after the focus drawable, so a cell that is both focused and selected
                // shows the selected drawable.
                if (selected) bgrnd = this.calendar.getSelectedCellDrawable();
            }

            if (bgrnd != null)
            {

                bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bgrnd.draw(canvas);
            }
        }
        else
        {
            // The date skin applies only inside the active month. Outside it, the cell falls
            // through to the later branches.
            if(dateSkin && inActiveMonth){
                bgrnd = this.calendar.getDateSkinDrawable();
                if(bgrnd !=null){
                    bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bgrnd.draw(canvas);
                }
            }else if (disabled  || disabledSkin)
            {
                if (inActiveMonth)
                {
                    // The drawable from calendar.getEnableOrDisableDatesDrawable() is tried first; if it is null, the enabled or
                    // default drawable is used instead.
                    if(disabled){
                        bgrnd = this.calendar.getEnableOrDisableDatesDrawable();
                    }
                    if(bgrnd == null) {
                        if (enabled)
                            bgrnd = this.calendar.getCellDrawable();
                        else
                            bgrnd = this.calendar.getDisabledCellDrawable();
                    }
                }
                else
                {
                    // A cell outside the active month with a disabled flag always gets the
                    // disabled drawable.
                    bgrnd = this.calendar.getDisabledCellDrawable();
                }

                if (bgrnd != null)
                {
                    bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bgrnd.draw(canvas);
                }
            }
            else if (this.today)
            {
                if ((this.calendar.isHidePreviousNextMonthDates()==1) && (!this.inActiveMonth))
                {
                  bgrnd = this.calendar.getDisabledCellDrawable();
                }
                else
                {
                  bgrnd = this.calendar.getTodayCellDrawable();
                }

                if (bgrnd != null)
                {
                    bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bgrnd.draw(canvas);
                }
            }
            else if (this.enabled && this.inActiveMonth)
            {
                // holiday detection
                if (this.holiday)
                {
                    bgrnd = this.calendar.getHolidayCellDrawable();
                }
                else
                {
                    bgrnd = this.calendar.getCellDrawable();
                }

                bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bgrnd.draw(canvas);
            }
            else if (!selectable && inActiveMonth)
            {
                bgrnd = this.calendar.getHolidayCellDrawable();
                bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bgrnd.draw(canvas);
            }
            else
            {
                bgrnd = this.calendar.getDisabledCellDrawable();
                bgrnd.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bgrnd.draw(canvas);
            }
        }
    }

    /**
     * Starts from a centred position, which is also what align 5 and any unlisted value keep. The
     * switch then moves x to the left edge, the centre or the right edge, and moves the baseline
     * to the top, middle or bottom row.
     */
    public void drawText(Canvas canvas, boolean bFocused)
    {

        paint.setUnderlineText(false);

        if(today && (!dateSkin))// today is underlined unless a date skin is set
            paint.setUnderlineText(true);

        // Centres horizontally. With bounds 2..58 (width 56) and a text width of 20, x = 58 - 28 -
        // 10 = 20, so the text spans 20..40.
        float iTextPosX = (int) this.bounds.right - ((int) this.bounds.width() / 2) - (int) (paint.measureText(this.text) / 2);
        // Centres the baseline vertically. With bottom 58, height 56, line height 28 and ascent
        // -22: 58 - 28 - 14 + 22 + 1 = 39.
        float iTextPosY =  (int) this.bounds.bottom - (int) this.bounds.height()/2 - getTextHeight()/2 - (int) paint.ascent() + 1;//1 is because..Height needs full height , Width is cliped which needs no additional padding
        switch(align){
            case 2 :
                // Top row: the baseline sits one text size below the top edge, minus the descent.
                iTextPosY =  bounds.top + paint.getTextSize() - paint.descent();
                iTextPosX = (int) this.bounds.right - ((int) this.bounds.width() / 2) - (int) (paint.measureText(this.text) / 2);
                break;
            case 8:
                // Bottom row: the baseline sits one pixel above the bottom edge.
                iTextPosY =  bounds.bottom - 1;
                iTextPosX = (int) this.bounds.right - ((int) this.bounds.width() / 2) - (int) (paint.measureText(this.text) / 2);
                break;
            case 4:
                iTextPosX =  (int)bounds.left;
                iTextPosY = (int) this.bounds.bottom - (int) this.bounds.height()/2 - getTextHeight()/2 - (int) paint.ascent() + 1;
                break;
            case 6:
                iTextPosX = (int)this.bounds.right - (int) paint.measureText(text);
                iTextPosY = (int) this.bounds.bottom - (int) this.bounds.height()/2 - getTextHeight()/2 - (int) paint.ascent() + 1;
                break;
            case 1:
                iTextPosX =  bounds.left;
                iTextPosY =  bounds.top + paint.getTextSize() - paint.descent();
                break;
            case 3:
                iTextPosX = bounds.right - paint.measureText(text);
                iTextPosY =  bounds.top + paint.getTextSize() - paint.descent();
                break;
            case 7:
                iTextPosX =  bounds.left;
                iTextPosY =  bounds.bottom - 1;
                break;
            case 9:
                iTextPosX = bounds.right - paint.measureText(text);
                iTextPosY =  bounds.bottom - 1;
                break;
            default:break;
        }

        // Chooses the skin and text colour in the same priority order that drawBackground uses for
        // drawables.
        com.solvavo.api.ui.KonySkin konySkin = null;
        if(selected || bFocused){
            if (selected)
            {
                konySkin = this.calendar.cellSelectedSkin;
                paint.setColor(this.calendar.iColorTextSelected);

            }
            if (bFocused)
            {
                // Assigned after the selected values, so for text a focused and selected cell
                // takes the focused skin and colour. The background does the opposite.
                konySkin = this.calendar.cellFocusedSkin;
                paint.setColor(this.calendar.iColorTextFocused);
            }

        }else{
            if(dateSkin && inActiveMonth){
                konySkin = this.calendar.cellTextDateSkin;
                paint.setColor(this.calendar.iColorTextDateSkin);

            } else if (disabled  || disabledSkin){
                // -1 is treated as "no colour configured" and falls back to the enabled or
                // disabled styling.
                int color = -1;
                if(inActiveMonth){
                    if(disabled){
                        color = this.calendar.iColorTextEnableOrDisableDates;
                        if (color != -1) {
                            paint.setColor(color);
                            konySkin = this.calendar.cellEnableOrDisableSkin;
                        } else if (enabled)
                        {
                            konySkin = this.calendar.cellSkin;
                            paint.setColor(this.calendar.iColorText);
                        }
                        else
                        {
                            konySkin = this.calendar.cellDisableSkin;
                            paint.setColor(this.calendar.iColorTextDisabled);
                            // Alpha must be set after setColor, which replaces it. 0x88 is
                            // 136/255, about 53% opacity, which dims the label.
                            paint.setAlpha(0x88);
                        }
                    }else if (enabled)
                    {
                        konySkin = this.calendar.cellSkin;
                        paint.setColor(this.calendar.iColorText);
                    }
                    else
                    {
                        konySkin = this.calendar.cellDisableSkin;
                        paint.setColor(this.calendar.iColorTextDisabled);
                        paint.setAlpha(0x88);
                    }
                }
                else{
                    konySkin = this.calendar.cellDisableSkin;
                    paint.setColor(this.calendar.iColorTextDisabled);
                    paint.setAlpha(0x88);
                }

            }
            else if (today)
            {
                konySkin = this.calendar.cellTodaySkin;
                paint.setColor(this.calendar.iColorTextToday);

            }
            else if (this.enabled && inActiveMonth)
            {
                // holiday detection
                if (this.holiday)
                {

                    konySkin = this.calendar.cellHolidaySkin;
                    paint.setColor(this.calendar.iColorTextHoliday);
                }
                else
                {
                    konySkin = this.calendar.cellSkin;
                    paint.setColor(this.calendar.iColorText);
                }
            }
            else if (!selectable && inActiveMonth)
            {
                konySkin = this.calendar.cellHolidaySkin;
                paint.setColor(this.calendar.iColorTextHoliday);

            }
            else
            {
                konySkin = this.calendar.cellDisableSkin;
                paint.setColor(this.calendar.iColorTextDisabled);
                paint.setAlpha(0x88);
            }
        }
        // KonySkin fonts apply only when calendar.enableSkinsFontStyles is true. Otherwise the typeface, size and bold
        // flag keep whatever an earlier draw left in the shared paint.
        if(this.calendar.enableSkinsFontStyles && konySkin != null){
            // Bold and bold-italic styles turn on fake bold. Italic styles add a -0.5 horizontal
            // skew.
            int type = konySkin.getFontStyle();

            if(type == Typeface.BOLD || type == Typeface.BOLD_ITALIC)
                paint.setFakeBoldText(true);
            else
                paint.setFakeBoldText(false);

            paint.setTypeface(konySkin.getFontWeight());
            // The skin's font size is taken as sp and converted to pixels. For example, 14 sp with
            // a scaled density of 2 gives 28 px.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, konySkin.getFontSize(), getContext().getResources().getDisplayMetrics()));
            if(type == Typeface.ITALIC || type == Typeface.BOLD_ITALIC){
                paint.setTextSkewX(-0.5f);
            }
            if(konySkin.isUnderlined()){
                paint.setUnderlineText(true);
            }

        }
        canvas.drawText(this.text, iTextPosX, iTextPosY, paint);
    }

    /**
     * A cell is highlighted only when it is enabled and is either focused or being pressed.
     */
    public boolean isHighlighted()
    {
        return enabled && (isFocused() || pressed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(gestureDetector.onTouchEvent(event))
            return true;
        boolean bHandled = false;

        // Returning true on DOWN is what lets the later move and up events of the same gesture
        // reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            bHandled = true;
            pressed = true;
            invalidate();
            // Flashes the whole wrapper, template included, not just the text view.
            fadeIn(container);
        }
        if (event.getAction() ==  MotionEvent.ACTION_CANCEL)
        {
            bHandled = true;
            pressed = false;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Clears the press state without redrawing or claiming the event.
            pressed = false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            bHandled = true;
            pressed = false;
            // The click fires on every release that the gesture detector did not already consume
            // as a fling.
            performDayClick();
        }

        return bHandled;
    }

    /**
     * Animates from half to full opacity over 100 ms, starting immediately.
     */
    public static void fadeIn(View view)
    {
        AlphaAnimation anim =  new AlphaAnimation(0.5F, 1);
        anim.setDuration(100);
        anim.startNow();
        view.startAnimation(anim);
    }

    /**
     * Receives the cell itself so the handler can read its date through getDate().
     */
    public interface OnDayClickListener
    {
        void onDayClick(DayCell dayCell);
    }

    /**
     * Like the other flag setters here, stores the value without invalidating.
     */
    public void setDisabled(boolean bEnableOrDisableDay){
        disabled = bEnableOrDisableDay;
    }
    public void setDisabledSkin(boolean isEnable){
        disabledSkin = isEnable;
    }

    public void setDateSkin(boolean dateSkin) {
        this.dateSkin = dateSkin;
    }

    /**
     * A fling moving right calls setPrevMonthItem, and one moving left calls setNextMonthItem.
     * Either call returns true, which stops onTouchEvent before it reaches the click logic.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A horizontal swipe longer than calendar.mTouchSlop pixels calls calendar.setPrevMonthItem() when moving
            // right and calendar.setNextMonthItem() when moving left. Shorter swipes only redraw and report
            // unhandled.
            if(e1.getX() < e2.getX())
            {
                if(e2.getX() - e1.getX() > calendar.mTouchSlop)
                {
                    calendar.setPrevMonthItem();
                    return true;
                }
            }

            if(e1.getX() > e2.getX())
            {
                if(e1.getX() - e2.getX() > calendar.mTouchSlop)
                {
                    calendar.setNextMonthItem();
                    return true;
                }
            }
            invalidate();
            return false;
        }
    }

    /**
     * Copies a LinearLayout size into RelativeLayout params and maps vertical gravity to a rule,
     * checking top, then bottom, then full centre. Horizontal gravity is not carried over, and
     * other params are kept unchanged.
     */
    public void setCellTemplate(View v){
        ViewGroup.LayoutParams ctlparams = v.getLayoutParams();
        if(ctlparams instanceof LinearLayout.LayoutParams){
            LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams)ctlparams;
            RelativeLayout.LayoutParams rlparams =new RelativeLayout.LayoutParams(llparams.width, llparams.height);
            int gravity = llparams.gravity;
            if((gravity & Gravity.TOP) == Gravity.TOP){
                rlparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }else if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM){
                rlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }else if((gravity & Gravity.CENTER) == Gravity.CENTER){
                // Gravity.CENTER has both centre bits set, so this rule applies only when both are
                // present. A lone CENTER_VERTICAL adds no rule.
                rlparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            this.container.addView(v, rlparams);

        }else{
            container.addView(v);
        }
        cellTemplate = v;
    }

    /**
     * Removes only the template from the most recent setCellTemplate call. The day cell itself
     * stays in the wrapper.
     */
    public void clearCellTemplate(){
        if(this.cellTemplate != null){
            container.removeView(this.cellTemplate);
            this.cellTemplate = null;
        }
    }

    /**
     * Uses the keypad layout: 1 to 3 is the top row, 4 to 6 the middle and 7 to 9 the bottom. Any
     * other value keeps the text centred. There is no redraw until something else invalidates.
     */
    public void setAlign(int align){
        this.align = align;
    }

}
