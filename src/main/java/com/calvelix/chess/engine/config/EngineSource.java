/*
 * Lists the origins an engine configuration can record, stored by constant name.
 */
package com.calvelix.chess.engine.config;

public enum EngineSource
{
	BUILT_IN,
	SD_CARD,
	SERVER,
	OPEN_EXCHANGE,
	EMBEDDED_RESOURCE
}
