/*
 * Drives DrmManagerImpl's rights checks, rights acquisition, master reset and error forwarding
 * against MockOleDrmClient objects under Robolectric. WidevineClient answers checkRightsStatus
 * from a single flag that acquireRights sets to true, so a test can tell whether the manager
 * acquired rights and then checked them again. Each test builds its own client and manager, so no
 * state carries from one test to the next.
 */
package com.alvobex.drm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.drm.DrmErrorEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmStore;

import com.alvobex.drm.AssetDescriptor;
import com.alvobex.drm.DRM;
import com.alvobex.drm.DrmManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rights jobs of DrmManagerImpl through a client that holds a Widevine engine.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmRightsTest {

	/** A Widevine device whose rights become valid once acquired. */
	static class WidevineClient extends MockOleDrmClient {
		/**
		 * The answer checkRightsStatus gives. It starts as the constructor's argument and becomes
		 * true after any acquireRights call.
		 */
		boolean valid;
		/**
		 * Counts acquireRights calls, so a test can assert that rights already valid were not
		 * acquired a second time.
		 */
		int acquired;

		WidevineClient(boolean valid) {
			// The engine name handed to the mock. The refusal test expects DRM.CANNOT_HANDLE_DRM
			// from a client built without one.
			super(new String[] { "Widevine DRM plugin" });
			this.valid = valid;
		}

		@Override
		public DrmInfo acquireDrmInfo(DrmInfoRequest request) {
			// Returns a one-byte info of the requested type and MIME type, with the status key set
			// to "0". No test here inspects the payload.
			DrmInfo info = new DrmInfo(request.getInfoType(), new byte[] { 1 }, request.getMimeType());
			info.put("WVDrmInfoRequestStatusKey", "0");
			return info;
		}

		@Override
		public int acquireRights(DrmInfoRequest request) {
			// Counting and setting valid before delegating means the check that follows
			// acquisition sees RIGHTS_VALID.
			acquired++;
			valid = true;
			return super.acquireRights(request);
		}

		@Override
		public int checkRightsStatus(String uri, int action) {
			return valid ? DrmStore.RightsStatus.RIGHTS_VALID : DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
		}
	}

	private static AssetDescriptor stream() {
		// Both the user id and the content id are set (7 and 9). The acquisition test expects them
		// in the user data as userId:7,contentId:9.
		return new AssetDescriptor("http://cdn.local/live.wvm", "device", "7", "9");
	}

	@Test
	public void validRightsAreNotAcquiredAgain() throws Exception {
		WidevineClient client = new WidevineClient(true);
		assertTrue(new DrmManagerImpl(client).userHasRightsToWatch(stream(), RuntimeEnvironment.getApplication()));
		assertEquals(0, client.acquired);
	}

	@Test
	public void missingRightsAreAcquiredAndCheckedAgain() throws Exception {
		WidevineClient client = new WidevineClient(false);
		AssetDescriptor asset = stream();
		assertTrue(new DrmManagerImpl(client).userHasRightsToWatch(asset, RuntimeEnvironment.getApplication()));
		assertEquals(1, client.acquired);
		assertEquals("YOUR_USER_DATA,userId:7,contentId:9", client.rightsAcquisitionInfo.get("WVCAUserDataKey"));
		assertEquals("RIGHTS_VALID", asset.getStatus());
	}

	@Test
	public void invalidAssetAndIncapableDeviceAreRefused() throws Exception {
		DrmManagerImpl manager = new DrmManagerImpl(new WidevineClient(true));
		// Null user and content ids make the request invalid. The manager is expected to record
		// INVALID_ASSET_REQUEST as the asset's event key.
		AssetDescriptor noIds = new AssetDescriptor("http://cdn.local/live.wvm", "device", null, null);
		assertFalse(manager.userHasRightsToWatch(noIds, RuntimeEnvironment.getApplication()));
		assertEquals(manager.INVALID_ASSET_REQUEST, noIds.getEventKey());

		AssetDescriptor asset = stream();
		// A client built with no engine names is expected to make the manager refuse the asset
		// with CANNOT_HANDLE_DRM.
		assertFalse(new DrmManagerImpl(new MockOleDrmClient()).userHasRightsToWatch(asset, RuntimeEnvironment.getApplication()));
		assertEquals(DRM.CANNOT_HANDLE_DRM, asset.getEventKey());
	}

	@Test
	public void masterResetLeavesNoClient() {
		MockOleDrmClient client = new MockOleDrmClient();
		DrmManagerImpl manager = new DrmManagerImpl(client);
		manager.releaseMasterClearAllRights();
		assertTrue(client.removeAllRightsCalled && client.releaseCalled);
		// After the master reset, releasing rights for a URL must leave contentstring null on the
		// old client, so that client is no longer used.
		manager.releaseDRMRights("http://cdn.local/live.wvm");
		assertNull(client.contentstring);
	}

	@Test
	public void clientErrorReachesGetErrorEvent() {
		MockOleDrmClient client = new MockOleDrmClient();
		DrmManagerImpl manager = new DrmManagerImpl(client);
		// Fires the error through the listener the client holds once the manager has been built.
		// The event type TYPE_NO_INTERNET_CONNECTION must come back as the message of
		// getErrorEvent.
		client.listener.onError(null, new DrmErrorEvent(5, DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION, "offline"));
		assertEquals("TYPE_NO_INTERNET_CONNECTION", manager.getErrorEvent().getMessage());
	}
}
