package app.bridge;

/**
 * A widget whose padding is given either in pixels or as percentages of its parent's width, which
 * the flex layout engine hands it.
 */
public interface FlexWidgetPaddingSupport extends BaseListener {

    public void onStateIndexChanged(int parmStateIndex);

    public void onStateToggled(boolean parmState);

    public void onStateReset();

    public boolean isStateActive();
}
