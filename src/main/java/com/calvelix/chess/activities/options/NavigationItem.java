package com.calvelix.chess.activities.options;

import com.calvelix.chess.AppResources;

/**
 * Drawer entries, each keyed by its title resource. Icons may repeat, as both server entries share
 * one, but titles must stay distinct.
 */
public enum NavigationItem {

    HAWK_CHESS_SERVER(AppResources.string.navigation_hawk_chess_server, AppResources.drawable.ic_location_web_site),
    FREE_CHESS_SERVER(AppResources.string.navigation_free_chess_server, AppResources.drawable.ic_location_web_site),
    FACEBOOK(AppResources.string.navigation_facebook, AppResources.drawable.ic_action_facebook),
    BOARDS(AppResources.string.navigation_your_games, AppResources.drawable.ic_local_games),
    GAMES(AppResources.string.navigation_server_games, AppResources.drawable.ic_server_games),
    PLAYERS(AppResources.string.navigation_players, AppResources.drawable.ic_action_group),
    SEEKS(AppResources.string.navigation_seekers, AppResources.drawable.ic_action_search),
    LIBRARIES(AppResources.string.navigation_pgn_game_library, AppResources.drawable.ic_collections_collection),
    BOARD_SETUP(AppResources.string.navigation_board_setup, AppResources.drawable.ic_action_edit),
    OPENING_BOOKS(AppResources.string.navigation_opening_books, AppResources.drawable.ic_action_read),
    ENDGAME_TABLES(AppResources.string.navigation_endgame_tables, AppResources.drawable.ic_action_unread),
    ENGINES(AppResources.string.navigation_engines, AppResources.drawable.ic_engines),
    TOURNAMENTS(AppResources.string.navigation_tournaments, AppResources.drawable.ic_tournament),
    CHALLENGES(AppResources.string.navigation_challenges, AppResources.drawable.ic_action_labels);


    private int titleRes;
    private int iconRes;

    private NavigationItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Reverse lookup by title resource. Returns null when no entry uses it; if two entries shared
     * a title, the first declared would always win.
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
