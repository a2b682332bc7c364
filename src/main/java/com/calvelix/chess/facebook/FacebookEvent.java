/*
 * Session, current-user and friends-list changes reported to FacebookListener instances.
 */
package com.calvelix.chess.facebook;

public enum FacebookEvent {

	SESSION_OPENED,
	SESSION_CLOSED,
	
	CURRENT_USER_CLEARED,
	CURRENT_USER_LOADED,
	CURRENT_USER_LOAD_ERROR,
	
	FRIENDS_CLEARED,
	FRIENDS_LOADED,
	FRIENDS_LOAD_ERROR
}
