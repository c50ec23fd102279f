package prirono;

import prirono.j.util.HashMap;

/**
 * Wraps a Java thread taken from a pool per priority. Code should
 * sleep via sleepTicks() or sleepMillis().
 */
public class OctoThread {

  static final prirono.util.IdGenerator idGenerator
                      = new prirono.util.IdGenerator();



  /**
   * Eleven slots so that priority 1 to 10 index directly; slot 0 stays null.
   */
  private static final PriorityPool[] priorityThreads 
              = new PriorityPool[11];	/* index from 1 */

  static {
    for (int p = Thread.MIN_PRIORITY; p <= Thread.MAX_PRIORITY; p++)
      priorityThreads[p] = new PriorityPool(p);
  }	/* static */


  private static final HashMap threadMap
  = new HashMap();	/* [javaThread -> OctoThread  */

  private static final Lock registryLock
  = Lock.create("javaToOctoThread");

  private static ThreadErrorHandler errorHandler
  = new ThreadErrorHandler();

  public static OctoThread current() {
    return lookup(Thread.currentThread());
  }	/* current */



  /** @return OctoThread for a java thread, or null if there is none.
   */
  private static OctoThread lookup(Thread javaThread) {
    OctoThread	 octoThread;

    // Pooled threads carry their OctoThread, which avoids the shared lock; other Java threads go
    // through the map.
    if (javaThread instanceof PooledThread)
      // Standing on one of my own threads, quick lookup:
      octoThread = ((PooledThread)javaThread).getOctoThread();
    else
      synchronized (registryLock) {
	octoThread = (OctoThread)threadMap.get(javaThread);
      }	/* synchronized */
    return octoThread;
  }	/* lookup */


  public final String getName() {
    synchronized (lock) {
      return name;
    }	/* synchronized */
  }	/* getName */



  /** Low-level sleep
   */
  public static void sleepTicks(int nTicks) {
    if (nTicks < 0) {
      Assert.verify(false, "prirono.lang.OctoThread.java(OctoThread.java:414)");
    }	/* if */
    if (nTicks > 0) {
      prirono.p.Sleeper.getInstance().sleep(nTicks);
    }	/* if */
  }	/* sleepTicks */



  public static String currentLabel() {
    OctoThread thread = current();

    // Threads that are not OctoThreads get the fixed label "defbr".
    return thread != null? thread.getLabel(): "defbr";
  }	/* currentLabel */


  public static String currentName() {
    Thread		currentJava = Thread.currentThread();
    OctoThread	octoThread = lookup(currentJava);

    return octoThread != null? 
           octoThread.getName(): currentJava.getName();
  }	/* currentName */



  public static void sleepMillis(long nMillis) {
    if (nMillis < 0) {
      Assert.verify(false, "Negative sleep parameter");
    }	/* if */
    if (nMillis == 0) 
      return;

    // The cast keeps only the low 32 bits, so values above Integer.MAX_VALUE do not sleep as
    // asked.
    prirono.p.Sleeper.getInstance().sleep((int)nMillis);
  }	/* sleepMillis */



  private final Lock lock = Lock.create(this);

  /** This is the java thread being run and managed by this class. */
  private PooledThread thread;


  public static String describePriorities() {
    prirono.util.TextBuilder buffer = new prirono.util.TextBuilder();

    for (int ix = 0; ix < priorityThreads.length; ix++) {
      if (priorityThreads[ix] != null)
	buffer.append(priorityThreads[ix].describe());
    }	/* for */

    return buffer.toString();
  }	/* describePriorities */



  /** The thread's state. */
  private int state = STATE_NEW;

  private static final int    STATE_NEW      = 0;
  private static final int    STATE_STARTED  = 1;
  private static final int    STATE_SLEEPING = 2;



  /** Only read for diagnostics; never assigned here. */
  private Thread startedThread = null;



  /** A dash and a serial number from idGenerator, appended to the name. */
  private final String idSuffix;



  private String name;

  private final int priority;

  private ThreadLabel threadLabel;



  public final String getLabel() {
    synchronized (lock) {
      return threadLabel.name;
    }	/* synchronized */
  }	/* getLabel */



  public final ThreadLabel getLabelRecord() {
    synchronized (lock) {
      return threadLabel;
    }	/* synchronized */
  }	/* getLabelRecord */



  /**
   * Replaces the label and renames the running thread.
   */
  public final void setLabel(String newLabel) {
    synchronized (lock) {
      // Creates a new record, so threads that inherited the old record at construction keep the
      // old label.
      this.threadLabel = new ThreadLabel(newLabel);
      if (thread != null)    
	thread.setName(buildFullName());
    }	/* synchronized */
  }	/* setLabel */



  public final String getStateName() {
    String name;

    synchronized (lock) {
      // A sleeping thread reports "NOT RUNNING" like a new one, until it wakes.
      if (state != STATE_STARTED)
	name = "NOT RUNNING";
      else if (thread == null)
	name = prirono.j.ThreadInfo.describe(startedThread);
      else
	name = prirono.j.ThreadInfo.describe(thread);

      return name;
    }	/* synchronized */
  }	/* getStateName */



  /** Marks the thread sleeping and waits on the lock.
   */
  final void markSleeping() {
    synchronized (lock) {
      // Requires a started thread; thread is null before start().
      thread.setName("Sleeping OctoThread");
      state = STATE_SLEEPING;
      // Waits on this object's lock, which the await releases while waiting.
      lock.await();
      thread.setName(buildFullName());
      state = STATE_STARTED;
    }	/* synchronized */
  }	/* markSleeping */



  public OctoThread(String name) {
    this(name, Thread.NORM_PRIORITY);
  }	/* <init> */



  public OctoThread(String name, int priority) {
    if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY)
      Assert.require(false, 
                                           "Thread priority out of range: " + priority);
    // The serial suffix keeps names distinct, e.g. "worker" becomes "worker-7".
    idSuffix 	   
      = "-" + idGenerator.next(1);

    this.name	   
      = name + idSuffix;

    this.priority   
       = priority;

    Thread	 caller
     = Thread.currentThread();

    OctoThread creator
      = lookup(caller);
    
    if (creator != null) {
      // A thread created from an OctoThread shares the creator's label record.
      threadLabel = creator.getLabelRecord();
    } else {
      // E.g. a caller named "main loop" gives the label "main"; a name starting with a space is
      // kept whole.
      String defName = caller.getName();
      int	 spIx    = defName.indexOf(' ');

      // Use the caller's thread name up to the first space.
      if (spIx > 0)
	defName = defName.substring(0, spIx);

      threadLabel = new ThreadLabel(defName);
    }	/* else if */
  }	/* <init> */



  public OctoThread(String name, ThreadBody body) {
    this(name);
    // Set after the name constructor; runBody() throws NullPointerException if no body was given.
    this.body   = body;
  }	/* <init> */



  public void runBody() throws java.lang.Throwable {
    body.run();
  }	/* runBody */



  private String buildFullName() {
    String fullName;

    // E.g. label "net" and name "worker-7" give "net/worker-7".
    if (threadLabel == null || threadLabel.name == null)
      fullName = name;
    else
      fullName = threadLabel.name + "/" + name;

    return fullName;
  }	/* buildFullName */


  private ThreadBody body;

  
  
  /**
   * Starts the thread on a pooled thread of its priority.
   *
   * @throws IllegalThreadStateException if the thread was started before.
   */
  public final void start() {
    synchronized (lock) {
      if (state != STATE_NEW) {
	throw new IllegalThreadStateException();
      }	/* if */
      
      // Set before taking a pool thread so a second start() throws even if this one is still
      // looping.
      state = STATE_STARTED;

      do {
	// Retries with another pooled thread until one accepts the assignment.
	thread = priorityThreads[priority].takeThread();
      } while (!thread.assign(this, buildFullName()));
    }	/* synchronized */
  }	/* start */



  /**
   * Reports an error to the error handler.
   */
  public final void reportError(Throwable exc) {
    errorHandler.handle(this, exc);
  }	/* reportError */



  @Override
  public final String toString() {
    return "OctoThread " + name;
  }	/* toString */

}	/* OctoThread */
