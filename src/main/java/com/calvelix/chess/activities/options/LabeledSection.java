/*
 * Supplies the localized title and category strings for a selectable section.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

public interface LabeledSection {

    String title(Context context);
    String category(Context context);

}
