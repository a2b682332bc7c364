/*
 * Opens the opening-books section on a newly launched main activity and checks that the built-in
 * book offers three moves for the start position, with e2e4 listed first.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.openingbook.BookEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpeningBookFragmentTest {
    @Test
    public void builtInBookMovesAreListedForTheStartPosition() {
        OpeningBookFragment book = (OpeningBookFragment) Sections.show(Sections.start(), NavigationItem.OPENING_BOOKS);

        ListView entries = book.getView().findViewById(R.id.fragment_opening_book_entry_list);
        assertEquals(3, entries.getCount());
        // Each list item is a BookEntry, and its move is compared by its coordinate string.
        assertEquals("e2e4", ((BookEntry) entries.getItemAtPosition(0)).getMove().getCoordinates());
    }
}
