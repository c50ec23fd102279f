/*
 * Plays a named stream URI in the Android media player and reports to the given listener.
 */
package com.common;

import android.net.Uri;

import prirono.osa2.android.listeners.MediaPlayerListener;

public interface Player {

	public void playStreamInAndroidMediaPlayer(Uri uri, String streamName,
			MediaPlayerListener mediaPlayerListener);

	public boolean isHasActiveHolder();

}
