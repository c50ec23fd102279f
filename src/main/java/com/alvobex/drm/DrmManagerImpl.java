/*
 * Checks and acquires playback rights for media through an OleDrmClient and reports the outcome as
 * a boolean. userHasRightsToWatch calls acquireRights, which first runs canHandleDRM to ask each
 * matching engine for its registration status. It then validates the asset, builds a rights
 * acquisition request and passes it to checkAndAcquireRights, which writes the rights status code
 * and its name into the asset. Both constructors register a DrmEventListener, so error callbacks
 * land in errorEvent. release and releaseMasterClearAllRights set the client to null, which ends
 * this object's use of it.
 */
package com.alvobex.drm;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrmManagerImpl implements DRM {

       private Context activity; 
       /**
        * Written from the registration response in canHandleDRM. Being static, it is shared by all
        * instances, and the last write wins.
        */
       private static String mPluginVersion; 
       public static final String tag = "DrmManager";
       /**
        * Latest error passed to setError, normally by the registered DrmEventListener. It stays
        * null until the first error arrives.
        */
       private ErrorEvent errorEvent;
       
       /**
        * Rights server address placed in every rights acquisition request under WVDRMServerKey.
        */
       private static String DRM_SERVER_URI = "http://widevine.ezdrm.com/widevine/cypherpc/cgi-bin/GetEMMs-ezdrm.cgi";
       private static String WIDEVINE_MIME_TYPE = "video/wvm";
       private static String PORTAL_NAME = "YOUR_PORTAL_NAME";
       /**
        * Public and mutable, so callers can change it. acquireRights puts it in front of the ids,
        * giving for example this value followed by ",userId:42,contentId:7".
        */
       public static String USER_DATA = "YOUR_USER_DATA";
       
       private static final Pattern WIDEVINE_PATTERN = Pattern.compile(".*\\://.*.wvm$");
       
       private DrmEventListener drmListener;
       /**
        * Event key given to an asset that is present but fails validate().
        */
       public int INVALID_ASSET_REQUEST = -1234;
       
       /**
        * Set to null by destroy and masterReset. Every later call that uses it depends on it being
        * non-null.
        */
       private OleDrmClient mDrmManager = null;
       
       /**
        * Wraps a new platform client for the context in the decorator and registers one listener
        * for all three callback kinds, so errors reach setError.
        */
       public DrmManagerImpl(Context activity ) { 
              this.activity = activity;
              drmListener = new DrmEventListener(this);
              mDrmManager = new DrmManagerClientDecorator(new DrmManagerClient(activity));
              mDrmManager.setOnErrorListener(drmListener);
              mDrmManager.setOnInfoListener(drmListener);
              mDrmManager.setOnEventListener(drmListener);
       }
       
       /**
        * Registers the same listener on the given client, so its errors reach setError too.
        */
       public DrmManagerImpl(OleDrmClient manager) { 
    	   // The activity field stays null with this constructor. The methods that need a Context
    	   // use their own parameter instead.
    	   this.mDrmManager = manager;
    	   drmListener = new DrmEventListener(this);
    	   mDrmManager.setOnErrorListener(drmListener);
    	   mDrmManager.setOnInfoListener(drmListener);
    	   mDrmManager.setOnEventListener(drmListener);
       }       
              
       private void releaseRights(String contentUri){
              // The client's return code is dropped here.
              mDrmManager.removeRights(contentUri);        
       }
       
       private void destroy() { 
              if (mDrmManager != null ) {
            	  // release is called only on Jelly Bean or later. On older versions the reference
            	  // is just dropped.
            	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            		  mDrmManager.release();
                  }
            	  mDrmManager = null;
                  
              }
       }

       
      private void masterReset(){ 
           if (mDrmManager != null ) {
                   // All rights are removed before the client is released and nulled, because
                   // afterwards there is no client left to ask.
                   mDrmManager.removeAllRights();
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                	   mDrmManager.release();
                   }
                   mDrmManager = null;
           }
      }   

       @Override
       public boolean canHandleDRM(Context activity) { 
              boolean result = false;
              boolean proceed = true;
                     // Below Honeycomb the platform DRM framework does not exist, so the result
                     // stays false without touching the client.
                     if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
                            proceed = false;
                     } 
                     if (proceed) { 
                            String[] engineList;
                            try {
                                   engineList = mDrmManager.getAvailableDrmEngines();
                                   // A null or empty engine list also leaves the result false.
                                   if (engineList == null || engineList.length <= 0 ) {
                                           proceed = false;
                                   }
                                   if (proceed) {
                                           for (int i = 0; i < engineList.length; i++) {
                                                  if (Log.isLoggable(tag, Log.DEBUG)) {
                                                      Log.d(tag, "Checking the engine " + engineList[i]);
                                                  }
                                                  // every Widevine engine is asked for its registration status
                                                  if (engineList[i] != null
                                                         && engineList[i].toLowerCase().contains("widevine")) {
                                                         // Each matching engine gets its own registration
                                                         // request. The result becomes true if any of them
                                                         // reports success, and a later engine's failing
                                                         // status cannot turn it back to false.
                                                         DrmInfoRequest drmInfoReq = new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, WIDEVINE_MIME_TYPE);
                                                         drmInfoReq.put("WVPortalKey", PORTAL_NAME);
                                                         DrmInfo drmInfoResponse = mDrmManager.acquireDrmInfo(drmInfoReq);
                                          
                                                         String requestStatus = (String) drmInfoResponse.get("WVDrmInfoRequestStatusKey");
                                                         // A null or empty status counts as failure. Only the
                                                         // text "0" sets the result.
                                                         if (requestStatus != null && !requestStatus.equals("")) {
                                                   	  if ("0".equalsIgnoreCase(requestStatus))  {
                                                   		  result = true;
                                                   	  }
                                                         }
                                                         if (Log.isLoggable(tag, Log.DEBUG)) {
                                                             Log.d(tag, "@@#@!!!!!!  DRMRequestStatusKey is " + requestStatus);
                                                         }
                                                         mPluginVersion = (String) drmInfoResponse.get("WVDrmInfoRequestVersionKey");
                                                  }
                                           }
                                           
                                   }
                            } catch (Exception ex) {
                                   // Any exception is logged and yields false, overriding a
                                   // success already found for an earlier engine.
                                   result = false;
                                   Log.e(tag, "Error on checking DRM ", ex);
                            }
                     }
                     
              
              return result;
       }
       
       /**
        * Returns the same asset it was given, with its event key and status filled in. Exceptions
        * from checkAndAcquireRights propagate, except an IOException in the file branch.
        */
       private AssetDescriptor acquireRights(Context activity, AssetDescriptor asset) throws Exception {
              if (canHandleDRM( activity )) {
                         // An invalid asset gets INVALID_ASSET_REQUEST and no rights request is
                         // made. A null asset comes back as null, which userHasRightsToWatch reads
                         // as false.
                         if( asset == null || !asset.validate() ) { 
                                        if (asset != null) {
                                            asset.setEventKey(INVALID_ASSET_REQUEST);
                                            asset.setStatus("INVALID_ASSET_REQUEST");
                                        }
                         } else { 
                        	 if (Log.isLoggable(tag, Log.DEBUG)) {
                                Log.d(tag,"aquireing rights for asset " + asset);
                       	 	 }
                          
                             DrmInfoRequest drmInfoReq = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
                                        drmInfoReq.put("WVAssetURIKey", asset.getUri() );
                                        drmInfoReq.put("WVDRMServerKey", DRM_SERVER_URI);
                                        drmInfoReq.put("WVDeviceIDKey", asset.getDeviceId() );
                                        drmInfoReq.put("WVPortalKey", PORTAL_NAME);
                                        // The user data joins USER_DATA with the asset's ids. For
                                        // a user id of 42 and a stream id of 7, it reads USER_DATA
                                        // followed by ",userId:42,contentId:7".
                                        drmInfoReq.put("WVCAUserDataKey", USER_DATA + ",userId:" + asset.getUserId() + ",contentId:" + asset.getStreamId() );
                                      
                                        if ( AssetDescriptor.Type.FILE == asset.getType() ) {
                                        	 if (Log.isLoggable(tag, Log.DEBUG)) {
                                        		Log.d(tag,"Playing the file");
                                        	 }
                                               try ( FileInputStream fis = new FileInputStream( asset.getUri() ) ) {
                                                      // For local files the descriptor is opened so it can
                                                      // go into the request. The stream is closed on
                                                      // every path, the acquire step's throw included.
                                                      FileDescriptor fd = fis.getFD();
                                                      if ( fd.valid() ) {
                                                              // Only the descriptor's toString text goes into the
                                                              // request, and only when the descriptor is valid.
                                                              // The status checks still use the asset URI.
                                                              drmInfoReq.put("FileDescriptorKey", fd.toString());
                                                      }
                                                      checkAndAcquireRights(drmInfoReq, asset); 
                                               } catch ( IOException e ){
                                            	   // An I/O failure, such as a file that cannot be
                                            	   // opened, is only logged. The asset keeps the key
                                            	   // and status it held before, with no exception
                                            	   // reaching the caller.
                                            	   if (Log.isLoggable(tag, Log.DEBUG)) {
                                            		   Log.d(tag, "Unable to acquire rights for '" + asset + ": File I/O error\n",e );
                                            	   }
                                               }
                                        } else {
                                        	if (Log.isLoggable(tag, Log.DEBUG)) {
                                        		Log.d(tag,"Playing the url direct " + asset.getUri());
                                        	}
                                                checkAndAcquireRights(drmInfoReq, asset);
                                        }
                         }
              
              } else { 
                  // Marks the asset so the caller can tell that the device lacked DRM support, not
                  // that the asset was invalid.
                  asset.setEventKey(CANNOT_HANDLE_DRM);
                  asset.setStatus("Checked to ensure device can handle DRM and it cannot.");
              }
              return asset;
       }
       
       /**
        * Checks PLAY rights first and asks for acquisition only when they are not valid, then
        * checks again. For example, RIGHTS_NOT_ACQUIRED at first, ERROR_NONE from acquireRights
        * and RIGHTS_VALID on the recheck leaves the asset at RIGHTS_VALID.
        */
       private void checkAndAcquireRights(final DrmInfoRequest drmInfoReq, AssetDescriptor asset )throws Exception{
              
              int initRight = 0;
              
                initRight = mDrmManager.checkRightsStatus(asset.getUri(), DrmStore.Action.PLAY);
                // Status text and key are written together, so both describe the same code.
                asset.setStatus(parseRightsStatus(initRight));
                asset.setEventKey(initRight);
                
              
              if( asset.getEventKey() != DrmStore.RightsStatus.RIGHTS_VALID ) {
                     
                  int acquireStatus = mDrmManager.acquireRights(drmInfoReq);
                     
                     // 0 means the rights were acquired without error
                     if( DrmManagerClient.ERROR_NONE == acquireStatus ) {
                             // The recheck makes the stored key reflect the rights actually
                             // installed, not just the acquisition's return code.
                             int rights = mDrmManager.checkRightsStatus(asset.getUri(), DrmStore.Action.PLAY );

                                             if (Log.isLoggable(tag, Log.DEBUG)) {
                                                     Log.d(tag, "It worked no error");
                                             }
                                 asset.setStatus(parseRightsStatus(rights));
                                 asset.setEventKey(rights);
                                             if (Log.isLoggable(tag, Log.DEBUG)) {
                                                     Log.d(tag, parseRightsStatus(rights));
                                             }
                             
                     } else if (DrmManagerClient.ERROR_UNKNOWN == acquireStatus){
                             // Only ERROR_UNKNOWN is recorded. Any other failure code leaves the
                             // asset with the status and key from the first check.
                             asset.setStatus("Unkown Error in acquireRights()");
                             asset.setEventKey(acquireStatus);
                     }
                     
              } 
       }
       
       /**
        * Logs each key and value at debug level between marker lines. A null or empty
        * ContentValues logs a marker line instead.
        */
       private void printContentValues(ContentValues contentValues ){ 
              if( contentValues != null ) { 
                     Set<String> keys = contentValues.keySet();
                     if (Log.isLoggable(tag, Log.DEBUG)) {
                         Log.d(tag, "!!!! ContentValues !!!!!!");
                     }
                     if( keys != null && keys.size() > 0 ) { 
                            for( String key :keys ){ 
                                   String content = "Key:" + key + " Value:" + contentValues.get(key);                  
                                   Log.d( tag, content );
                            }
                     } else { 
                      if (Log.isLoggable(tag, Log.DEBUG)) {
                         Log.d(tag, "!@@@ NULL ContentValues @@@!!!" );
                     }
                     }
                     if (Log.isLoggable(tag, Log.DEBUG)) {
                         Log.d(tag, "!!!! DONE with ContentValues !!!!!!");
                     }
              } else if (Log.isLoggable(tag, Log.DEBUG)) {
                         Log.d(tag, "!@@@ NULL ContentValues @@@!!!" );
              }
       } 
       
       
     /**
      * Maps a DrmStore rights status to its name. Any other code, such as an acquisition error
      * code, reads as "UNKNOWN".
      */
     private String parseRightsStatus( int status ){
                    String event = "UNKNOWN";
                    switch( status ){
                    case DrmStore.RightsStatus.RIGHTS_VALID :		event = "RIGHTS_VALID"; break;
                    case DrmStore.RightsStatus.RIGHTS_INVALID:   event = "RIGHTS_INVALID"; break;
                    case DrmStore.RightsStatus.RIGHTS_EXPIRED:   event = "RIGHTS_EXPIRED"; break;
                    case DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED: event = "RIGHTS_NOT_ACQUIRED"; break;
                    }
                    return event;
       }
       
       @Override
       public void setError(ErrorEvent event) {
              // Keeps only the latest error. The only way to clear it is to pass null.
              errorEvent = event;
       }
       
       @Override
       public ErrorEvent getErrorEvent() {
           
           return errorEvent;
        }
       
       private int releaseRights(Uri path) {
           return mDrmManager.removeRights(path);
          
       }
       
       @Override
       public boolean isWidevineMedia(String url){
           Matcher m = null;
           boolean matches = false;
       
           // A null url counts as no match instead of throwing.
           if( url != null ){
               m = WIDEVINE_PATTERN.matcher(url);
               matches = m.matches();
           } 
       
           return matches;
       }

       @Override
       public boolean userHasRightsToWatch(AssetDescriptor assetDescriptor,
                       Context context) throws DrmException {
               
               boolean result = false;
            try {
                AssetDescriptor asset = acquireRights(context, assetDescriptor);
                // Only RIGHTS_VALID returns true, so an invalid asset, a device without DRM
                // support and a failed acquisition all give false.
                if( asset != null && asset.getEventKey() == DrmStore.RightsStatus.RIGHTS_VALID ) {
                       result = true;
                   }
            } catch (Exception e) {
                // Any exception from the rights flow is wrapped as its cause, which leaves the
                // DrmException's event null.
                throw new DrmException(e);
            }
            return result;
       }

       @Override
       public void release() {
           try {
                   // Exceptions from destroy are dropped, so no Exception escapes release.
                   destroy();
           } catch (Exception ignore) { 
        	   
           }
       }

       @Override
       public void releaseDRMRights(Uri uri) {
        try {
            // Return codes and exceptions from the client are both discarded, so the caller cannot
            // tell whether the removal happened.
            releaseRights(uri);
        } catch (Exception e) {
               
          }
       }

       @Override
       public void releaseMasterClearAllRights() {
        try {
            // Removes all rights and then releases and nulls the client, so this object cannot be
            // used for further DRM calls.
            masterReset();
        } catch (Exception e) {
           
        } 
           
       }

       @Override
       public void releaseDRMRights(String uri) {
        try {
            releaseRights(uri);
        } catch (Exception e) {
               
        }
       }


}
