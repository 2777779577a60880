/*
 * Callback contract delivering a NavigationStateListener through onResult.
 */
package app.bridge;

public interface StateChangeNotifier {
  void onResult(NavigationStateListener l);
}
