/*
 * Groups the server-bound sections; it adds nothing to LabeledSection.
 */
package com.calvelix.chess.activities.options;

public interface Section extends LabeledSection{
}
