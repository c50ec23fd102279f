/*
 * Checks the one-line status text that SessionStatus.report passes to its callback at each stage
 * of a session handle: not started, created, opened and closed. It also checks how a closed
 * earlier handle and a retry schedule add to that text. The helpers build handles that close with
 * a given problem. The expected strings show how problem items, the attached element or errno
 * choose the wording.
 */
package prirono.osa2;

import static org.junit.Assert.*;

import org.junit.Test;

import prirono.Closer;
import prirono.RetrySchedule;
import prirono.client.problem.Problem;
import prirono.util.xml.XmlParser;

public class SessionStatusTest {

  static String report(SessionHandle s, SessionHandle restart, RetrySchedule retries) {
    final String[] out = new String[1];
    SessionStatus.report(true, s, restart, (byte)0, retries,
                         st -> out[0] = st.currentState() + ": " + st.describeSession());
    return out[0];
  }

  static SessionHandle closed(String problemXml) throws Exception {
    SessionHandle s = new SessionHandle("k", "k", (byte)0);
    s.created();
    s.complete(Closer.closeWith(Problem.parse(XmlParser.parse(problemXml))));
    s.finish();
    return s;
  }

  @Test
  public void notStartedStartingOpen() throws Exception {
    SessionHandle s = new SessionHandle("k", "k", (byte)0);
    assertEquals("error: Not started. ", report(null, null, null));
    assertEquals("error: Not started. ", report(s, null, null));
    s.created();
    assertEquals("initializing: Starting up. ", report(s, null, null));
    SessionHandle old = closed("<problem><pitem name=\"notfound\"/></problem>");
    // A restart handle that closed on notfound puts its description ahead of Restarting., while
    // one closed by the user adds nothing.
    assertEquals("initializing: Stream k not found in Prirono system.Restarting. ", report(s, old, null));
    assertEquals("initializing: Starting up. ", report(s, closed("<problem><pitem name=\"userclosed\"/></problem>"), null));
    s.opened(new TimeInfoLive(10000, 8000, 1000));
    // The expected durations, 7000 and 2000, equal 8000 − 1000 and 10000 − 8000 from the
    // TimeInfoLive values.
    assertEquals("ok: Open.  | Pulling ok: Time now: " + prirono.util.TimeFormat.format(10000)
                 + ". Time line: MaxLive -> " + prirono.util.DurationFormat.format(7000)
                 + " <- Downloading -> " + prirono.util.DurationFormat.format(2000)
                 + " <- Now | Core ok: Open. ", report(s, null, null));
    s.complete(null);
    s.finish();
    assertEquals("error: No description available. ", report(s, null, null));
  }

  @Test
  public void closedWithDescriptionAndRetry() throws Exception {
    SessionHandle s = closed("<problem><pitem name=\"description\"><v>Gone. </v></pitem></problem>");
    RetrySchedule retries = new RetrySchedule(2990);
    assertEquals("error: Gone. ", report(s, null, retries));
    retries.schedule(0);
    // A 2990 ms schedule reads as 2 seconds. Before schedule is called, no retry text appears at
    // all.
    assertEquals("error: Gone. (Re-trying in 2 seconds.) ", report(s, null, retries));
    // A handle that was never created falls back to the closed restart handle's problem and retry,
    // not to Not started.
    assertEquals("error: Gone. (Re-trying in 2 seconds.) ", report(new SessionHandle("n", "k", (byte)0), s, retries));
  }

  @Test
  public void closedWithAttachedXml() throws Exception {
    SessionHandle s = closed("<problem><pitem name=\"description\"><v>x</v></pitem>"
                             + "<attached text=\"Blocked here. \" code=\"3\"/></problem>");
    // The attached text takes over from the description and turns the state to ok, adding a Core
    // warning part.
    assertEquals("ok: Blocked here.  | Core warning: Blocked here. ", report(s, null, null));
  }

  @Test
  public void describeProblems() throws Exception {
    assertEquals("error: Stream k not found in Prirono system.",
                 report(closed("<problem><pitem name=\"notfound\"/></problem>"), null, null));
    assertEquals("error: Ingest options are not allowed on the source URL: a, b. Unknown ingest options: c. ",
                 report(closed("<problem><pitem name=\"ingestoptions\"/><pitem name=\"onurl\"><v>a</v><v>b</v>"
                               + "</pitem><pitem name=\"unknown\"><v>c</v></pitem></problem>"), null, null));
    assertEquals("error: Ingest option error", report(closed("<problem><pitem name=\"ingestoptions\"/></problem>"), null, null));
    assertEquals("error: Applying changes (Error 5)",
                 report(closed("<problem errno=\"5\"><pitem name=\"changes\"/></problem>"), null, null));
    assertEquals("error: Error 9. ", report(closed("<problem errno=\"9\"/>"), null, null));
  }
}
