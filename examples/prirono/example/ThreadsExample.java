package prirono.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prirono.InputStreamSource;
import prirono.Lock;
import prirono.OctoThread;
import prirono.ShutdownController;
import prirono.ShutdownListener;
import prirono.SourceRegistry;
import prirono.StreamPump;
import prirono.ThreadBody;
import prirono.util.DataBuffer;

/**
 * Runs prirono's threads, shutdown and pumps once and prints what
 * they do.
 */
final class ThreadsExample {

  /** A service that a writer holds open until it is done. */
  static final class Service extends ShutdownController {

    Service() {
      super(Lock.create("service"));
    }	/* <init> */

    /**
     * stop returns what requestShutdown returns; the example calls it twice to show what a
     * repeated request gives.
     */
    boolean stop()		{ return requestShutdown(40025, "stopped by the example"); }
    boolean hold(Object holder)	{ return holdShutdown(holder); }
    void release(Object holder)	{ allowShutdown(holder); }
  }	/* Service */



  static void run() throws Exception {
    octoThread();
    shutdown();
    pump();
  }	/* run */



  /** Runs a body on a pooled thread; a second body fails and is reported. */
  static void octoThread() throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    OctoThread thread = new OctoThread("worker", new ThreadBody() {
      @Override
      public void run() {
	System.out.println("Body runs in " + OctoThread.currentName()
	                   + ", label " + OctoThread.currentLabel());
	OctoThread.sleepMillis(20);
	done.countDown();
      }	/* run */
    });

    thread.start();
    done.await(5, TimeUnit.SECONDS);
    new OctoThread("failing", new ThreadBody() {
      @Override
      public void run() throws Exception {
	throw new java.io.IOException("the example's failure");
      }	/* run */
    }).start();
    // A fixed pause is used instead of a latch, since the failing body counts nothing down. It
    // gives the failure time to be reported before the pools print.
    OctoThread.sleepMillis(100);
    System.out.print("Pools:\n" + OctoThread.describePriorities());
  }	/* octoThread */



  /** Shuts a service down while a writer holds it; the hook waits for the writer. */
  static void shutdown() {
    final Service service = new Service();
    Object writer = "writer";

    service.addShutdownListener(new ShutdownListener() {
      @Override
      public void run() {
	System.out.println("Listener: " + service.currentState());
      }	/* run */
    });
    service.addShutdownHook(new ShutdownListener() {
      @Override
      public void run() {
	System.out.println("Hook runs: the writer is done");
      }	/* run */
    });
    // The hold is taken before stop, so the hook cannot run until the writer releases it below.
    service.hold(writer);
    System.out.println("Shut down: " + service.stop() + ", again: " + service.stop()
                       + ", status " + service.getStatusText());
    System.out.println("Writer releases its hold");
    service.release(writer);
  }	/* shutdown */



  /** Drains a piped stream into an 8-byte buffer with a pump that starts its source. */
  static void pump() throws Exception {
    java.io.PipedOutputStream out = new java.io.PipedOutputStream();
    InputStreamSource source = new InputStreamSource(new java.io.PipedInputStream(out),
                                                     "example", "pipe");
    // The buffer holds 8 bytes, fewer than the 11 written below (5 + 6), so the last print shows
    // whether it filled.
    DataBuffer buffer = new DataBuffer(8);
    final StreamPump pump = new StreamPump(source, buffer, true);
    final CountDownLatch done = new CountDownLatch(1);

    // The handler is set before start, so a completion that comes at once is not missed.
    pump.completionHandler = new Runnable() {
      @Override
      public void run() {
	done.countDown();
      }	/* run */
    };
    pump.start();
    System.out.println("Pump started on an empty pipe: " + pump.getStatusText()
                       + ", registered " + (SourceRegistry.lookup("pipe") != null));
    // The 11 bytes fit the pipe's default 1024-byte buffer, so these writes return without waiting
    // for the pump.
    out.write("hello".getBytes("US-ASCII"));
    out.write(" world".getBytes("US-ASCII"));
    out.flush();
    done.await(5, TimeUnit.SECONDS);
    System.out.println("Pump " + pump.getStatusText() + " after " + pump.getTotalBytes()
                       + " bytes, buffer full " + buffer.isFull() + ", source in use "
                       + SourceRegistry.isInUse(source) + ", registered "
                       + (SourceRegistry.lookup("pipe") != null));
  }	/* pump */

}	/* ThreadsExample */
