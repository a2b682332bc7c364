/*
 * Lists the engines offered by an EngineCatalog so the user can pick one to install. onCreate sets
 * the title and builds the views before loading, because showEngines notifies the adapter that
 * setupViews creates. Loading first maps installed definitions by file name, then sorts the
 * catalog's endpoints by label; each row shows whether its endpoint is installed, has an update,
 * or is not installed. Tapping a row installs that endpoint and closes with RESULT_OK, or shows
 * the error and keeps the screen open.
 */
package com.calvelix.chess.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.provider.ContentEndpoint;
import com.calvelix.chess.provider.EngineCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EngineRegisterActivity extends ChessBaseActivity
{
    /**
     * Backing list shared with the adapter; showEngines refills and sorts it in place.
     */
    private List<ContentEndpoint> entries = new ArrayList<ContentEndpoint>();
    private EngineAdapter adapter;
    /**
     * Installed definitions keyed by file name, rebuilt on each load and checked against each
     * endpoint's path in getView.
     */
    private Map<String, EngineConfig> installedEngines = new HashMap<String, EngineConfig>();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    private void loadInstalledEngines()
    {
        installedEngines.clear();
        for (EngineConfig engine : EngineManager.listDefinitions(this))
        {
            installedEngines.put(engine.getFileName(), engine);
        }
    }

    private void loadEngineList()
    {
        // Installed engines are loaded before the list is shown, so the first rows already have
        // status data to compare against.
        loadInstalledEngines();

        EngineCatalog catalog = new EngineCatalog(this);
        Iterable<ContentEndpoint> servers = catalog.getEndpoints();

        showEngines(servers);
    }

    private void showEngines(Iterable<ContentEndpoint> engines)
    {
        entries.clear();
        // A null iterable leaves the list empty instead of failing.
        if (engines != null)
        {
            for (ContentEndpoint engine : engines)
            {
                entries.add(engine);
            }
        }
        // Null endpoints sort first; the rest compare by label lowercased in the default locale,
        // so "stockfish" and "Komodo" order as "komodo" before "stockfish".
        Collections.sort(entries, (ContentEndpoint ep1, ContentEndpoint ep2) ->
        {
            if ((ep1 == null) && (ep2 == null))
            {
                return 0;
            }
            if (ep1 == null)
            {
                return -1;
            }
            if (ep2 == null)
            {
                return 1;
            }
            return ep1.getLabel().toLowerCase(Locale.getDefault()).compareTo(ep2.getLabel().toLowerCase(Locale.getDefault()));
        });
        adapter.notifyDataSetChanged();
    }

    private void handleIntent(Intent intent)
    {
        setTitle(getString(R.string.message_engine_register_title));

        setupViews();
    }

    private void setupViews()
    {
        setContentView(R.layout.engine_register_list);
        listView = (ListView) findViewById(R.id.engine_register_list_view);
        adapter = new EngineAdapter(this, entries);
        listView.setAdapter(adapter);

        EngineRegisterActivity activity = this;
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) ->
        {
            // Ignores positions outside the current item count.
            if ((i >= 0) && (i < listView.getCount()))
            {
                ContentEndpoint book = (ContentEndpoint) listView.getItemAtPosition(i);

                if (book != null)
                {
                    activity.registerEngine(book);
                }
            }
        });

        loadEngineList();
    }

    private void registerEngine(ContentEndpoint engine)
    {
        try
        {
            // Any exception from installation is caught below; on success the caller receives
            // RESULT_OK and this screen closes.
            EngineManager.installOpenExchangeEngine(this, engine, true);
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        catch (Exception e)
        {
            // On failure the screen stays open and the toast carries the exception's message.
            showToast(String.format(getString(R.string.message_engine_download_unable_to_register), e.getMessage()), Toast.LENGTH_SHORT);
        }
    }

    public class EngineAdapter extends ArrayAdapter<ContentEndpoint>
    {
        public EngineAdapter(Context context, List<ContentEndpoint> endpoints)
        {
            super(context, R.layout.engine_register_row, endpoints);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Get the data item for this position
            ContentEndpoint endpoint = entries.get(position);
            // Check if an existing view is being reused, otherwise inflate the view
            View currentView = convertView;
            EngineHolder holder = null;
            // A recycled row is reused whenever its tag holds an EngineHolder; these holders carry
            // no listeners, so any row can show any endpoint.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineHolder))
            {
                currentView = inflater.inflate(R.layout.engine_register_row, parent, false);
                holder = new EngineHolder(currentView);
                currentView.setTag(holder);
            }
            else
            {
                holder = (EngineHolder) currentView.getTag();
            }

            // Populate the data into the template view using the data object
            holder.nameView.setText(endpoint.getLabel());
            holder.fileView.setText(String.format("(%s)", endpoint.getPath()));
            // The author view receives the endpoint's MIME type.
            holder.authorView.setText(endpoint.getMimeType());
            // The endpoint's path is the lookup key, so a row counts as installed only when that
            // path equals an installed definition's file name.
            if (installedEngines.containsKey(endpoint.getPath()))
            {
                EngineConfig definition = installedEngines.get(endpoint.getPath());
                // Only a strictly higher catalog version counts as an update: catalog 3 against
                // installed 2 shows update available, while 2 against 2 or 3 shows installed.
                if (endpoint.getVersion() > definition.getVersion())
                {
                    holder.statusView.setText(String.format("(%s)", getString(R.string.message_engine_download_installed_update_available)));
                }
                else
                {
                    holder.statusView.setText(String.format("(%s)", getString(R.string.message_engine_download_installed)));
                }
            }
            else
            {
                holder.statusView.setText(String.format("(%s)", getString(R.string.message_engine_download_not_installed)));
            }

            return currentView;
        }

        /**
         * Caches the four text views of a row so getView does not look them up again each time the
         * row is reused.
         */
        public class EngineHolder
        {
            public TextView nameView;
            public TextView fileView;
            public TextView authorView;
            public TextView statusView;

            public EngineHolder(View currentView)
            {
                nameView = currentView.findViewById(R.id.engine_register_name);
                fileView = currentView.findViewById(R.id.engine_register_file);
                authorView = currentView.findViewById(R.id.engine_register_author);
                statusView = currentView.findViewById(R.id.engine_register_status);
            }
        }
    }
}
