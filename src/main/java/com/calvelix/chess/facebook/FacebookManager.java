/*
 * Contract for a Facebook connection bound to an activity. The activity forwards its lifecycle and
 * activity-result calls here. Callers register listeners for events and query connection state and
 * the current user.
 */
package com.calvelix.chess.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

public interface FacebookManager {

	public void addListener(FacebookListener listener);
	
	public void removeListener(FacebookListener listener);
	
	public void onCreate(Bundle savedInstanceState);
	
	public void onResume();
	
	public void onPause();
	
	public void onDestroy();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public boolean isConnected();
	
	public GraphUser getCurrentUser();
}
