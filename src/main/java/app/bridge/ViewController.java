package app.bridge;

import android.view.View;

import com.solvavo.api.ui.KonySkin;

import java.util.LinkedHashMap;

/**
 * Controls a native view on behalf of a widget.
 */
public interface ViewController{
	/**
	 * Interface fields are implicitly public static final, so this constant is always false and
	 * cannot be changed by implementations.
	 */
	static final Boolean initialized = false;
	
	void reset();
	
	void setVisibility3(int $visibility3);
	
	void setPosition(int $x, int $y);
	
	void addView2(View $view2);
	
	void setText(String text);

	void setItems(LinkedHashMap<Integer, Object> $map);

	/**
	 * Receives the row handler that supplies the data shown by the controlled view.
	 */
	void setData(SegRowHandler $seg2);
	
	void setListener(EventListener $listener);

	void setEnabled(boolean enabled);

	void setSelection(int[] $selections);
	
	void applySkin2();
	
	void setSize(int $width, int $height);
	
	void removeView2(View view);
	
	void setTitle(String text);

	void setIndices(int[] $indices);
	
	/**
	 * Return the view managed with current view controller
	 */
	View getView();
	
	void setAlignment(int $alignment);

	void setPadding3(int $padding4,int $padding3);
	
	/**
	 * attachTo, detach and bindTo take the skin object of type y as given; their order of use is
	 * set by the implementations.
	 */
	void attachTo(KonySkin $skin);
	
	void show();
	
	void detach(KonySkin $skin);
	
	void clear();
	
	void bindTo(KonySkin $skin);
	
	void layout();
	
	void setOwner(KonySkin skin);
	
	void invalidate();
	
	void addChild(KonySkin skin);
	
	void removeChild(KonySkin skin);
	
	/**
	 * Returns the width of view it is managed/controlled
	 */
	int getWidth();
	
	/**
	 * Return the height of view it is managed/controlled
	 */
	int getHeight();
	
	void setHeight(int height);
}
