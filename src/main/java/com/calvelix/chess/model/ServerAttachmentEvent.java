/*
 * Names the two attachment changes reported to ServerStateListener instances.
 */
package com.calvelix.chess.model;

public enum ServerAttachmentEvent {
	SERVER_ATTACHED,
	SERVER_DETACHED
}
