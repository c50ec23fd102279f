/*
 * Checks StreamPump, which copies bytes from a DataSource into a DataBuffer of capacity 4 and
 * reports progress through a numeric status and completionHandler. The tests cover a pump that
 * stops at a full buffer and one paused with setActive, then resumed after the reader frees space.
 * They also cover one that waits on an empty pipe until bytes arrive, and an auto-started source
 * that the pump closes and unregisters at end of stream.
 */
package prirono;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import prirono.util.DataBuffer;

public class StreamPumpTest {

  /**
   * Four bytes of room, so the 10- and 5-byte sources below stop with 4 bytes copied.
   */
  final DataBuffer buffer = new DataBuffer(4);
  final CountDownLatch done = new CountDownLatch(1);

  StreamPump pump(java.io.InputStream in, String name, boolean autoStart) {
    StreamPump pump = new StreamPump(new InputStreamSource(in, this, name), buffer, autoStart);

    // done reaches zero when the pump finishes; the tests that finish on another thread wait on it
    // instead of polling the status.
    pump.completionHandler = done::countDown;
    return pump;
  }

  static ByteArrayInputStream bytes(int n) {
    return new ByteArrayInputStream(new byte[n]);
  }

  @Test
  public void drainsUntilTheBufferIsFull() {
    InputStreamSource source = new InputStreamSource(bytes(10), this, "full");
    StreamPump pump = new StreamPump(source, buffer);

    source.start();
    pump.start();
    assertEquals(40001, StreamPump.statusOf(pump));
    assertEquals(4, pump.getTotalBytes());
    assertTrue(buffer.isFull());
    // Not started by the pump, so not released by it.
    assertTrue(SourceRegistry.isInUse(source));
  }

  @Test
  public void setActiveFalsePausesAndTrueResumes() throws Exception {
    StreamPump pump = pump(bytes(10), "paused", true);

    pump.setActive(false);
    pump.start();
    assertEquals(10006, StreamPump.statusOf(pump));
    assertEquals(1, done.getCount());
    buffer.getInput().read();
    buffer.getInput().read();
    pump.setActive(true);
    assertEquals(40001, StreamPump.statusOf(pump));
    // Reading two bytes freed two slots, so resuming adds 2 to the 4 already copied: 6 in total.
    assertEquals(6, pump.getTotalBytes());
  }

  @Test
  public void anEmptySourceWaitsAndWakesOnData() throws Exception {
    java.io.PipedOutputStream out = new java.io.PipedOutputStream();
    StreamPump pump = pump(new java.io.PipedInputStream(out), "pipe", true);

    pump.start();
    // An empty pipe leaves the pump at 10000 without finishing. The write below wakes it, and of
    // its 5 bytes only 4 fit.
    assertEquals(10000, StreamPump.statusOf(pump));
    out.write(new byte[] {1, 2, 3, 4, 5});
    out.flush();
    assertTrue(done.await(5, SECONDS));
    assertEquals(40001, StreamPump.statusOf(pump));
    assertEquals(4, pump.getTotalBytes());
  }

  @Test
  public void anAutoStartedSourceIsReleasedWhenDone() throws Exception {
    AtomicBoolean closed = new AtomicBoolean();
    StreamPump pump = pump(new ByteArrayInputStream(new byte[2]) {
      @Override
      public void close() {
        closed.set(true);
      }
    }, "ending", true);
    DataSource source = StreamPump.sourceOf(pump);

    assertNotNull(SourceRegistry.lookup("ending"));
    pump.start();
    // Two bytes, then the end of the stream finishes the pump.
    assertTrue(done.await(5, SECONDS));
    assertEquals(40001, StreamPump.statusOf(pump));
    assertEquals(2, pump.getTotalBytes());
    assertTrue(closed.get());
    assertNull(SourceRegistry.lookup("ending"));
    assertFalse(SourceRegistry.isInUse(source));
  }
}
