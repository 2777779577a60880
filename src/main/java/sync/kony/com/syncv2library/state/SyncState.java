/*
 * Three sync states, each paired with an integer code that getValue returns.
 */
package sync.kony.com.syncv2library.state;

public enum SyncState {
    Pending(2),
    Success(4),
    Errored(8);
  
    private final int value;
  
    private SyncState(int value) {
      this.value = value;
    }
  
    public int getValue() {
      return value;
    }
}
