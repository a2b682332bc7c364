/*
 * Builds a lookup table from ServerAttachmentEvent ordinals to case numbers, 1 for SERVER_ATTACHED
 * and 2 for SERVER_DETACHED, for use by switch statements.
 */
package com.calvelix.chess.boardsetup;

import com.calvelix.chess.model.ServerAttachmentEvent;

/**
 * Switch table for {@link ServerEvent} values.
 */
abstract class SwitchMapHolder {

	/**
	 * Sized to the enum's constant count, so any constant not assigned below maps to 0.
	 */
	static final int[] $SwitchMap$com$calvelix$chess$model$ServerEvent = new int[ServerAttachmentEvent.values().length];

	static {
		// Each entry has its own try, so a constant missing at run time leaves its slot at 0
		// without stopping the other assignment.
		try {
			$SwitchMap$com$calvelix$chess$model$ServerEvent[ServerAttachmentEvent.SERVER_ATTACHED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calvelix$chess$model$ServerEvent[ServerAttachmentEvent.SERVER_DETACHED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}

}
