/*
 * Lists the processor architectures that the program can tell apart.
 */
package com.calvelix.chess.game;

public enum Architecture
{
	X86,
	MIPS,
	ARM,
	ARM7
}
