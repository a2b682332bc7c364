/*
 * ECO position whose child positions are looked up by integer move key.
 */
package com.calvelix.chess.eco;

import android.util.SparseArray;

public interface EcoBranch extends ECOPosition {

    SparseArray<ECOPosition> getChildren();
}
