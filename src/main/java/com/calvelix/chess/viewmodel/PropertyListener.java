/*
 * Callback told which named property changed, so it can re-read that value.
 */
package com.calvelix.chess.viewmodel;

public interface PropertyListener {
    void onPropertyChanged(String propertyId);
}
