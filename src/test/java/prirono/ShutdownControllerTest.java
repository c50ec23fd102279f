/*
 * Checks the order ShutdownController keeps once a shutdown is requested. Listeners run at the
 * request, but hooks wait until every hold taken with holdShutdown has been released with
 * allowShutdown. After the request, new holds are refused. Service exposes the protected calls,
 * and each test records callback names in calls.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ShutdownControllerTest {

  static class Service extends ShutdownController {
    Service() {
      super(Lock.create("service"));
    }

    boolean stop(int status) {
      return requestShutdown(status, Payload.NONE);
    }

    boolean hold(Object holder) {
      return holdShutdown(holder);
    }

    void release(Object holder) {
      allowShutdown(holder);
    }
  }

  final List<String> calls = new ArrayList<>();

  ShutdownListener record(String name) {
    return () -> calls.add(name);
  }

  @Test
  public void aSecondRequestIsRefusedAndARunningStatusReplaced() {
    Service service = new Service();

    // The request is accepted, but the state shows 40025 rather than 10006. The later 40001
    // request neither succeeds nor changes it.
    assertTrue(service.stop(10006));
    assertTrue(service.isShutdown());
    assertEquals(Status.describe(40025), service.getStatusText());
    assertFalse(service.stop(40001));
    assertEquals(40025, ((StatusEvent)service.currentState()).status);
  }

  @Test
  public void hooksWaitForTheLastHold() {
    Service service = new Service();
    Object a = "a", b = "b";

    service.addShutdownListener(record("listener"));
    service.addShutdownHook(record("hook"));
    assertTrue(service.hold(a));
    assertTrue(service.hold(b));
    assertTrue(service.stop(40025));
    assertFalse(service.hold("late"));
    assertEquals(List.of("listener"), calls);
    service.release(a);
    assertEquals(List.of("listener"), calls);
    service.release(b);
    assertEquals(List.of("listener", "hook"), calls);
    assertFalse(service.addShutdownListener(record("late listener")));
  }

  @Test
  public void aHookAddedLateRunsAtOnce() {
    Service service = new Service();

    service.stop(40025);
    // With no hold outstanding, a hook added after the request returns false yet runs at once.
    assertFalse(service.addShutdownHook(record("late")));
    assertEquals(List.of("late"), calls);
  }
}
