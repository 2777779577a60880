package app.bridge;

/**
 * Single-method callback that receives a NavigationStateListener.
 */
public interface ResultCallback2 {
  void onResult(NavigationStateListener l);
}
