/*
 * ECO position exposing a name plus white and black variation strings.
 */
package com.calvelix.chess.eco;

public interface EcoOpeningInfo extends ECOPosition {

    String getName();
    String getWhiteVariation();
    String getBlackVariation();
}
