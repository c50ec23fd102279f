/*
 * Tests DrmManagerImpl by building it around MockOleDrmClient, which records the arguments of each
 * client call. The release tests read those recorded fields to confirm that the manager passes a
 * URI string or Uri, unchanged, to the matching removeRights overload. The error test checks that
 * setError and getErrorEvent work on one stored event, and the isWidevineMedia test fixes which
 * URI shapes count as Widevine media.
 */
package com.alvobex.drm.tests;

import android.net.Uri;

import com.alvobex.drm.DrmManagerImpl;
import com.alvobex.drm.ErrorEvent;

import junit.framework.TestCase;

/**
 * Tests for {@link com.alvobex.drm.DrmManagerImpl}.
 */
public class DrmManagerImplTest extends TestCase{

	/**
	 * Constructor.
	 * 
	 * @param name
	 */
	public DrmManagerImplTest(final String name) {
		// The name constructor lets a JUnit 3 runner build one instance per test method, selected
		// by name.
		super(name);
	}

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
	 * Test method for the {@link com.alvobex.drm.DrmManagerImpl} constructor.
	 */
	public void testDrmManagerImplContext() throws Exception {
	}

	

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#setError(com.alvobex.drm.ErrorEvent)}.
	 */
	public void testSetError() throws Exception {

		final DrmManagerImpl util= new DrmManagerImpl(new MockOleDrmClient());
		// Passes as long as getErrorEvent returns an event equal to the one given to setError.
		final ErrorEvent event= new ErrorEvent(1, 1234,"MESSAGE");
		util.setError(event);
		assertEquals(event, util.getErrorEvent());
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#releaseDRMRights(java.lang.String)}.
	 */
	public void testReleaseRights() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		final DrmManagerImpl util=new DrmManagerImpl(client);
		// No assertion follows, so this only requires releaseDRMRights to finish without throwing
		// for an ordinary http URL.
		util.releaseDRMRights("http://heresisurl");
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#isWidevineMedia(java.lang.String)}.
	 */
	public void testIsWidevineMedia() {
		final DrmManagerImpl util= new DrmManagerImpl(new MockOleDrmClient());
		assertTrue(util.isWidevineMedia("http://myfile:90/widmedia.wvm"));
		assertFalse(util.isWidevineMedia("http://myfile:90/widmedia.wv"));
		assertFalse(util.isWidevineMedia("https://myfile?afackefile.flv"));
		assertFalse(util.isWidevineMedia("https://myfile?afackefile"));
		assertFalse(util.isWidevineMedia("file:///myfile?afackefile"));
		assertTrue(util.isWidevineMedia("file:///myfile?afackefile.wvm"));
		assertTrue(util.isWidevineMedia("file://myfile?afackefile.wvm"));
		assertFalse(util.isWidevineMedia("myfile?afackefile.wvm"));
		assertTrue(util.isWidevineMedia("://myfile?afackefile.wvm"));
	}
	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#userHasRightsToWatch(com.alvobex.drm.AssetDescriptor, android.content.Context)}.
	 */
	public void testUserHasRightsToWatch() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		// Only constructs the manager with the mock client, so it passes as long as construction
		// does not throw.
		new DrmManagerImpl(client);
	}



	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#release()}.
	 */
	public void testRelease() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		new DrmManagerImpl(client);
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#releaseMasterClearAllRights()}.
	 */
	public void testReleaseMasterClearAllRights() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		new DrmManagerImpl(client);
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#releaseDRMRights(java.lang.String)}.
	 */
	public void testReleaseDRMRightsString() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		final DrmManagerImpl util=new DrmManagerImpl(client);
		util.releaseDRMRights("http://");
		// The mock's removeRights(String) stores its argument in contentstring, so this confirms
		// the string reaches the client unchanged, even when it is only a bare scheme.
		assertEquals("http://",client.contentstring);
		
	}

	/**
	 * Test method for {@link com.alvobex.drm.DrmManagerImpl#releaseDRMRights(android.net.Uri)}.
	 */
	public void testReleaseDRMRightsUri() throws Exception {
		final MockOleDrmClient client= new MockOleDrmClient();
		final DrmManagerImpl manager=new DrmManagerImpl(client);
		final  Uri uri=Uri.parse("http://herewe.com");
		manager.releaseDRMRights(uri);
		// The Uri overload must call removeRights(Uri) with the same Uri, which the mock records
		// in contentUri.
		assertEquals(uri,client.contentUri);
	}

}
