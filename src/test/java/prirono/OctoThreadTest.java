/*
 * Tests OctoThread: a thread runs its body once and refuses a second start, takes its label from
 * the thread that creates it, shares that label record with threads created inside its body,
 * reports an uncaught throwable to System.err, and checks its priority in the constructor.
 */
package prirono;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class OctoThreadTest {

  @Test
  public void runsItsBodyOnAPooledThreadOnce() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    AtomicReference<String> name = new AtomicReference<>();
    OctoThread thread = new OctoThread("job", () -> {
      // Inside the body, currentName matches the OctoThread's getName.
      name.set(OctoThread.currentName());
      done.countDown();
    });

    thread.start();
    assertTrue(done.await(5, SECONDS));
    assertEquals(thread.getName(), name.get());
    try {
      // A second start throws IllegalThreadStateException, as java.lang.Thread does.
      thread.start();
      fail("second start");
    } catch (IllegalThreadStateException expected) {
    }
  }

  @Test
  public void labelComesFromTheCreatingThread() throws Exception {
    AtomicReference<OctoThread> parent = new AtomicReference<>();
    AtomicReference<OctoThread> child = new AtomicReference<>();
    CountDownLatch done = new CountDownLatch(1);
    // Created on a thread named "net loop"; the label expected is net.
    Thread creator = new Thread(() -> parent.set(new OctoThread("parent", () -> {
      child.set(new OctoThread("child"));
      done.countDown();
    })), "net loop");

    creator.start();
    creator.join(5000);
    assertEquals("net", parent.get().getLabel());
    parent.get().start();
    assertTrue(done.await(5, SECONDS));
    // A thread created inside the body shares its parent's label record, yet setLabel on the
    // parent leaves the child's label net.
    assertSame(parent.get().getLabelRecord(), child.get().getLabelRecord());
    parent.get().setLabel("renamed");
    assertEquals("net", child.get().getLabel());
  }

  @Test
  public void aThrowableReachesTheErrorHandler() throws Exception {
    CountDownLatch reported = new CountDownLatch(1);
    java.io.PrintStream err = System.err;

    // Replaces System.err to catch the report line, which must name the failing thread and the
    // message; the original stream is restored in finally.
    System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()) {
      @Override
      public void println(String line) {
        if (line.contains("Uncaught in failing-") && line.contains("boom"))
          reported.countDown();
      }
    });
    try {
      // The body may throw a checked IOException.
      new OctoThread("failing", () -> {
        throw new java.io.IOException("boom");
      }).start();
      assertTrue(reported.await(5, SECONDS));
    } finally {
      System.setErr(err);
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void priorityOutOfRange() {
    // Priority 11 is above Thread.MAX_PRIORITY, which is 10.
    new OctoThread("x", 11);
  }
}
