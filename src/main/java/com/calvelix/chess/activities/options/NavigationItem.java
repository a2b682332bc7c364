/*
 * Lists the app's navigation destinations, each with a title string resource and an icon drawable
 * resource. fromTitleRes reverses the title mapping by scanning all items.
 */
package com.calvelix.chess.activities.options;

import com.calvelix.chess.R;

public enum NavigationItem {

    HAWK_CHESS_SERVER(R.string.navigation_hawk_chess_server, R.drawable.ic_location_web_site),
    FREE_CHESS_SERVER(R.string.navigation_free_chess_server, R.drawable.ic_location_web_site),
    FACEBOOK(R.string.navigation_facebook, R.drawable.ic_action_facebook),
    BOARDS(R.string.navigation_your_games, R.drawable.ic_local_games),
    GAMES(R.string.navigation_server_games, R.drawable.ic_server_games),
    PLAYERS(R.string.navigation_players, R.drawable.ic_action_group),
    SEEKS(R.string.navigation_seekers, R.drawable.ic_action_search),
    LIBRARIES(R.string.navigation_pgn_game_library, R.drawable.ic_collections_collection),
    BOARD_SETUP(R.string.navigation_board_setup, R.drawable.ic_action_edit),
    OPENING_BOOKS(R.string.navigation_opening_books, R.drawable.ic_action_read),
    ENDGAME_TABLES(R.string.navigation_endgame_tables, R.drawable.ic_action_unread),
    ENGINES(R.string.navigation_engines, R.drawable.ic_engines),
    TOURNAMENTS(R.string.navigation_tournaments, R.drawable.ic_tournament),
    CHALLENGES(R.string.navigation_challenges, R.drawable.ic_action_labels);


    /**
     * Title ids are distinct across the items, so the reverse lookup in fromTitleRes is
     * unambiguous.
     */
    private int titleRes;
    /**
     * Several items share one icon, so this id cannot identify an item.
     */
    private int iconRes;

    private NavigationItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Scans in declaration order and returns the item whose title id equals the argument. Returns
     * null when no item uses that id, so callers must handle null.
     */
    public static NavigationItem fromTitleRes(int titleRes) {
        for (NavigationItem option : values()) {
            if (option.getTitleRes() == titleRes) {
                return option;
            }
        }
        return null;
    }

    public int getTitleRes() {
        return titleRes;
    }
    public int getIconRes() {
        return iconRes;
    }

}
