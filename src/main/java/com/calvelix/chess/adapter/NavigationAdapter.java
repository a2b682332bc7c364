/*
 * Builds navigation rows from a list of NavigationItem values, using one of three row kinds.
 * Server rows report whether a chess server is connected and accepting challenges. A session row
 * reads its state from FacebookManager. Plain icon-and-title rows cover everything else. getView
 * switches on the item at each position and hands off to the matching bind method. That method
 * reuses a recycled view only if its tag holds the method's holder type. Server state is looked up
 * on every bind, so rows show the state at the moment they are drawn.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.facebook.FacebookManager;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<NavigationItem> {
    private ChessServerManager connectionManager;
    private FacebookManager facebookSession;
    /**
     * Kept so getView can switch on the item directly.
     */
    private List<NavigationItem> items;

    public NavigationAdapter(Context context, ChessServerManager connectionManager, FacebookManager facebookSession, List<NavigationItem> items) {
        super(context, R.layout.navigation_row, items);
        this.connectionManager = connectionManager;
        this.facebookSession = facebookSession;
        this.items = items;
    }

    private View bindServerRow(LayoutInflater inflater, View convertView, NavigationItem item, ChessServer server) {
        NavigationServerRowHolder holder;
        View parent;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof NavigationServerRowHolder)) {
            parent = convertView;
            holder = (NavigationServerRowHolder)parent.getTag();
        } else {
            parent = inflater.inflate(R.layout.navigation_server_row, null, false);
            holder = new NavigationServerRowHolder(parent);
            parent.setTag(holder);
        }

        // Use the holder to display the required data
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getTitleRes());
        // The username and the accept icon need a non-null server that is connected and allows
        // challenges. A connected server that refuses challenges still shows the not-connected
        // text and the cancel icon.
        holder.username.setText((server != null) && server.isConnected() && server.isChallengeAllowed() ? server.getUserName() : getContext().getString(R.string.dialog_server_not_connected));
        holder.connectionIcon.setImageResource((server != null) && server.isConnected() && server.isChallengeAllowed() ? R.drawable.ic_action_accept : R.drawable.ic_navigation_cancel);

        return parent;
    }

    private View bindFacebookRow(LayoutInflater inflater, View convertView, NavigationItem item, FacebookManager session) {
        NavigationFacebookRowHolder holder;
        View parent;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof NavigationFacebookRowHolder)) {
            parent = convertView;
            holder = (NavigationFacebookRowHolder)parent.getTag();
        } else {
            // Uses the server row layout but has its own holder class. A recycled server row fails
            // the instanceof check here, so a new view is inflated instead of the old one being
            // rebound.
            parent = inflater.inflate(R.layout.navigation_server_row, null, false);
            holder = new NavigationFacebookRowHolder(parent);
            parent.setTag(holder);
        }

        // Use the holder to display the required data
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getTitleRes());
        // The name appears only when the session is connected and a current user exists. The icon
        // below depends on the connection alone, so a connected session with no user shows the
        // accept icon beside the not-connected text.
        holder.username.setText(session.isConnected() && (session.getCurrentUser() != null) ? session.getCurrentUser().getName() : getContext().getString(R.string.dialog_server_not_connected));
        holder.connectionIcon.setImageResource(session.isConnected() ? R.drawable.ic_action_accept : R.drawable.ic_navigation_cancel);

        return parent;
    }

    /**
     * Used for items with no live status. Only the icon and the title resource are bound.
     */
    private View bindRow(LayoutInflater inflater, View convertView, NavigationItem item) {
        NavigationRowHolder holder;
        View parent;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof NavigationRowHolder)) {
            parent = convertView;
            holder = (NavigationRowHolder)parent.getTag();
        } else {
            parent = inflater.inflate(R.layout.navigation_row, null, false);
            holder = new NavigationRowHolder(parent);
            parent.setTag(holder);
        }

        // Use the holder to display the required data
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getTitleRes());

        return parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Each server branch looks up its server by class on every call. A null result is handled
        // inside bindServerRow.
        switch (items.get(position)) {
            case HAWK_CHESS_SERVER:
                return bindServerRow(inflater, convertView, items.get(position), connectionManager.getServerByClass(BuiltInChessServer.class));
            case FREE_CHESS_SERVER:
                return bindServerRow(inflater, convertView, items.get(position), connectionManager.getServerByClass(FreeChessServer.class));
            case FACEBOOK:
                return bindFacebookRow(inflater, convertView, items.get(position), facebookSession);
            // All other NavigationItem values use the plain row layout.
            default:
                return bindRow(inflater, convertView, items.get(position));
        }
    }

    public class NavigationServerRowHolder {
        public ImageView icon;
        public TextView  name;
        public TextView  username;
        public ImageView  connectionIcon;

        public NavigationServerRowHolder(View parent) {
            icon = parent.findViewById(R.id.navigation_server_row_image);
            name = parent.findViewById(R.id.navigation_server_row_name);
            username = parent.findViewById(R.id.navigation_server_row_username);
            connectionIcon = parent.findViewById(R.id.navigation_server_row_connection_image);
        }
    }

    /**
     * Has the same view ids as NavigationServerRowHolder. Because it is a separate type, the
     * instanceof checks keep server rows and session rows from reusing each other's views.
     */
    public class NavigationFacebookRowHolder {
        public ImageView icon;
        public TextView  name;
        public TextView  username;
        public ImageView  connectionIcon;

        public NavigationFacebookRowHolder(View parent) {
            icon = parent.findViewById(R.id.navigation_server_row_image);
            name = parent.findViewById(R.id.navigation_server_row_name);
            username = parent.findViewById(R.id.navigation_server_row_username);
            connectionIcon = parent.findViewById(R.id.navigation_server_row_connection_image);
        }
    }

    /**
     * Looks up views in the navigation_row layout, whose ids differ from those in the server row.
     */
    public class NavigationRowHolder {
        public ImageView icon;
        public TextView  name;

        public NavigationRowHolder(View parent) {
            icon = parent.findViewById(R.id.navigation_row_image);
            name = parent.findViewById(R.id.navigation_row_name);
        }
    }
}
