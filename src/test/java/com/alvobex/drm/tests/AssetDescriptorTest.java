/*
 * Unit tests for AssetDescriptor that cover its constructors, getter and setter round trips,
 * equality, copying and validation. Each test builds its own descriptors, so the tests share no
 * state, and the inherited setUp and tearDown only call the superclass. Equality is checked
 * through equals. Copy and validate are checked both on descriptors built with the five-argument
 * constructor and on default-constructed ones.
 */
package com.alvobex.drm.tests;

import com.alvobex.drm.AssetDescriptor;
import com.alvobex.drm.AssetDescriptor.Type;

import junit.framework.TestCase;

public class AssetDescriptorTest extends TestCase {

	
	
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
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#AssetDescriptor()}.
	 */
	public void testAssetDescriptor() {
		
		// Only checks that the no-argument constructor yields an object; no field values of a
		// default descriptor are asserted.
		AssetDescriptor descriptor= new AssetDescriptor();
		assertNotNull(descriptor);
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#AssetDescriptor(java.lang.String, java.lang.String, java.lang.String, java.lang.String)}.
	 */
	public void testAssetDescriptorStringStringString() {
		// The four-string constructor is checked on uri, deviceId and userId only; neither the
		// fourth argument nor the type it leaves is asserted.
		AssetDescriptor descriptor=new AssetDescriptor("uri","deviceId","userId","streamId");
		assertNotNull(descriptor);
		assertEquals("uri",descriptor.getUri());
		assertEquals("deviceId",descriptor.getDeviceId());
		assertEquals("userId",descriptor.getUserId());
		
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#AssetDescriptor(java.lang.String, com.alvobex.drm.AssetDescriptor.Type, java.lang.String, java.lang.String, java.lang.String)}.
	 */
	public void testAssetDescriptorUriTypeDeviceIdUserId() {
		// Same checks as the four-string case, plus the Type argument, which must come back
		// unchanged from getType.
		AssetDescriptor descriptor=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		assertNotNull(descriptor);
		assertEquals("uri",descriptor.getUri());
		assertEquals("deviceId",descriptor.getDeviceId());
		assertEquals("userId",descriptor.getUserId());
		assertEquals(Type.FILE,descriptor.getType());
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#equals(java.lang.Object)}.
	 */
	public void testEqualsObject() {
		// Two descriptors built from identical arguments must be equal, so equals has to compare
		// field values rather than object identity.
		AssetDescriptor descriptor=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		AssetDescriptor descriptor2=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		assertEquals(true,descriptor.equals(descriptor2));
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#equals(java.lang.Object)}.
	 */
	public void testNotEqualsObject() {
		AssetDescriptor descriptor=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		// This descriptor differs from the first only in its uri, so the test requires uri to take
		// part in equals.
		AssetDescriptor descriptor2=new AssetDescriptor("NOTURI",Type.FILE,"deviceId","userId","streamId");
		assertEquals(false,descriptor.equals(descriptor2));
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#getDeviceId()}.
	 */
	public void testGetDeviceId() {
		AssetDescriptor desc= new AssetDescriptor();
		desc.setDeviceId("1234");
		assertEquals("1234",desc.getDeviceId());
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#getUserId()}.
	 */
	public void testGetUserId() {
		AssetDescriptor desc= new AssetDescriptor();
		desc.setUserId("1234");
		assertEquals("1234",desc.getUserId());
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#getEventKey()}.
	 */
	public void testGetEventKey() {
		AssetDescriptor desc= new AssetDescriptor();
		desc.setEventKey(1);
		assertEquals(1,desc.getEventKey());
	}

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#getType()}.
	 */
	public void testGetType() {
		AssetDescriptor desc= new AssetDescriptor();
		desc.setType(Type.STREAM);
		assertEquals(Type.STREAM,desc.getType());
	}
	
	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#copy()}.
	 */
	public void testCopy() {
		AssetDescriptor descriptor=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		// assertEquals calls equals, so this passes whenever copy returns a descriptor whose
		// compared fields match the source; it does not check that the copy is a distinct
		// instance.
		AssetDescriptor cp=descriptor.copy();
		assertEquals(descriptor,cp);
	}
	

	/**
	 * Test method for {@link com.alvobex.drm.AssetDescriptor#getUri()}.
	 */
	public void testGetUri() {
		AssetDescriptor desc= new AssetDescriptor();
		desc.setUri("http://URI1234");
		assertEquals("http://URI1234",desc.getUri());
	}	

	public void testGetStatus(){
		AssetDescriptor desc= new AssetDescriptor();
		desc.setStatus("strr");
		assertEquals("strr",desc.getStatus());
		
	}

	public void testValidate(){
		// A default descriptor with only a uri set must validate, and so must one built with all
		// five arguments.
		AssetDescriptor desc= new AssetDescriptor();
		desc.setUri("http://URI1234");
		assertEquals(true,desc.validate());
		AssetDescriptor descriptor=new AssetDescriptor("uri",Type.FILE,"deviceId","userId","streamId");
		assertEquals(true,descriptor.validate());
		// A descriptor whose uri was never set but which has a status must fail validation, so a
		// status alone is not enough.
		AssetDescriptor descbad= new AssetDescriptor();
		descbad.setStatus("GOOD but bad");
		assertEquals( false,descbad.validate() );
	
		
	}
	
	
}
