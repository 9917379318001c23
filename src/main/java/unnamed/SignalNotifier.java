package unnamed;

/**
 * Lets one thread signal a condition to the threads waiting on its lock.
 */

abstract class SignalNotifier {

  /**
   * Volatile so the flag set under the lock is visible to threads reading it without the lock.
   */
  private volatile boolean notified;
  private final Object lock;
  private final String name;

  
  	/* Constructs the <code>SignalNotifier</code> instance.
   *
   */
  	protected SignalNotifier(SoundPlayer owner, String name) {
	    this.owner = owner;
	    this.lock = new Object();
	    this.name = name;
  	}

  	/* Debug logging hook; does nothing. */
  private void log(String method) {
  }

  	/* Notifies this instance of an occurrence of the event being
   * waited on.
   */

  public void notifyWaiters() {	  
    log("notifier is acquiring lock");
    try {
      // The flag is set before notifyAll inside the lock, so a waiter that checks it under the
      // same lock cannot miss the signal.
      synchronized (lock) {
        notified = true;
        lock.notifyAll();
      }
    } finally {
      // Runs even if notification throws.
      log("notifier released lock");
    }
  }  
  	/**
     * The SoundPlayer that owns this notifier.
     */
  final SoundPlayer owner;
}
