package prirono;

import prirono.client.problem.Problem;

/**
 * A task that closes the event loop it runs on with a problem. Set as a session's result, it
 * unwraps to that problem.
 */
public final class Closer implements Runnable, Unwrappable {

  private final Problem problem;

  private Closer(Problem problem) {
    this.problem = problem;
  }	/* <init> */

  public static Closer closeWith(Problem problem) {
    return new Closer(problem);
  }	/* closeWith */

  /** Closes the loop that runs this task. */
  @Override
  public void run() {
    // Only a loop's own thread sees a current loop. On any other thread the close is logged and
    // nothing closes.
    final EventLoop loop = EventLoop.current();
    if (loop == null) {
      Log.log("Closer with " + problem + " run outside an event loop", 10, "closer");
      return;
    }
    // The loop gets this Closer, which becomes the result of its closed session.
    loop.close(this);
  }	/* run */

  @Override
  public Object unwrap() {
    return problem;
  }	/* unwrap */

  @Override
  public String toString() {
    return "close with " + problem;
  }	/* toString */

}	/* Closer */
