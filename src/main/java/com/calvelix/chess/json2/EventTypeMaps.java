/*
 * Builds two lookup tables that turn an enum constant's ordinal into a fixed case number, so
 * switches can branch on stable numbers instead of ordinals. Each table is sized from its enum's
 * values() and filled once in the static initializer.
 */
package com.calvelix.chess.json2;

import com.calvelix.chess.game.library.MessageType;

abstract class EventTypeMaps {

	// Case indexes for switches over the message type and environment enums.
	static final int[] SERVER_MESSAGE_TYPE_CASES = new int[MessageType.values().length];
	/**
	 * Assigned in the static block instead of at its declaration, which Java permits because the
	 * block assigns it exactly once.
	 */
	static final int[] SERVER_ENVIRONMENT_CASES;

	static {
		// Message types get case numbers 1 to 17 in the listed order, and slots for any
		// MessageType constant not listed stay 0, which matches no case. Each assignment has its
		// own try, so a constant missing at run time (NoSuchFieldError) leaves only its own slot
		// at 0.
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.CHALLENGE.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.CHALLENGE_WITHDRAWN.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.CHALLENGE_ACCEPTED.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.CHALLENGE_DECLINED.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.CHALLENGE_REMINDER.ordinal()] = 5;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.GAME.ordinal()] = 6;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.POSITION.ordinal()] = 7;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.GAME_REMINDER.ordinal()] = 8;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.GAME_RESULT.ordinal()] = 9;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.TAKEBACK_REQUESTED.ordinal()] = 10;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.TAKEBACK_ACCEPTED.ordinal()] = 11;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.TAKEBACK_DECLINED.ordinal()] = 12;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.SEEK.ordinal()] = 13;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.SEEK_MATCHED.ordinal()] = 14;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.SEEK_ACCEPTED.ordinal()] = 15;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.SEEK_WITHDRAWN.ordinal()] = 16;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_MESSAGE_TYPE_CASES[MessageType.RATING_CHANGE.ordinal()] = 17;
		} catch (NoSuchFieldError ex) {}
		SERVER_ENVIRONMENT_CASES = new int[ServerEnvironment.values().length];
		try {
			// Case numbers follow this list, not declaration order. PROD has ordinal 1 and gets 1,
			// and TEST has ordinal 0 and gets 2, so the table reads {2, 1}.
			SERVER_ENVIRONMENT_CASES[ServerEnvironment.PROD.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_ENVIRONMENT_CASES[ServerEnvironment.TEST.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
	}

}
