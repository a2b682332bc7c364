/*
 * Declares an empty package-private abstract class that has no members.
 */
package com.calvelix.chess.gl;

abstract class BoardEnumMaps {
}
