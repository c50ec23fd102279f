/*
 * Waits in the background until the player reports an active surface holder, checking every 100
 * ms, and stops early if the task is cancelled. It then returns the URL it was given, and on the
 * UI thread passes it to the player's Android media player method. Any error from that call is
 * logged, not rethrown.
 */
package com.telverel.alvobex;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.common.Player;

public class SurfaceWaitTask extends AsyncTask<String, Void, String> {

	private Player player;
	private static final String tag = "SurfaceWaitTask";
	
	public SurfaceWaitTask(Player player)
	{
		this.player = player;
	}
	
	@Override
	protected String doInBackground(String... param) {
		String playurl = param[0];
		while(player.isHasActiveHolder() == false && !isCancelled())
		{
			Log.d(tag,"waiting...");
			try 
			{
				// An interrupt is swallowed here, so the loop ends only when a holder appears or
				// isCancelled turns true.
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				
			}
		}
		return playurl;
	}

	
	 @Override
     protected void onPostExecute(String url)
	 {
		 try
		 {
			 player.playStreamInAndroidMediaPlayer(Uri.parse(url), "androidmediaplayer", null);
		 }
		 catch(Exception er)
		 {
			 Log.e(tag, "Error on calling play", er);
		 }
	 }

}
