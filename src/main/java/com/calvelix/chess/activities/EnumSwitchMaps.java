/*
 * An empty abstract class with no fields or methods.
 */
package com.calvelix.chess.activities;

abstract class EnumSwitchMaps {
}
