/*
 * Declares an empty package-private abstract class with no members.
 */
package com.calvelix.chess.model;

abstract class ServerErrorSwitchMap {
}
