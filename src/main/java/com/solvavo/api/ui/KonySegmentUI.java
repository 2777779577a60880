/*
 * Renders a vertical list of rows grouped into sections, where each section holds an optional
 * title header, its rows and, when enabled, a separator line between rows. Rows come in through
 * the addWidget overloads, and their backgrounds are rebuilt by updateRowBackgrounds, which
 * chooses corner rounding by row position and alternates the normal and alternate skins. A row
 * click runs RowClickListener, then selectRow and toggleRowChecked, which update the check images
 * for the selection mode before clickHandler is told the row index. The skin, group, separator and
 * padding setters only store values that are read when rows are added or applyLayout runs, so they
 * must be called first. The list index in sections is the section number and also the section's
 * child position.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CustomBorderDrawable;

import java.util.ArrayList;
import java.util.Vector;

import segment.ClickHandler;
import xorkeys.CheckableImage;

/**
 * Corner styles passed between the drawable builders are 0 for no rounding, 1 for radii on the
 * first four of the eight corner values, 2 for radii on the last four, and 3 for every corner.
 * updateRowBackgrounds uses style 1 for the first row of a grouped section, style 2 for the last
 * row and style 3 for a section's only row.
 */
public class KonySegmentUI extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, IKonyListView, IKonySegUIView, IKonyWidget {
    /**
     * Selection modes compared against the value stored by setMode; only MODE_SINGLE and
     * MODE_MULTIPLE change check images, and every other value, MODE_HIGHLIGHT included, leaves
     * them alone.
     */
    private static final int MODE_HIGHLIGHT = 3;
    private static final int MODE_MULTIPLE = 2;
    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;
    /**
     * Flags passed to KonySkin.generateCustomDrawable.
     */
    public static final Boolean NORMAL_SKIN = false;
    public static final Boolean ALTERNATE_SKIN = true;
    /**
     * Starting corner radius for every row state, in screen pixels from
     * KonySkin.getScreenPixels(10); the skin setters derive each state's radius from it.
     */
    private static final float DEFAULT_RADIUS = KonySkin.getScreenPixels(10);    
    /**
     * Held as a field so setMargins can fill it before applyLayout finally hands it to
     * setLayoutParams.
     */
    private LayoutParams layoutParams;
    
    /**
     * Set by setMargins; when true, applyLayout keeps the caller's margins instead of the 10-pixel
     * side margins it gives grouped lists.
     */
    private boolean hasCustomMargins; 
    
    /**
     * Corner radius per row state; each skin setter lowers its radius by half the skin's border
     * width, so that the fill's rounding fits inside the border line.
     */
    private float offFocusRadius;
    private float onFocusRadius;
    private float pressedRadius;
    private float alternateRadius;
    private float sectionHeaderRadius; 
    
    /**
     * List-wide skins; the row drawable builders fall back to these whenever a row's own
     * CheckableImage tag carries no skin.
     */
    private KonySkin offFocusSkin;
    private KonySkin onFocusSkin;
    private KonySkin pressedSkin;
    private KonySkin alternateSkin;
    private KonySkin sectionHeaderSkin;
        
    public View navContainer;
    
    /**
     * Checked rows in the order they were checked; it is created only by setMode(MODE_MULTIPLE)
     * and is null in other modes and after cleanup.
     */
    private ArrayList<KonyBoxLayout> selectedRows;
    /**
     * Image of the single checked row in MODE_SINGLE, so that checking another row can reset it to
     * the unchecked image.
     */
    private KonyImage selectedCheckImage;
    /**
     * Row most recently clicked, focused, set by index or opened for a context menu;
     * getFocusedItem and getFocusedItemIndex report it.
     */
    public KonyBoxLayout selectedRow;    
    private int selectionMode;
    
    /**
     * Set by enableGroup; it turns on rounded corners, section spacing and default side margins,
     * and must be set before rows are added or applyLayout runs.
     */
    private boolean groupEnabled;

    /**
     * Separator settings from setSeperator; they are read only when a row is inserted, so rows
     * already present get no separators.
     */
    private boolean separatorEnabled;	
    private int separatorColor;
    private int separatorThickness;
    
    /**
     * One SectionLayout per section number, in the same order as they sit among this view's
     * children.
     */
    private ArrayList<SectionLayout> sections;
    
    public ClickHandler clickHandler;
    /**
     * Shared by every row that applyRowStyle makes clickable.
     */
    public RowClickListener rowClickListener;

    /**
     * Makes applyLayout run once; later calls return at once.
     */
    public boolean layoutApplied;

	/**
	 * Image URIs that toggleRowChecked and unselectAllRows set on a row's check image.
	 */
	private String checkedImage;
	private String uncheckedImage;

	public boolean hasSelection = false;
	
	// Data for the padding that was set on the KonySegmentUI to be applied on to each row
    private int[] padding = {0, 0, 0, 0};
    
    /**
     * Tag used for the log messages this class writes through the KonyApplication logger.
     */
    private String logTag = "KonySegmentUI";
    
    public int lastFocusIndex = -1;
    
    /**
     * When true, the chosen row also gets View selected state and keeps focus, including after the
     * view is reattached to a window.
     */
    private boolean retainSelection = false;
    
    public boolean forceRebuild = false;
    
    /**
     * Items shown on every row's context menu; a menu item's ID is the hashCode of the
     * KonyMenuItem ID, which onMenuItemClick matches against.
     */
    private Vector<KonyMenuItem> menuItems = new Vector<KonyMenuItem>();
    
    private KonyMenuItemListener menuItemListener = null;
    
    /**
     * Receives page requests from the Prev and Next buttons: true for Prev, false for Next.
     */
    public IKonySegUIView.DataFetchHandler dataFetchHandler;
    
    /**
     * Built lazily by showPageNavTag and dropped by removeAllWidgets, so the next showPageNavTag
     * call rebuilds them.
     */
    public LinearLayout pageNavLayout;
    public Button prevButton;
    public Button nextButton;
    
    public LinearLayout headerLayout;
    public View pageNavView; 
    
    public Context context;
    
    /**
     * One section: a vertical LinearLayout whose children are the header if any, then rows, with a
     * separator after every row but the last when separators are on.
     */
    private class SectionLayout extends LinearLayout {    
        /**
         * Row views in display order; positions here are the row indices that getInsertPosition
         * turns into child positions.
         */
        public ArrayList<KonyBoxLayout> rows;       
        public SectionHeaderLayout header;
        public LayoutParams sectionLayoutParams;
        
        public SectionLayout(Context context) {
            super(context);        
            rows = new ArrayList<KonyBoxLayout>();
            sectionLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(sectionLayoutParams);
        }
        
        /**
         * With a skin, its border drawable is used, and a skin with no curve radius gets the
         * default radius in group mode. With no skin, group mode gets a transparent fill with a
         * one-screen-pixel black border and the default radius; outside group mode the background
         * is cleared.
         */
        public void applyLayoutSkin(KonySkin skin) {
            Drawable sectionBackground = null;
            if(skin != null) {
                sectionBackground = skin.generateBorderDrawable();
                if(sectionBackground instanceof CustomBorderDrawable) {
                    CustomBorderDrawable borderDrawable = (CustomBorderDrawable) sectionBackground;
                    int radius = skin.getCurvedRadius();
                    if(KonySegmentUI.isGroupEnabled(KonySegmentUI.this) && radius == 0) {
                        borderDrawable.setCornerRadius(KonySegmentUI.getDefaultRadius());
                    }
                    borderDrawable.enablePadding(true);
                }
            } else if(KonySegmentUI.isGroupEnabled(KonySegmentUI.this)){
                CustomBorderDrawable customBorderDrawable = new CustomBorderDrawable(Color.TRANSPARENT);
                customBorderDrawable.setBorder(KonySkin.getScreenPixels(1), Color.BLACK);
                customBorderDrawable.setCornerRadius(KonySegmentUI.getDefaultRadius());
                customBorderDrawable.enablePadding(true);
                sectionBackground = customBorderDrawable;
            }

            this.setBackgroundDrawable(sectionBackground);
        }

        /**
         * True gives the section 10 pixels of top and bottom margin and turns on header rounding;
         * false leaves the margins as they are but still turns header rounding off.
         */
        public void setSpacing(boolean enabled) {
            if(enabled) {               
                this.setLayoutMargins(new int[]{0, 10, 0, 10});
            }

            if(header != null) {
                header.setRoundedEnabled(enabled);
            }
        }

        /**
         * Changes the existing LayoutParams in place in left, top, right, bottom order; the array
         * needs at least four values.
         */
        public void setLayoutMargins(int[] margins) {
            LinearLayout.LayoutParams parent = (android.widget.LinearLayout.LayoutParams) this.getLayoutParams();
            parent.leftMargin = margins[0];
            parent.topMargin = margins[1];
            parent.rightMargin = margins[2];
            parent.bottomMargin = margins[3];
        }       
    }
    
    /**
     * Section title row: a single TextView, vertically centred, whose background drawable is kept
     * so its corner radii can be changed after it is set.
     */
    private class SectionHeaderLayout extends LinearLayout {
        /**
         * Null when the header skin's drawable is not a CustomBorderDrawable; the corner setters
         * then do nothing.
         */
        public CustomBorderDrawable headerBackground;
        public TextView titleView;
        
        public boolean roundedEnabled = false;

        public SectionHeaderLayout(Context context) {
            super(context);
            titleView = new TextView(context);
            this.addView(titleView);
            this.setGravity(Gravity.CENTER_VERTICAL);               
        }

        public void setTitleText(String title) {
            titleView.setText(title);
        }

        public void setRoundedEnabled(boolean enabled) {
            this.roundedEnabled = enabled;            
            setAllCorners();
        }

        /**
         * Rounds all corners with the list's section header radius, but only when rounding is
         * enabled and the header skin has no curve radius of its own, because a skin radius takes
         * precedence.
         */
        public void setAllCorners() {
            if(headerBackground == null) {
                return;
            }
            
            int sectionHeaderRadius = 0;
            
            if(KonySegmentUI.getSectionHeaderSkin(KonySegmentUI.this) != null) {
                sectionHeaderRadius = KonySegmentUI.getSectionHeaderSkin(KonySegmentUI.this).getCurvedRadius();
            }
            
            if (roundedEnabled && sectionHeaderRadius == 0) {
                headerBackground.setCornerRadius(KonySegmentUI.getSectionHeaderRadius(KonySegmentUI.this));
            }                
        }
        
        /**
         * Same rule as setAllCorners, but only the first four of the eight radii get the header
         * radius; updateRowBackgrounds calls it when rows follow the header, so the header's
         * rounding meets the rows.
         */
        public void setTopCorners() {
            if(headerBackground == null) {
                return;
            }
            
            int sectionHeaderRadius = 0;
            
            if(KonySegmentUI.getSectionHeaderSkin(KonySegmentUI.this) != null) {
                sectionHeaderRadius = KonySegmentUI.getSectionHeaderSkin(KonySegmentUI.this).getCurvedRadius();
            }
            
            if (roundedEnabled && sectionHeaderRadius == 0) {
                headerBackground.setCornerRadii(new float[]{KonySegmentUI.getSectionHeaderRadius(KonySegmentUI.this), KonySegmentUI.getSectionHeaderRadius(KonySegmentUI.this), KonySegmentUI.getSectionHeaderRadius(KonySegmentUI.this), KonySegmentUI.getSectionHeaderRadius(KonySegmentUI.this), 0, 0, 0, 0}); 
            }             
        }

        /**
         * Skins the title text and stores the header background. With no skin, default styling is
         * used: 14-point bold sans serif white text over a CustomBorderDrawable built from blue
         * and white with stops 0 and 1.
         */
        public void applyHeaderSkin(KonySkin skin) {
            Drawable drawable = null;
            if(skin != null) {
                if(titleView != null) {
                    // Clears the title's own background first so that only the header drawable
                    // shows behind the text.
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                    skin.applySkin(titleView);
                }

                drawable = skin.generateCustomDrawable(true);
                if(drawable instanceof CustomBorderDrawable) {
                    headerBackground = (CustomBorderDrawable) drawable;
                } else {
                    headerBackground = null;
                }
            } else {
                final float DEFAULT_TEXT_SIZE = 14;               
                if(titleView != null) {
                    titleView.setTextSize(DEFAULT_TEXT_SIZE);
                    titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    titleView.setTextColor(Color.WHITE);
    
                    final int[] DEFAULT_COLORS = {Color.BLUE, Color.WHITE};
                    final float[] DEFAULT_GRADIENT_PATTERN = {0, 1.0f};
                    headerBackground = new CustomBorderDrawable(180, DEFAULT_COLORS, DEFAULT_GRADIENT_PATTERN);
                }
            }
            
            // Rounds the new drawable before it becomes the background, so that it shows the
            // current rounding setting.
            setAllCorners();
            this.setBackgroundDrawable(headerBackground);
        }   
    }
    
    /**
     * Selects the row first so the check image and selection state change, then passes the handler
     * the row's index across all sections and whether the row ended up checked, which is false
     * only when MODE_MULTIPLE unchecks it.
     */
    private class RowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            boolean value = KonySegmentUI.trySelectRow(KonySegmentUI.this, v);
            
            if (clickHandler != null) {
                clickHandler.onClick(KonySegmentUI.rowIndexOf(KonySegmentUI.this, v), value);
            }
        }
        
    }
    
    /**
     * Every state radius starts at DEFAULT_RADIUS, and the skin setters then adjust them. The view
     * is vertical so that sections stack in order.
     */
    public KonySegmentUI(Context context) {
    	super(context);
        this.context = context;
    	
        this.rowClickListener = new RowClickListener();
    
        // TableLayout.LayoutParams is a LinearLayout.LayoutParams subclass, so the margin fields
        // that setMargins and applyLayout write are available.
        this.layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	this.layoutApplied = false;
    	
    	// Set default rounded corners
    	offFocusRadius = DEFAULT_RADIUS;
    	onFocusRadius = DEFAULT_RADIUS;
    	pressedRadius = DEFAULT_RADIUS;
    	alternateRadius = DEFAULT_RADIUS;
    	sectionHeaderRadius = DEFAULT_RADIUS;

        super.setOrientation(android.widget.LinearLayout.VERTICAL);
        
        sections = new ArrayList<KonySegmentUI.SectionLayout>();
    }
    
    /**
     * Off-focus background for style 3. The radius check uses the row's own skin if given, else
     * the list-wide off-focus skin, so that a skin with its own curve radius keeps it and only
     * uncurved skins get offFocusRadius on every corner.
     */
    private Drawable createOffFocusRoundedDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinBackgroundDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(offFocusSkin != null) {
            radius = offFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {             
               ((CustomBorderDrawable) normalSkinDrawable).setCornerRadius(offFocusRadius);         
        }

        return normalSkinDrawable;
    }

    /**
     * Style 1 off-focus background: when the effective skin has no curve radius, the first four
     * corner values get offFocusRadius and the last four get 0.
     */
    private Drawable createOffFocusTopDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinBackgroundDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(offFocusSkin != null) {
            radius = offFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            CustomBorderDrawable borderDrawable = ((CustomBorderDrawable) normalSkinDrawable);
            borderDrawable.setCornerRadii(new float[]{offFocusRadius, offFocusRadius, offFocusRadius, offFocusRadius, 0, 0, 0, 0});
        }

        return normalSkinDrawable;
    } 

    /**
     * Style 2 off-focus background: when the effective skin has no curve radius, the last four
     * corner values get offFocusRadius and the first four get 0.
     */
    private Drawable createOffFocusBottomDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinBackgroundDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(offFocusSkin != null) {
            radius = offFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            CustomBorderDrawable borderDrawable = ((CustomBorderDrawable) normalSkinDrawable);
            borderDrawable.setCornerRadii(new float[]{0, 0, 0, 0, offFocusRadius, offFocusRadius, offFocusRadius, offFocusRadius});
        }

        return normalSkinDrawable;
    }
    
    /**
     * A row's own skin takes priority over alternateSkin; null when neither is set. Both paths use
     * generateCustomDrawable with the ALTERNATE_SKIN flag.
     */
    private Drawable getSkinOrAlternateDrawable(KonySkin newSkin) {
        Drawable alternateDrawable = null;
        
        if (newSkin != null) {
            alternateDrawable = newSkin.generateCustomDrawable(ALTERNATE_SKIN);
        } else if (alternateSkin != null) {
            alternateDrawable = alternateSkin.generateCustomDrawable(ALTERNATE_SKIN);
        } 
        
        return alternateDrawable;
    }
    
    /**
     * A row's own skin is turned into a drawable by generateCustomDrawable(ALTERNATE_SKIN);
     * without one, the list-wide off-focus skin's generateBackgroundDrawable is used. Null when
     * neither skin exists.
     */
    private Drawable getSkinBackgroundDrawable(KonySkin newSkin) {
        Drawable alternateDrawable = null;
        
        if (newSkin != null) {
        	alternateDrawable = newSkin.generateCustomDrawable(ALTERNATE_SKIN);
        } else if (offFocusSkin != null) {
        	alternateDrawable = offFocusSkin.generateBackgroundDrawable();
        } 
        
        return alternateDrawable;
    }
    
    /**
     * Alternate-row counterparts of the off-focus builders, covering corner styles 3, 2 and 1;
     * they use alternateRadius, and the curve-radius check falls back to alternateSkin.
     */
    private Drawable createAlternateRoundedDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinOrAlternateDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(alternateSkin != null) {
            radius = alternateSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {             
                ((CustomBorderDrawable) normalSkinDrawable).setCornerRadius(alternateRadius);          
        }

        return normalSkinDrawable;
    }

    private Drawable createAlternateBottomDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinOrAlternateDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(alternateSkin != null) {
            radius = alternateSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            ((CustomBorderDrawable) normalSkinDrawable).setCornerRadii(new float[]{0, 0, 0, 0, alternateRadius, alternateRadius, alternateRadius, alternateRadius});
        }

        return normalSkinDrawable;
    }

    private Drawable createAlternateTopDrawable(KonySkin newSkin) {
        Drawable normalSkinDrawable = getSkinOrAlternateDrawable(newSkin);
        int radius = 0;
        
        if(newSkin != null) {
            radius = newSkin.getCurvedRadius();
        } else if(alternateSkin != null) {
            radius = alternateSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            CustomBorderDrawable borderDrawable = ((CustomBorderDrawable) normalSkinDrawable);
            borderDrawable.setCornerRadii(new float[]{alternateRadius, alternateRadius, alternateRadius, alternateRadius, 0, 0, 0, 0});
        }

        return normalSkinDrawable;
    }

    // Focused row background; plain grey when no focus skin is set
    private Drawable getDefaultBorderDrawable() {
        return onFocusSkin != null ? onFocusSkin.generateCustomDrawable(true) : new CustomBorderDrawable(Color.GRAY);
    }
    
    /**
     * Focused-state drawable for style 3: onFocusSkin's drawable, or plain grey without a skin,
     * with every corner set to onFocusRadius unless that skin has its own curve radius.
     */
    private Drawable createOnFocusRoundedDrawable() {
        final float onFocusRadius = KonySegmentUI.this.onFocusRadius;        
        Drawable normalSkinDrawable = getDefaultBorderDrawable();

        int radius = 0;
        
        if(onFocusSkin != null) {
            radius = onFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
                ((CustomBorderDrawable) normalSkinDrawable).setCornerRadius(onFocusRadius);
        }

        return normalSkinDrawable;
    }
    
    private Drawable createOnFocusBottomDrawable() {
        Drawable normalSkinDrawable = getDefaultBorderDrawable();

        int radius = 0;
        
        if(onFocusSkin != null) {
            radius = onFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            ((CustomBorderDrawable) normalSkinDrawable).setCornerRadii(new float[]{0, 0, 0, 0, onFocusRadius, onFocusRadius, onFocusRadius, onFocusRadius});
        }

        return normalSkinDrawable;
    }

    private Drawable createOnFocusTopDrawable() {
        Drawable normalSkinDrawable = getDefaultBorderDrawable();

        int radius = 0;
        
        if(onFocusSkin != null) {
            radius = onFocusSkin.getCurvedRadius();
        } 
        
        if (radius == 0 && normalSkinDrawable instanceof CustomBorderDrawable) {    
            CustomBorderDrawable borderDrawable = ((CustomBorderDrawable) normalSkinDrawable);
            borderDrawable.setCornerRadii(new float[]{onFocusRadius, onFocusRadius, onFocusRadius, onFocusRadius, 0, 0, 0, 0});
        }

        return normalSkinDrawable;
    }
                
    /**
     * StateListDrawable matches the first added state set that fits the view's state, so the
     * focused, selected and pressed entries must come before the ENABLED_STATE_SET fallback. A row
     * that is not clickable gets only the fallback, so it never shows a press or focus highlight.
     */
    private Drawable buildNormalRowDrawable(int cornerStyle, KonySkin localSkin, boolean rowClickable) {
        StateListDrawable rowDrawable = new StateListDrawable();               
        
        if(rowClickable) {
            rowDrawable.addState(FOCUSED_STATE_SET, getCornerStyleDrawable(cornerStyle));
            rowDrawable.addState(SELECTED_STATE_SET, getCornerStyleDrawable(cornerStyle));
            
            // Without a pressed skin, the pressed state reuses the focused drawable.
            Drawable drawable = pressedSkin != null ? createPressedDrawable(cornerStyle) : getCornerStyleDrawable(cornerStyle);
            rowDrawable.addState(PRESSED_ENABLED_STATE_SET, drawable);   
        }

        rowDrawable.addState(ENABLED_STATE_SET, getOffFocusStyledDrawable(cornerStyle, localSkin));
        
        return rowDrawable;
    }
    
    /**
     * Same state order as buildNormalRowDrawable; only the enabled fallback differs, using the
     * alternate skin when one is set list-wide and the off-focus look otherwise.
     */
    private Drawable buildAlternateRowDrawable(int cornerStyle, KonySkin localSkin, boolean rowClickable) {
        StateListDrawable rowDrawable = new StateListDrawable();               
        if(rowClickable) {
            rowDrawable.addState(FOCUSED_STATE_SET, getCornerStyleDrawable(cornerStyle));
            rowDrawable.addState(SELECTED_STATE_SET, getCornerStyleDrawable(cornerStyle));
            
            Drawable drawable = pressedSkin != null ? createPressedDrawable(cornerStyle) : getCornerStyleDrawable(cornerStyle);
            rowDrawable.addState(PRESSED_ENABLED_STATE_SET, drawable);   
        }
        
        // Only the list-wide alternateSkin decides this; a row's own skin alone still takes the
        // off-focus path.
        if(alternateSkin != null) {
            rowDrawable.addState(ENABLED_STATE_SET, getAlternateStyledDrawable(cornerStyle, localSkin));
        } else {
            rowDrawable.addState(ENABLED_STATE_SET, getOffFocusStyledDrawable(cornerStyle, localSkin));
        }

        return rowDrawable;
    }

    /**
     * Returns null when neither the row skin nor the off-focus skin exists, and also for an
     * unknown corner style.
     */
    private Drawable getOffFocusStyledDrawable(int cornerStyle, KonySkin localSkin) {
        Drawable rowDrawable = null;

        if (offFocusSkin == null && localSkin == null) {
            return rowDrawable;
        }

        switch (cornerStyle) {
            case 0:
                rowDrawable = getSkinBackgroundDrawable(localSkin);
                break;
            case 1:
                rowDrawable = createOffFocusTopDrawable(localSkin);
                break;
            case 2:
                rowDrawable = createOffFocusBottomDrawable(localSkin);
                break;
            case 3:
                rowDrawable = createOffFocusRoundedDrawable(localSkin);
                break;
            default:
                break;
        }
        
        return rowDrawable;
    }
    
    /**
     * Mirror of getOffFocusStyledDrawable for alternate rows; a corner style outside 0 to 3 falls
     * through the switch and returns null.
     */
    private Drawable getAlternateStyledDrawable(int cornerStyle, KonySkin localSkin) {
        Drawable rowDrawable = null;
        
        if(this.alternateSkin == null && localSkin == null) {
            return rowDrawable;
        }
        
        switch(cornerStyle) {
            case 0:
                 rowDrawable = getSkinOrAlternateDrawable(localSkin);
                 break;
            case 1:
                 rowDrawable = createAlternateTopDrawable(localSkin);
                 break;
            case 2:
                 rowDrawable = createAlternateBottomDrawable(localSkin);
                 
                 break;
            case 3:
                 rowDrawable = createAlternateRoundedDrawable(localSkin);
                 break;
        } 
        
        return rowDrawable;     
    }
    
    /**
     * Focus and selection highlight by corner style; it never returns null for styles 0 to 3
     * because getDefaultBorderDrawable falls back to grey.
     */
    private Drawable getCornerStyleDrawable(int cornerStyle) {
        Drawable rowDrawable = null;
        
        switch(cornerStyle) {
            case 0:
                 rowDrawable = getDefaultBorderDrawable();
                 break;
            case 1:
                 rowDrawable = createOnFocusTopDrawable();
                 break;
            case 2:
                 rowDrawable = createOnFocusBottomDrawable();
                 break;
            case 3:
                 rowDrawable = createOnFocusRoundedDrawable();
                 break;
        } 
        
        return rowDrawable;     
    }
    
    /**
     * Style 0 gives the pressed skin's drawable with no radius change; the other styles get
     * pressedRadius on the matching corners.
     */
    private Drawable createPressedDrawable(int cornerStyle) {
        
        if(pressedSkin == null) {
            return null;
        }
        
        Drawable drawable = null;
        switch(cornerStyle) {
        case 0:
             drawable = pressedSkin.generateCustomDrawable(true);
             break;
        case 1:
             drawable = createPressedTopDrawable();
             break;
        case 2:
             drawable = createPressedBottomDrawable();
             break;
        case 3:
             drawable = createPressedRoundedDrawable();
             break;
        }
        return drawable;
    }
    
    private Drawable createPressedRoundedDrawable() {
        if(pressedSkin == null) {
            return null;
        }
        
        Drawable drawable = pressedSkin.generateCustomDrawable(true);
        
        // A pressed skin that has its own curve radius keeps it; only uncurved skins get
        // pressedRadius.
        float radius = pressedSkin.getCurvedRadius();
        if (radius == 0 && drawable instanceof CustomBorderDrawable) {
        	((CustomBorderDrawable) drawable).setCornerRadius(pressedRadius);	
        }
        
        return drawable;
    }
        
    private Drawable createPressedBottomDrawable() {
        if(pressedSkin == null) {
            return null;
        }
        
        Drawable drawable = pressedSkin.generateCustomDrawable(true);
        
        float radius = pressedSkin.getCurvedRadius();
        if (radius == 0 && drawable instanceof CustomBorderDrawable) {
        	((CustomBorderDrawable) drawable).setCornerRadii(new float[]{0, 0, 0, 0, pressedRadius, pressedRadius, pressedRadius, pressedRadius});	
        }
        
        return drawable;
    }

    private Drawable createPressedTopDrawable() {
        if(pressedSkin == null) {
            return null;
        }
        
        Drawable drawable = pressedSkin.generateCustomDrawable(true);
        
        float radius = pressedSkin.getCurvedRadius();
        if (radius == 0 && drawable instanceof CustomBorderDrawable) {
        	((CustomBorderDrawable) drawable).setCornerRadii(new float[]{pressedRadius, pressedRadius, pressedRadius, pressedRadius, 0, 0, 0, 0});	
        }
        
        return drawable;
    }

    
    public static float getDefaultRadius() {
        return DEFAULT_RADIUS;
    }

    /**
     * Static accessors take the instance explicitly; the inner classes reach the outer list's
     * state through them.
     */
    public static boolean isGroupEnabled(KonySegmentUI segUI) {
        return segUI.groupEnabled;
    }

    public static int rowIndexOf(KonySegmentUI segUI, View view) {
        return segUI.getRowIndex(view);
    }

    public static float getSectionHeaderRadius(KonySegmentUI segUI) {
        return segUI.sectionHeaderRadius;
    }   
    
    public static boolean trySelectRow(KonySegmentUI segUI, View rowView) {
        return segUI.selectRow(rowView);
    }
    
    public static KonySkin getSectionHeaderSkin(KonySegmentUI segUI) {
        return segUI.sectionHeaderSkin;
    }

    // Index of the row across all sections, or -1 if it is not a row of this segment
    private int getRowIndex(View view) {
        // Example: with sections of 3 and 2 rows, the second row of the second section gives
        // offset 3 plus index 1, which is 4.
        int offset = 0;
        for(SectionLayout section : sections) {
            int indexInSection = section.rows.indexOf(view);
            if(indexInSection != -1) {
                return offset + indexInSection;
            }
            offset += section.rows.size();
        }
        return -1;
    }
    
    /**
     * On the first call it builds a right-aligned bar with Prev and Next buttons and appends it
     * after the sections present now; later calls only change the buttons' visibility. GONE hides
     * a button without leaving a gap.
     */
    @Override
    public void showPageNavTag(boolean leftArrow, boolean rightArrow) {
        if (pageNavLayout == null) {
            pageNavLayout = new LinearLayout(context);
            pageNavLayout.setGravity(Gravity.RIGHT);
            
            if(prevButton == null) {
                prevButton = new Button(context);
                prevButton.setText("Prev");
                prevButton.setOnClickListener(navClickListener);
                
                pageNavLayout.addView(prevButton);
                prevButton.setVisibility(leftArrow ? View.VISIBLE : View.GONE);
            }
            
            if(nextButton == null) {
                nextButton = new Button(context);
                nextButton.setText("Next");
                nextButton.setOnClickListener(navClickListener);
                
                pageNavLayout.addView(nextButton);
                nextButton.setVisibility(rightArrow ? View.VISIBLE : View.GONE);
            }
            this.addView(pageNavLayout);
            return;
        }
    
        prevButton.setVisibility(leftArrow ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(rightArrow ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing until showPageNavTag has created the button.
     */
    @Override
    public void showPrevTag(boolean show) {
        if(prevButton != null) {
            prevButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showNextTag(boolean show) {
       if(nextButton != null) {
           nextButton.setVisibility(show ? View.VISIBLE : View.GONE);
       } 
    }
    
    
    /**
     * Any view other than prevButton counts as Next; clicks are dropped while no data fetch
     * handler is set.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(dataFetchHandler == null) {
                return;
            }
            
            if(v == prevButton) {
                dataFetchHandler.onDataFetchEvent(true);
            } else {
                dataFetchHandler.onDataFetchEvent(false);
            }
        }
    };
    
   
    /**
     * The array needs four values in left, top, right, bottom order. Padding is read when a row or
     * header is added, so changes affect only rows and headers added later.
     */
    @Override
    public void setPadding(int[] newPadding) {
    	// Increases the existing padding on the Segment UI using the new values passed in
        for (int i=0; i<4; i++) {
            padding[i] += newPadding[i];
        }
    }

    @Override
    public void setCheckedImage(String image) {
        checkedImage = image;
    }

    @Override
    public void setUncheckedImage(String image) {
        uncheckedImage = image;
    }

	/**
	 * Read when rows are clicked or focused, so changing it does not alter the row that is already
	 * selected.
	 */
	@Override
    public void retainSelectionState(boolean retain) {
		retainSelection = retain;
	}

    @Override
	public void setDataFetchHandler(DataFetchHandler dataFetchHandler) {
		this.dataFetchHandler = dataFetchHandler;
	}
    
    @Override
	public View getFocusedItem() {
        return KonySegmentUI.this.selectedRow;
    }
	
	/**
	 * Also -1 when the stored row no longer belongs to any section, because getRowIndex finds no
	 * match.
	 */
	@Override
	public int getFocusedItemIndex() {
	    if (KonySegmentUI.this.selectedRow == null) {
	    	return -1;
	    }
	    
        return rowIndexOf(this, selectedRow);
	}

	/**
	 * Items added here show on the context menu of every row, because each row uses this view as
	 * its context menu listener.
	 */
	public void addMenuItem(KonyMenuItem item) {
		menuItems.add(item);
	}

	@Override
	public void adjustSkinMetaInfo() {
		
	}

	/**
	 * Inserts a row at row position rPosition of an existing section, keeping separators only
	 * between rows. sPosition must index an existing section, and rPosition may be at most the
	 * section's row count, or ArrayList throws IndexOutOfBoundsException. Rows whose views are all
	 * hidden are skipped entirely and never get an index.
	 */
	@Override
	public void addWidget(View rowView, int rPosition, int sPosition, CheckableImage tag) {       
        
        KonyBoxLayout frameView = (KonyBoxLayout) rowView;
        if(!hasVisibleChild(frameView)) {
            return;
        }
        
        applyRowStyle(rowView, tag);
        
        // getInsertPosition turns the row position into a child position past the header and any
        // separators. Example: header and separators with two rows gives children header, row,
        // separator, row, so 4 children; rPosition 2 maps to 5, which is past the end, so the
        // append path adds a separator at 4 and the row at 5.
        SectionLayout section = sections.get(sPosition);
        int insertIndex = getInsertPosition(rPosition, section);
        // Appending after the last row puts the separator before the new row instead.
        boolean append = insertIndex > section.getChildCount();
        if(append) {
            this.addSeparatorAt(section, section.getChildCount());
            insertIndex = section.getChildCount();
        }
        
        section.addView(rowView, insertIndex);
        
        // Otherwise the separator goes just after the new row; addSeparatorAt skips it while the
        // section has no rows yet, and the row is added to the list only after this call.
        if(!append) {
            this.addSeparatorAt(section, insertIndex + 1);
        }
        
        // The list is updated after the views so that addSeparatorAt saw the earlier row count.
        section.rows.add(rPosition, frameView);
        

        // Only grouped lists or lists with an alternate skin depend on row position for their
        // backgrounds, so only they need every row rebuilt after an insert.
        if(groupEnabled || this.alternateSkin != null) {
            updateRowBackgrounds(section);
        }
	}
	
	
	/**
	 * Rebuilds the background of every row in a section from its position and count, plus the
	 * header's corners. A row's CheckableImage tag can supply its own normal skin and mark it not
	 * clickable, which drops its highlight states.
	 */
	private void updateRowBackgrounds(SectionLayout section) {
        int rowCount = section.rows.size();
        
        // An empty section leaves only the header, so in group mode it gets rounded on all corners
        // to stand alone.
        if(rowCount == 0) {
            if(section.header != null) {
                Drawable drawable = section.header.getBackground();
                if(drawable instanceof CustomBorderDrawable && this.groupEnabled) {
                    ((CustomBorderDrawable) drawable).setCornerRadius(this.sectionHeaderRadius);
                }
            }
            return;
        }

	    for(int index = 0; index < rowCount; index++) {
	        Drawable rowDrawable = null;
	        
	        KonyBoxLayout kbl = section.rows.get(index);
	        CheckableImage tag = null;
	        
	        // Style 3 (all corners) stays only for a lone row in a grouped section without a
	        // header.
	        int cornerStyle = 3;
	        boolean rowClickable = true;
	        KonySkin kbSkin = null;
	        
	        if(kbl.getTag() instanceof CheckableImage) {
	            tag = (CheckableImage)kbl.getTag();
	            kbSkin = tag.normalskin;
	            rowClickable = tag.isClickable;
	        }
	        
	        // Example for a grouped section without a header and 3 rows: row 0 gets style 1
	        // normal, row 1 plain alternate, and row 2, the last with an even index, style 2
	        // normal. With a header and one row, the header takes the top corners and the row gets
	        // style 2.
	        if(groupEnabled) {
	            if(index == 0) {
	                if(section.header == null) {
	                    if(rowCount > 1) {
	                        cornerStyle = 1;
	                    }
	                    rowDrawable = buildNormalRowDrawable(cornerStyle, kbSkin, rowClickable);
	                } else {
	                    // The header above the first row takes the top rounding, so the first row
	                    // itself stays square when more rows follow.
	                    section.header.setTopCorners();
	                    
	                    if(rowCount > 1) {
	                        cornerStyle = 0;
	                        rowDrawable = buildNormalRowDrawable(cornerStyle, kbSkin, rowClickable);
	                    } else { // if this is the only row
	                        cornerStyle = 2;
	                        rowDrawable = buildNormalRowDrawable(cornerStyle, kbSkin, rowClickable);
	                    }

	                }
	            } else if(index != rowCount - 1) { // if not the last row	                
	                // Even indices use the normal skin and odd ones the alternate skin, so the
	                // stripes alternate the same way in grouped and plain lists.
	                if(index%2 == 0) {
	                    rowDrawable = buildNormalRowDrawable(0, kbSkin, rowClickable);
	                } else {
	                    rowDrawable = buildAlternateRowDrawable(0, kbSkin, rowClickable);
	                }
	            } else {	                
	                if(index%2 != 0) {
	                    cornerStyle = 2;
	                    rowDrawable = buildAlternateRowDrawable(cornerStyle, kbSkin, rowClickable);
	                } else {
	                    rowDrawable = buildNormalRowDrawable(2, kbSkin, rowClickable);
	                }
	            }
	        } else {
	            // Outside group mode no corners are rounded; rows only alternate skins.
	            cornerStyle = 0;
	            if(index % 2 != 0) {
	                rowDrawable = buildAlternateRowDrawable(cornerStyle, kbSkin, rowClickable);
	            } else {
	                rowDrawable = buildNormalRowDrawable(cornerStyle, kbSkin, rowClickable);
	            }
	        }	        
	        
	        kbl.setBackgroundDrawable(rowDrawable);
	    }
	}
	
	
	/**
	 * Child position of a row: 1 for the header if present, then 1 per earlier row, or 2 when
	 * separators are on because each earlier row is followed by a separator. A row number at or
	 * past the row count gives the position just after the last row. Example: header, separators,
	 * row 2 gives 1 + 2 + 2 = 5.
	 */
	private int getInsertPosition(int row, SectionLayout section) {
	    int result = section.header != null ? 1 : 0;
	    
	    int pos = 0;
	    
	    for(View v : section.rows) {
	        if(pos == row) {
	            break;
	        }
	        pos++;
	        result += separatorEnabled ? 2 : 1;
	    }
	    
	    return result;
	}

    /**
     * Creates the section if needed and appends its header as the section's last child.
     * getInsertPosition and updateRowBackgrounds expect the header to be the first child, so the
     * title must be added before the section's rows.
     */
    @Override
    public void addSectionTitle(String title, int section) {
        SectionLayout sectionLayout = null;
        SectionHeaderLayout header = new SectionHeaderLayout(context);
        header.setTitleText(title);
        
        if(section < sections.size()) {
            sectionLayout = sections.get(section);
        }
        
        if(sectionLayout == null) {
            sectionLayout = addSectionLayout(section);
        }
        
        sectionLayout.header = header;
        sectionLayout.addView(header);
        // Header side padding follows the list's left and right row padding plus 2 pixels, with 3
        // pixels top and bottom.
        header.setPadding(padding[0] + 2, 3, padding[2] + 2, 3);    
    }

    /**
     * Appends a row to the end of a section, creating the section when the number is at or beyond
     * the current count. A new section number must not be more than one past the last, because
     * ArrayList.add and addView both insert at that index.
     */
    @Override
    public void addWidget(View rowView, int section, CheckableImage tag) {
        SectionLayout sectionLayout = null;
        if(section < sections.size()) {
            sectionLayout = sections.get(section);
        }
        
        if(sectionLayout == null) {
            sectionLayout = addSectionLayout(section);
        }
                       
        KonyBoxLayout rowFrame = (KonyBoxLayout) rowView;
        
        // Rows without a visible child are dropped before any separator is added, so they leave no
        // stray line.
        if(!hasVisibleChild(rowFrame)) {
            return;
        }

        // Added before the row joins the list: for the first row there is nothing to separate, so
        // the line only ever sits between two rows.
        appendSeparator(sectionLayout);
        
        applyRowStyle(rowView, tag);
        
        sectionLayout.rows.add(rowFrame);
        
        sectionLayout.addView(rowView);
    }

    
    /**
     * Inserts a full-width KonyLine with the stored color and thickness at the given child
     * position; it does nothing when separators are off or the section has no rows yet.
     */
    private void addSeparatorAt(SectionLayout sectionView, int index) {
        if (!this.separatorEnabled || sectionView.rows.size() <= 0) {
            return;
        }
        
        final int orientation = 1;
        
        KonyLine line = new KonyLine(context);
        line.setOrientation(orientation);
        line.setColor(this.separatorColor);
        line.setThickness(this.separatorThickness);
        line.setHExpand(true);
        line.applyLayout();
        
        android.view.View lineView  = line.getViewObject();
        sectionView.addView(lineView, index);
    }
    
    /**
     * Depth-first check: a direct child counts only when it is VISIBLE and, if it is a
     * KonyBoxLayout, it has a visible descendant itself. A box with no children, or only hidden
     * ones, returns false.
     */
    private boolean hasVisibleChild(KonyBoxLayout frameView) { 
        int children = frameView.getChildCount();        
        boolean visible = false;
        
        for(int index = 0; index < children; index++) {
            final View child = frameView.getChildAt(index);
            final int visibility = child.getVisibility();
            
            visible = (visibility == View.VISIBLE);
            if(child instanceof KonyBoxLayout && visible) {
                visible = hasVisibleChild((KonyBoxLayout) child);
            }
            
            if(visible) {
                return visible;
            }
        }
        
        return visible;
    }
    
    /**
     * Same line as addSeparatorAt, but appended after the section's last child.
     */
    private void appendSeparator(SectionLayout sectionLayout) {
        if (!this.separatorEnabled || sectionLayout.rows.size() <= 0) {
            return;
        }
        
        final int orientation = 1;
        
        KonyLine line = new KonyLine(context);
        line.setOrientation(orientation);
        line.setColor(this.separatorColor);
        line.setThickness(this.separatorThickness);
        line.setHExpand(true);
        line.applyLayout();
        
        android.view.View lineView  = line.getViewObject();
        sectionLayout.addView(lineView);
    }
    
    
    /**
     * Applies the list padding, full-width wrap-content layout, focusability and context menu
     * listener to each row. A null tag or a clickable tag gets the shared row click listener; a
     * tag marked not clickable leaves the row with no click listener.
     */
    private void applyRowStyle(View rowView, CheckableImage tag) {
        rowView.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);            
        rowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowView.setFocusable(true);
        
        if(tag == null || tag.isClickable) {
            rowView.setOnClickListener(rowClickListener);
        }
        
        rowView.setOnCreateContextMenuListener(this);
        
        // The tag is what updateRowBackgrounds and toggleRowChecked read later for the row's skin,
        // clickability and check image.
        if(tag != null) {
            rowView.setTag(tag);
        }
        
    }
    
    /**
     * The section number is used as both the list index and the child index, so that sections and
     * child views stay in the same order.
     */
    private SectionLayout addSectionLayout(int section) {              
        final SectionLayout sectionLayout = new SectionLayout(this.context);
        sectionLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        
        sections.add(section, sectionLayout);
        super.addView(sectionLayout, section);
        
        return sectionLayout;
    }
	
	/**
	 * Applies margins and section skins once. enableGroup, the margins and the skins must be set
	 * before this call, because later calls return early and only applySkin reskins sections
	 * again.
	 */
	@Override
	public void applyLayout() {
	    if(layoutApplied) {
	        return;
	    }
	    
        // Grouped lists get 10 pixels on each side unless setMargins supplied explicit margins.
        if(!this.hasCustomMargins && groupEnabled) {              
            this.layoutParams.leftMargin = 10;
            this.layoutParams.rightMargin = 10;
        }
                
        this.setLayoutParams(layoutParams);
        
        applySectionSkins();
        
		layoutApplied = true;
	}
	
	/**
	 * Order matters: spacing first turns on header rounding, then the header skin's drawable is
	 * built and rounded, and updateRowBackgrounds finally sets the header's top corners when rows
	 * follow.
	 */
	public void applySectionSkin(SectionLayout section) {
	    if(this.groupEnabled) { 
            section.setSpacing(true);
        }
       
        // The section's own background is drawn from the off-focus skin's border behind its rows.
        section.applyLayoutSkin(offFocusSkin);
        
        if(section.header != null) {
            section.header.applyHeaderSkin(sectionHeaderSkin);
        }
        
        updateRowBackgrounds(section);
	}
	
	public void applySectionSkins() {
	    for(SectionLayout section : sections) {
	        applySectionSkin(section);
	    }
	}

	/**
	 * The defaultSkin flag is not read; the skins already stored are applied again to every
	 * section.
	 */
	@Override
	public void applySkin(boolean defaultSkin) {
	    applySectionSkins();
	}

	/**
	 * Frees the row tags' resources and clears backgrounds while the sections still exist, then
	 * drops all selection state and views; removeAllWidgets must come last because it clears the
	 * sections list.
	 */
	@Override
	public void cleanup() {
        selectedCheckImage = null;
        cleanupRowTags();
        
        for(SectionLayout section : sections) {
            section.setBackgroundDrawable(null);
            
            if(section.header != null) {
                section.header.setBackgroundDrawable(null);
            }
        }
        
        if(selectedRows != null) {
            selectedRows.clear();
        }
        selectedRows = null;
        selectedCheckImage = null;
        selectedRow = null;
        removeAllWidgets();
    }

    /**
     * Walks this view's direct children and, for each one carrying a tag, cleans up the
     * CheckableImage tag of that child's first child. The children are cast to LinearLayout, so
     * every direct child must be one.
     */
    private void cleanupRowTags() {
        int rowCount = super.getChildCount();
        
        for(int index = 0; index < rowCount; index++) {
            LinearLayout innerLayout = (LinearLayout) super.getChildAt(index);
            if(innerLayout.getTag() == null) {
                continue;
            }
            
            Object tagObject = innerLayout.getChildAt(0).getTag();
                   
            if( tagObject instanceof CheckableImage) {
                CheckableImage tag = (CheckableImage) tagObject;
                tag.cleanup();
            }
        }
    }

    public void clearContextMenuItems() {
        menuItems.clear();
    }

    /**
     * Takes effect on the next applyLayout and on later row background rebuilds.
     */
    @Override
    public void enableGroup(boolean groupEnabled) {
        this.groupEnabled = groupEnabled;
    }
    
	@Override
	public String getKonyWidgetType() {
		return "KonySegmentUI";
	}

	public Vector<KonyMenuItem> getMenuItems() {
		return menuItems;
	}
	
	/**
	 * 
	 * @return index of selected Rows in the Segment UI
	 */
	@Override
	public int[] getSelectedRowIndices() {	    
		// Single mode reports the stored row's index, or null when none is chosen. Multiple mode
		// reports indices in the order the rows were checked, not sorted, and a row no longer in
		// any section gives -1. Any other mode returns null.
		if(selectionMode == MODE_SINGLE) {
	        int kpIndex = getFocusedItemIndex();
	        
	        if(kpIndex == -1) {
	            return null;
	        }
	        
	        return new int[] { kpIndex };
	    } else if(selectionMode == MODE_MULTIPLE) {
            if(selectedRows == null) {
                return null; 
            }  
            
            int[] indices = new int[selectedRows.size()];
    		for (int i=0; i<indices.length; i++) {
			    indices[i] = rowIndexOf(this, selectedRows.get(i));
    		}
    		return indices;
    	} else {
            return null;
        } 
	}
	
	/**
	 * Returns the checked rows in checking order; it is null outside MODE_MULTIPLE and after
	 * cleanup, since only setMode(MODE_MULTIPLE) creates the list.
	 */
	@Override
	public View[] getSelectedRowItems() {
		if(selectedRows == null) {
		    return null; 
		} 
		
		View[] views = new View[selectedRows.size()];
		for (int i=0; i<views.length; i++) {
			views[i] = selectedRows.get(i);
		}
		
		return views;
	}

	@Override
	public android.view.View getViewObject() {
		return this;
	}

	/**
	 * Rotation reapplies the stored skins to every section, which rebuilds row backgrounds and
	 * corner radii.
	 */
	@Override
	public void handleOrientationChange() {		
		applySkin(false);
	}
	
	/**
	 * After a reattach, the remembered row gets focus back, but only when selection is retained.
	 */
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
            
        if(this.selectedRow != null && retainSelection) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, "Enter onAttachedToWindow");
            
            // Keep the selected row in focus only if the retainSelection 
            // property is set to true.
            focusSelectedRow();
        }
    }

    /**
     * The menu is rebuilt on each opening, so that changes to menuItems show up. The long-pressed
     * row becomes selectedRow only when there are items, so the handler later knows which row the
     * menu acted on.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		
		if (!menuItems.isEmpty()) {
		    for (KonyMenuItem kpMenuItem : menuItems) {
                android.view.MenuItem newMItem = menu.add(0, kpMenuItem.getId().hashCode(), 0, kpMenuItem.getTitle());
                Drawable iconDrawable = kpMenuItem.getIconDrawable();
                
                if(iconDrawable != null) {
                    newMItem.setIcon(iconDrawable);
                }
                
                newMItem.setOnMenuItemClickListener(this);
            }
            
            this.selectedRow = (KonyBoxLayout) v;
		}
	}

	/**
	 * Matches the clicked ID against the hashCode of each item's ID and passes only the first
	 * match to the listener. It returns false when there is no listener or no match, so that the
	 * event is not consumed.
	 */
	@Override
	public boolean onMenuItemClick(android.view.MenuItem item) {
	    final int itemID = item.getItemId();
        boolean didOneClick = false;
        
        if(menuItemListener != null) {
            for(KonyMenuItem menuItem : menuItems) {
                if(itemID == menuItem.getId().hashCode()) {
                    menuItemListener.onClickKonyMenuItem(menuItem);
                    didOneClick = true;
                    break;
                }
            }
        }
                
		return didOneClick;
	}

	/**
	 * Empties the view and every index into it. The page navigation references are cleared as
	 * well, so the next showPageNavTag call builds a new bar instead of toggling buttons that are
	 * no longer attached.
	 */
	@Override
	public void removeAllWidgets() {
        super.detachAllViewsFromParent();
        super.removeAllViews();
        
        sections.clear();
        
        if(selectedRows != null) {
            selectedRows.clear();
        }
        
        selectedCheckImage = null;
        selectedRow = null;
        pageNavLayout = null;
        prevButton = null;
        nextButton = null;
        
    }

	/**
	 * Removes a row and the separator next to it, then fixes the remaining rows' backgrounds.
	 * Example: children header, row 0, separator, row 1; removing row 1 removes index 3 and then
	 * the separator at 2, while removing row 0 removes index 1 and then the separator that has
	 * moved into index 1.
	 */
	@Override
	public void removeWidgetAt(int row, int section) {
	    SectionLayout sectionLayout = sections.get(section);
	    
	    int sum = getInsertPosition(row, sectionLayout);
	        
        // The view at the row's position is taken off the checked list before it leaves the
        // section.
        if(selectedRows != null) {
            selectedRows.remove(sectionLayout.getChildAt(sum));
        }

        // Taken before the removal so that it is known whether the row was the last child.
        int lastIndex = sectionLayout.getChildCount() - 1;
        
        sectionLayout.removeViewAt(sum);
		
		if(sum == lastIndex) { // check if this layout is the last layout
		    // rows still includes the removed row here, so more than one means a separator sits
		    // before it.
		    if(separatorEnabled && sectionLayout.rows.size() > 1) {
		        sectionLayout.removeViewAt(sum - 1);
		    }
		} else if( separatorEnabled) {// first or in-between layout
		    sectionLayout.removeViewAt(sum);
		}        
		
		// Removed from the list last, because the separator checks above relied on the old row
		// count.
		sectionLayout.rows.remove(row);	
		
		if(groupEnabled || this.alternateSkin != null) {
		    updateRowBackgrounds(sectionLayout);
		}
		
	    // Cleared whatever row was removed, since the stored row may no longer exist.
	    selectedRow = null;
	}

	/**
	 * Each call lowers alternateRadius by half the skin's border width: from 10 pixels, a border
	 * of 3 leaves 8.5.
	 */
	@Override
	public void setAlternateSkin(KonySkin alternateSkin) {
		this.alternateSkin = alternateSkin;
		
        int borderWidth = alternateSkin != null ? alternateSkin.getBorderWidth() : 0;
		
		alternateRadius -= borderWidth / 2.0f;
	}

	/**
	 * In touch mode, requestFocus only succeeds on a view that is focusable in touch mode, so this
	 * is switched on just long enough to take focus and then off again, so that touches do not
	 * keep focusing it.
	 */
	@Override
	public void setFocus() {
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }
	
	/**
	 * Focuses the row at a flat index across all sections. An index of -1 clears the retained
	 * selection, and other negative values are ignored. Example: with sections of 3 and 2 rows,
	 * index 4 becomes 1 in the second section. An index past the last row is only logged.
	 */
	@Override
	public void setFocusedIndex(int index) {
	    if(index == -1 && retainSelection && selectedRow != null) {
	        selectedRow.setSelected(false);
            selectedRow.clearFocus();
            selectedRow = null;
            return;
	    }
	    
	    if(index < 0) {
	        return;
	    }
	    
	    int rowIndex = index;
	    
	    for(SectionLayout section : sections) {
 	        int rowCount = section.rows.size();        	          
 	        if(rowIndex >= rowCount) {
 	            rowIndex -= rowCount;
 	            continue;
 	        }
 	        
 	        if(selectedRow != null) {
 	            selectedRow.setSelected(false);
 	        }
 	        
 	        selectedRow = section.rows.get(rowIndex);
 	        
 	        // Set the selected index as well
 	        if(retainSelection){
 	            // The selected state is set only when selection is retained; otherwise the row
 	            // just gets focus.
 	            selectedRow.setSelected(retainSelection);
 	        }
 	        
 	        focusSelectedRow();
 	        return;
	    }
	    
 	    KonyApplication.getKonyLoggerInstance().log(2, logTag, "Invalid focused index to set at: " + index + " in segment ");
	}
	
	/**
	 * Uses the same touch-mode focus approach as setFocus; selectedRow must not be null.
	 */
	private void focusSelectedRow() {
        selectedRow.setFocusableInTouchMode(true);
        selectedRow.requestFocus();
        selectedRow.setFocusableInTouchMode(false);
	}

	/**
	 * The array needs left, top, right and bottom values; they take effect when applyLayout sets
	 * the layout params.
	 */
	@Override	
	public void setMargins(int[] margins) {
		hasCustomMargins = true;
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	public void setMenuItems(Vector<KonyMenuItem> items) {
		// A non-empty list replaces the existing items; null or empty clears all items.
		if(items != null && items.size() != 0) {
			menuItems.removeAllElements();
			menuItems.addAll(items);
			return;
		}
		menuItems.removeAllElements();
	}

	/**
	 * Each call to MODE_MULTIPLE starts a new empty checked list, so earlier checked rows are no
	 * longer tracked while their images keep the checked URI.
	 */
	@Override
	public void setMode(int mode) {
		selectionMode = mode;
		
		if(mode == MODE_MULTIPLE) {
			selectedRows = new ArrayList<KonyBoxLayout>(1);
		} 
	}

	/**
	 * offFocusRadius is recomputed from DEFAULT_RADIUS each time, so repeated calls do not keep
	 * shrinking it. A skin with its own curve radius overwrites the other four radii, including
	 * any border reduction their setters already made, so call this before the other skin setters.
	 */
	@Override
	public void setOffFocusSkin(KonySkin unselectedSkin) {
		offFocusSkin = unselectedSkin;
		
		int borderWidth = unselectedSkin != null ? unselectedSkin.getBorderWidth() : 0;
	    int skinCurveRadius = unselectedSkin != null ? unselectedSkin.getCurvedRadius() : 0;
	        
	    
	    // Example: a curve radius of 6 sets the on-focus, pressed, alternate and header radii to
	    // 6, while offFocusRadius still becomes DEFAULT_RADIUS minus half the border width.
	    if(skinCurveRadius != 0) {
	        
	        // Update all type of rounded corner drawables if the corners are rounded
	        onFocusRadius = skinCurveRadius;
	        pressedRadius = skinCurveRadius;
	        alternateRadius = skinCurveRadius;
	        sectionHeaderRadius = skinCurveRadius;
	    }
		offFocusRadius  = DEFAULT_RADIUS - borderWidth / 2.0f;
	}

	@Override
	public void setOnClickHandler(ClickHandler handler) {
	    clickHandler = handler;
	}
	
	public void setOnClickMenuItemListener(KonyMenuItemListener listener) {
        this.menuItemListener = listener;
    }
	

	/**
	 * Each call lowers onFocusRadius by half the border width; a null skin subtracts nothing.
	 */
	@Override
	public void setOnFocusSkin(KonySkin selectedSkin) {
		onFocusSkin = selectedSkin;
		
		int borderWidth = selectedSkin != null ? selectedSkin.getBorderWidth() : 0;		
    	onFocusRadius -= borderWidth / 2.0f;
	}

	/**
	 * Same half-border reduction, applied to pressedRadius.
	 */
	@Override
	public void setOnPressedSkin(KonySkin presedSkin) {
		pressedSkin = presedSkin;
		
		int borderWidth = presedSkin != null ? presedSkin.getBorderWidth() : 0;
		
		pressedRadius -= borderWidth / 2.0f;		
	}
	
	/**
	 * Same half-border reduction, applied to sectionHeaderRadius, which SectionHeaderLayout uses
	 * through getSectionHeaderRadius.
	 */
	@Override
    public void setSectionHeaderSkin(KonySkin skin) {
	    sectionHeaderSkin = skin;
	    
        int borderWidth = skin != null ? skin.getBorderWidth() : 0;        
        sectionHeaderRadius -= borderWidth / 2.0f;  
    }

	/**
	 * 
	 * @param selectedRowIndices Selects the rows indicated in the selectedRowIndices
	 */
	@Override
	public void setSelectedRowIndices(int[] selectedRowIndices) {
		// No mode means no check images to change. Multiple mode clears every checked row first,
		// so the call replaces the selection instead of adding to it.
		if(selectionMode == MODE_NONE) {
			return;
		} 
			
		if(selectionMode == MODE_MULTIPLE) {
			unselectAllRows();
		} 
		
		// Each valid index goes through toggleRowChecked, so in multiple mode an index listed
		// twice ends up unchecked, and indices past the last row are skipped. In single mode the
		// last valid index is left as the checked and selected row.
		for(int i = 0; i < selectedRowIndices.length; i++) {
			View rowView = getRowAt(selectedRowIndices[i]);
			
			if(rowView != null) {
			    toggleRowChecked(rowView);
			    
			    if(selectionMode == MODE_SINGLE) {        
			        this.selectedRow = (KonyBoxLayout) rowView;
			    } 
			}
			
		}
	}
	
	/**
	 * Walks sections subtracting each row count until the index falls inside one, or returns null
	 * when it is past the last row. Example: sections of 3 and 2 rows, index 3 returns the first
	 * row of the second section.
	 */
	private View getRowAt(int index) {
	    for(SectionLayout section : sections) {
	        final ArrayList<KonyBoxLayout> sectionRows = section.rows;
	        final int rowCount = sectionRows.size();
	        
	        if(index < rowCount) {
	            return sectionRows.get(index);
	        }
	        
	        index -= rowCount;
	    }
	    
	    return null;
	}

	/**
	 * Makes the clicked row the selected one and returns whether it ends up checked. The result is
	 * true except when multiple mode unchecks a row, and in modes without check images it is
	 * always true.
	 */
	private boolean selectRow(View v){
		boolean add = true; // false when the row got unchecked
		
		// Only a retained selection sets View selected state, so only then does the previous row
		// need it cleared.
		if(retainSelection && selectedRow != null) {
			selectedRow.setSelected(false);
		}

		// Retrieve the selected row
		selectedRow = (KonyBoxLayout)v;
				
		// Update the image
		if(selectionMode == MODE_SINGLE || selectionMode == MODE_MULTIPLE) {
            add = toggleRowChecked(selectedRow);
		}

		// Set the selected index as well
		if(retainSelection){
			// The highlight stays on the clicked row and focus moves to it, so it remains visible
			// as the choice.
			selectedRow.setSelected(retainSelection);
			focusSelectedRow();
		}
		
		return add;
	}
	
	/**
	 * Flips a row's check image and returns false only when a checked row is unchecked in multiple
	 * mode. The row's tag must be a CheckableImage whose image is a KonyImage tagged with a
	 * Boolean state. In single mode, clicking the checked row again leaves it checked and returns
	 * true.
	 */
	private boolean toggleRowChecked(View clickedRow) {
        KonyBoxLayout rowInner = (KonyBoxLayout) clickedRow;
        CheckableImage tag = (CheckableImage) rowInner.getTag();
        KonyImage selectCheckImage = (KonyImage) tag.checkableImage;
        // current check state of the image
        boolean checked = (Boolean) selectCheckImage.getTag();
        
        boolean result = true;
        if(!checked) {
            selectCheckImage.setImageUri(checkedImage);
            selectCheckImage.setTag(CHECKED_STATE);
    
            // Only one image can show as checked here, so the previous one is reset before this
            // image is remembered.
            if(selectionMode == MODE_SINGLE) {// single selection allowed only
    
                // uncheck the previously checked image
                if(selectedCheckImage != null) {
                    selectedCheckImage.setImageUri(uncheckedImage);
                    selectedCheckImage.setTag(UNCHECKED_STATE);
                }
    

                selectedCheckImage = selectCheckImage;
            } else { // multi select
                // Multiple mode needs selectedRows to exist, which setMode(MODE_MULTIPLE) ensures.
                selectedRows.add(rowInner);
    
            }
        }
        else {            

            // Multiple mode is the only one that lets a click uncheck a row.
            if(selectionMode == MODE_MULTIPLE) {// multi selection allowed only
                selectedCheckImage = null;
                selectCheckImage.setImageUri(uncheckedImage);   
                selectCheckImage.setTag(UNCHECKED_STATE);
                selectedRows.remove(clickedRow);
                result = false;
            }
        }
        
        return result;
    }

	/**
	 * Multiple mode resets every checked image and empties the list. Single mode resets the one
	 * checked image and forgets the selected row, but when no image is checked it leaves
	 * selectedRow as it is.
	 */
	@Override
	public void unselectAllRows() {        
	    if(selectionMode == MODE_MULTIPLE) {
			for(View selectedRow : selectedRows) {
				CheckableImage tag = (CheckableImage) selectedRow.getTag();
				KonyImage image = (KonyImage) tag.checkableImage;
				image.setImageUri(uncheckedImage);
				image.setTag(UNCHECKED_STATE);

			}
			selectedCheckImage = null; // null as no rows are selected
			selectedRows.clear();
		} else if(selectionMode == MODE_SINGLE) {
			// Uncheck the checked image
			if(selectedCheckImage != null) {
			    selectedCheckImage.setImageUri(uncheckedImage);
			    selectedCheckImage.setTag(UNCHECKED_STATE);
			    selectedCheckImage = null;
			    selectedRow = null;
			} 
		}
	}

	/**
	 * Records the row that holds the clicked inner widget without changing check images or calling
	 * clickHandler; it only drops the previous row's retained selected state.
	 */
	@Override
	public void widgetInRowClicked(View v){	
		if(retainSelection && selectedRow != null) {
			selectedRow.setSelected(false);
		}

		// Retrieve the selected row
		selectedRow = (KonyBoxLayout)v;       
	}

	
	@Override
	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Once called, separators stay enabled; only rows inserted afterwards get lines of this
	 * thickness and color.
	 */
	@Override
	public void setSeperator(int size, int color) {
	    separatorEnabled = true;
	    separatorThickness = size;
	    separatorColor = color;		
	}

	/**
	 * False uses GONE rather than INVISIBLE, so the hidden list also gives up its space in the
	 * layout.
	 */
	@Override
	public void setVisibility(boolean visible) {
		super.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
	}
}
