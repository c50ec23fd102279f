/*
 * Tests DrmEventListener, which is constructed around a DRM implementation and passes
 * DrmManagerClient error callbacks on to it. MockDrmManager records the ErrorEvent given to its
 * setError, so the test can inspect what the listener produced.
 */
package com.alvobex.drm.tests;

import android.drm.DrmErrorEvent;

import com.alvobex.drm.DrmEventListener;

import junit.framework.TestCase;

public class DrmEventListenerTest extends TestCase {

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test method for the {@link com.alvobex.drm.DrmEventListener} constructor.
	 */
	public void testDrmEventListener() {
		DrmEventListener drmListener = new DrmEventListener(new MockDrmManager());
		assertNotNull(drmListener);
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmEventListener#onError(android.drm.DrmManagerClient, android.drm.DrmErrorEvent)}.
	 */
	public void testOnError() {
		
		MockDrmManager manager = new MockDrmManager();
		DrmEventListener drmListener = new DrmEventListener(manager);
		// The event has id 12567, type 2002 and a free-text message. The assertions expect the id
		// and type to pass through unchanged while the message is replaced by the name
		// TYPE_RIGHTS_RENEWAL_NOT_ALLOWED, so the listener derives the message from the type
		// instead of copying it.
		DrmErrorEvent event = new DrmErrorEvent(12567, 2002, "Messgae");
		// A null client is passed, so onError must produce its result without using the
		// DrmManagerClient argument.
		drmListener.onError(null,event);
		assertEquals("TYPE_RIGHTS_RENEWAL_NOT_ALLOWED",manager.setErrorEvent.getMessage());
		assertEquals(12567, manager.setErrorEvent.getEventId());
		assertEquals(2002,manager.setErrorEvent.getEventType());

		
	}

}
