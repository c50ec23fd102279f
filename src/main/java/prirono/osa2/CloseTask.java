/*
 * Shuts the system down by posting three things onto the system's loop, in order: a close step,
 * the optional onClosed callback, and a closer carrying the user-closed problem.
 */
package prirono.osa2;

import prirono.Closer;

public class CloseTask implements Runnable {
  final prirono.osa2.SystemWrapper system;

  @Override
  public void run() {
    system.loop.log("Closing Prirono system object", 15, "oswrap");

    system.loop.post(new prirono.osa2.CloseStep(this));
    if (onClosed != null)
      system.loop.post(onClosed);
    system.loop.post(Closer.closeWith(prirono.client.problem.Problems.userClosed()));
  }

  static prirono.osa2.SystemWrapper systemOf(CloseTask task) {
    return task.system;
  }

  CloseTask(prirono.osa2.SystemWrapper system, Runnable onClosed) {
    this.system = system;
    this.onClosed = onClosed;
  }

  private final Runnable onClosed;
}
