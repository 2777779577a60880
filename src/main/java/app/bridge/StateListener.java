package app.bridge;

/**
 * Receives state index, toggle and reset events.
 */
public interface StateListener extends BaseListener {

    public void onStateIndexChanged(int parmStateIndex);

    public void onStateToggled(boolean parmState);

    public void onStateReset();

    public boolean isStateActive();
}
