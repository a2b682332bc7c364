/*
 * Lets the user view, edit, save and reset the configuration of one engine, found by an executable
 * path passed in the launching intent. onCreate has to read the path, build the views and then
 * load, because loading clears and refills the list that setupViews hands to the adapter. Loading
 * looks up the stored definition and its running sessions, then works on a clone whose options are
 * sorted by name into that list. Row holders bind each option to a widget and attach listeners
 * built with the holder. Save copies the friendly name into the clone and passes it to
 * EngineManager, while Reset restores the stored definition and loads again.
 */
package com.calvelix.chess.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineSearch;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.ActionOption;
import com.calvelix.chess.engine.config.CheckOption;
import com.calvelix.chess.engine.config.ComboOption;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.engine.config.Option;
import com.calvelix.chess.engine.config.SpinOption;
import com.calvelix.chess.engine.config.StringOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnginePropertiesActivity extends ChessBaseActivity implements Toolbar.OnMenuItemClickListener
{
    static final String TAG = EnginePropertiesActivity.class.getSimpleName();

    /**
     * Returns the localized default-difficulty label when the option's name equals the engine's
     * skill-level option name, and the raw option name for every other option; every row holder
     * builds its label through this.
     */
    private static String getDisplayName(Context context, EngineConfig engine, Option option)
    {
        if (option.getName().equals(engine.getSkillLevelName()))
        {
            return context.getString(R.string.dialog_engine_properties_default_difficulty);
        }
        else
        {
            return option.getName();
        }
    }

    /**
     * Working copy of the definition once loadEngineProperties has cloned it; edits land here, and
     * Save passes this object to EngineManager.saveEngine.
     */
    private EngineConfig engineConfig;
    /**
     * Lookup key for EngineManager.findDefinition, read once from the intent extras in onCreate.
     */
    private String executablePath;
    private EditText friendlyNameInput;
    /**
     * Backing list shared with propertyAdapter, so loading can clear and refill it in place and
     * then only needs to notify the adapter.
     */
    private List<Option> properties;
    /**
     * Running searches for this engine, fetched on each load; action rows are enabled only when
     * this list is non-empty, and they send their option to each entry.
     */
    private List<EngineSearch> engineSessions;
    private ListView propertyListView;
    private EnginePropertyAdapter propertyAdapter;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: the path must be known before loading, and setupViews must create the
        // list and adapter before loadEngineProperties clears and notifies them.
        readExecutablePath(getIntent());
        setupViews();
        loadEngineProperties();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Routes toolbar clicks through the options-menu handler, so Save and Reset behave the
        // same from either place.
        return onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();

        boolean handled = super.onCreateOptionsMenu(menu);

        // With a toolbar the menu was already inflated into it by setupViews, so the action bar
        // menu is inflated only when no toolbar exists; the superclass result is returned
        // unchanged.
        if (toolbar != null)
        {
            setupMenu(toolbar.getMenu());
        }
        else
        {
            menuInflater.inflate(R.menu.engine_properties, menu);
            setupMenu(menu);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_engine_properties_save)
        {
            // The friendly name is copied from the text field only at save time, because nothing
            // writes it back while the user types.
            engineConfig.setFriendlyName(friendlyNameInput.getText().toString());
            EngineManager.saveEngine(this, engineConfig);
            finish();
            return true;
        }
        if (id == R.id.menu_engine_properties_reset)
        {
            EnginePropertiesActivity activity = this;
            // The dialog cannot be dismissed by back or outside taps, so it closes only through
            // Yes or No.
            new AlertDialog.Builder(this).setMessage(R.string.message_engine_properties_revert_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.inline_yes, (DialogInterface dialog, int id1) ->
                    {
                        // Reset restores the stored definition, then the reload reads and clones
                        // it again, which discards unsaved edits on screen, including the friendly
                        // name.
                        EngineManager.resetEngine(activity, engineConfig);
                        loadEngineProperties();
                    })
                    .setNegativeButton(R.string.inline_no, (DialogInterface dialog, int id12) -> dialog.cancel()).create().show();
            return true;
        }

        return false;
    }

    private void readExecutablePath(Intent intent)
    {
        Bundle extras = intent.getExtras();

        // The path arrives as an extra under this fully qualified key, which the launching code
        // must set.
        executablePath = extras.getString("com.calvelix.chess.activities.EnginePropertiesActivity.EXECUTABLE_FILE_PATH");
    }

    private void loadEngineProperties()
    {
        // Clearing first makes a reload after Reset replace the rows instead of appending to them.
        properties.clear();

        // When no definition matches the path, the list stays empty and the title is left
        // unchanged.
        engineConfig = EngineManager.findDefinition(this, executablePath);
        if (engineConfig != null)
        {
            setTitle(String.format(getString(R.string.dialog_engine_properties_title), engineConfig.getName()));

            // Sessions are looked up with the stored definition, before it is replaced by the
            // clone below.
            engineSessions = EngineManager.getSessions(this, engineConfig);

            // From here on, edits go to the object returned by clone and not to the one
            // findDefinition returned, until Save hands it back.
            engineConfig = engineConfig.clone();

            friendlyNameInput.setText(engineConfig.getFriendlyName());

            List<Option> optionList = engineConfig.getOptions();
            // Sorts the list returned by getOptions in place using String.compareTo, which is
            // case-sensitive: "Threads" sorts before "hash" because 'T' (84) is below 'h' (104).
            Collections.sort(optionList, (Option option1, Option option2) -> option1.getName().compareTo(option2.getName()));

            for (Option option : optionList)
            {
                properties.add(option);
            }
        }

        // Tells the list view its data is stale, so it rebuilds its rows from the refilled backing
        // list.
        propertyAdapter.notifyDataSetInvalidated();
    }

    private void setupViews()
    {
        setContentView(R.layout.engine_property_list);

        friendlyNameInput = (EditText) findViewById(R.id.engine_friendly_name);


        properties = new ArrayList<Option>();
        propertyListView = (ListView) findViewById(R.id.engine_property_list_view);
        // Lets focusable children inside rows, such as text fields and spinners, take focus
        // instead of the row itself.
        propertyListView.setItemsCanFocus(true);
        propertyAdapter = new EnginePropertyAdapter(this, properties);
        propertyListView.setAdapter(propertyAdapter);

        // The secondary toolbar may be absent from the layout; when present it owns the menu, and
        // clearing it first leaves only the engine_properties items.
        toolbar = findViewById(R.id.secondary_menu);
        if (toolbar != null)
        {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.engine_properties);
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    // The menu needs no adjustment after inflation
    private void setupMenu(Menu menu)
    {
    }

    /**
     * getView is overridden and inflates a layout chosen by option type, so the resource passed to
     * the superclass is not what these rows use.
     */
    public class EnginePropertyAdapter extends ArrayAdapter<Option>
    {
        public EnginePropertyAdapter(Context context, List<Option> properties)
        {
            super(context, R.layout.engine_string_property_row, properties);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View currentView = convertView;
            Option option = getItem(position);
            // Dispatches on the option's runtime type; an option of none of these five types gets
            // convertView back unchanged.
            if (option instanceof ComboOption)
            {
                currentView = bindComboRow(inflater, currentView, parent, (ComboOption) option);
            }
            else if (option instanceof StringOption)
            {
                currentView = bindStringRow(inflater, currentView, parent, (StringOption) option);
            }
            else if (option instanceof CheckOption)
            {
                currentView = bindCheckRow(inflater, currentView, parent, (CheckOption) option);
            }
            else if (option instanceof ActionOption)
            {
                currentView = bindActionRow(inflater, currentView, parent, (ActionOption) option);
            }
            else if (option instanceof SpinOption)
            {
                currentView = bindSpinRow(inflater, currentView, parent, (SpinOption) option);
            }
            return currentView;
        }

        private View bindComboRow(LayoutInflater inflater, View currentView, ViewGroup parent, ComboOption comboOption)
        {
            // A recycled view is reused only when its tag is a combo holder for this very option,
            // compared by identity; otherwise a new row and holder are built, because a holder's
            // listeners stay tied to the option it was built with, and reusing it for another
            // option would route edits to the wrong one.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineComboPropertyHolder)
                    || (((EngineComboPropertyHolder) currentView.getTag()).getProperty() != comboOption))
            {
                currentView = inflater.inflate(R.layout.engine_combo_property_row, parent, false);
                currentView.setTag(new EngineComboPropertyHolder(comboOption, currentView));
            }

            ((EngineComboPropertyHolder) currentView.getTag()).bind();
            return currentView;
        }

        private View bindSpinRow(LayoutInflater inflater, View currentView, ViewGroup parent, SpinOption spinOption)
        {
            // Same reuse rule as bindComboRow: the holder type must match and it must hold this
            // exact option.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineSpinPropertyHolder)
                    || (((EngineSpinPropertyHolder) currentView.getTag()).getProperty() != spinOption))
            {
                currentView = inflater.inflate(R.layout.engine_spin_property_row, parent, false);
                currentView.setTag(new EngineSpinPropertyHolder(spinOption, currentView));
            }

            ((EngineSpinPropertyHolder) currentView.getTag()).bind();
            return currentView;
        }

        private View bindStringRow(LayoutInflater inflater, View currentView, ViewGroup parent, StringOption stringOption)
        {
            // Same reuse rule as bindComboRow, applied to string holders.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineStringPropertyHolder)
                    || (((EngineStringPropertyHolder) currentView.getTag()).getProperty() != stringOption))
            {
                currentView = inflater.inflate(R.layout.engine_string_property_row, parent, false);
                currentView.setTag(new EngineStringPropertyHolder(stringOption, currentView));
            }

            ((EngineStringPropertyHolder) currentView.getTag()).bind();
            return currentView;
        }

        private View bindCheckRow(LayoutInflater inflater, View currentView, ViewGroup parent, CheckOption checkOption)
        {
            // Same reuse rule as bindComboRow, applied to check holders.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineCheckPropertyHolder)
                    || (((EngineCheckPropertyHolder) currentView.getTag()).getProperty() != checkOption))
            {
                currentView = inflater.inflate(R.layout.engine_check_property_row, parent, false);
                currentView.setTag(new EngineCheckPropertyHolder(checkOption, currentView));
            }

            ((EngineCheckPropertyHolder) currentView.getTag()).bind();
            return currentView;
        }

        private View bindActionRow(LayoutInflater inflater, View currentView, ViewGroup parent, ActionOption actionOption)
        {
            // Same reuse rule as bindComboRow, applied to action holders.
            if ((currentView == null) || (currentView.getTag() == null) || !(currentView.getTag() instanceof EngineActionHolder)
                    || (((EngineActionHolder) currentView.getTag()).getProperty() != actionOption))
            {
                currentView = inflater.inflate(R.layout.engine_action_property_row, parent, false);
                currentView.setTag(new EngineActionHolder(actionOption, currentView));
            }

            ((EngineActionHolder) currentView.getTag()).bind();
            return currentView;
        }

        /**
         * Row for an option shown as a button with no value; pressing it sends the option to the
         * engine of each running session.
         */
        public class EngineActionHolder
        {
            private ActionOption property;
            private Button button;

            public EngineActionHolder(ActionOption actionOption, View currentView)
            {
                property = actionOption;
                button = (Button) currentView.findViewById(R.id.engine_action_property_name);
                // Enabled only when at least one session exists; this is set once when the holder
                // is built, not on each bind.
                button.setEnabled((engineSessions != null) && (engineSessions.size() > 0));
                EngineActionHolder holder = this;
                button.setOnClickListener((View view) ->
                {
                    // Sessions are read through the activity at click time, so after a reload the
                    // click uses the list fetched by the latest load.
                    if (holder.getAdapter().getActivity().engineSessions != null)
                    {
                        for (EngineSearch engine : holder.getAdapter().getActivity().engineSessions)
                        {
                            engine.getEngine().setOptions(property);
                        }
                    }
                });
            }

            public void bind()
            {
                button.setText(EnginePropertiesActivity.getDisplayName(getContext(), engineConfig, property));
            }

            public ActionOption getProperty()
            {
                return property;
            }

            /**
             * Gives the click listener a path back to the adapter, and through it to the
             * activity's fields.
             */
            private EnginePropertyAdapter getAdapter()
            {
                return EnginePropertyAdapter.this;
            }
        }

        public class EngineCheckPropertyHolder
        {
            private TextView nameView;
            private CheckBox checkBox;
            private CheckOption property;

            public EngineCheckPropertyHolder(CheckOption checkOption, View currentView)
            {
                property = checkOption;
                nameView = (TextView) currentView.findViewById(R.id.engine_check_property_name);
                checkBox = (CheckBox) currentView.findViewById(R.id.engine_check_property_value);
                EngineCheckPropertyHolder holder = this;
                // Each checked-state change is written straight into the option this holder was
                // built for.
                checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> holder.property.setValue(isChecked));
            }

            public void bind()
            {
                nameView.setText(EnginePropertiesActivity.getDisplayName(getContext(), engineConfig, property));
                // A specified option shows its own value with a red label; an unspecified one
                // shows the engine's default. The string, combo and spin rows follow the same
                // rule.
                if (property.isSpecified())
                {
                    checkBox.setChecked(property.getValue());
                    nameView.setTextColor(0xFFFF0000);
                }
                else
                {
                    checkBox.setChecked(property.getDefaultValue());
                }
            }

            public CheckOption getProperty()
            {
                return property;
            }
        }

        public class EngineStringPropertyHolder
        {
            StringOption property;
            private EditText valueInput;
            private TextView nameView;

            public EngineStringPropertyHolder(StringOption stringOption, View currentView)
            {
                property = stringOption;
                nameView = (TextView) currentView.findViewById(R.id.engine_string_property_name);
                valueInput = (EditText) currentView.findViewById(R.id.engine_string_property_value);
                // The watcher receives this holder and the adapter, giving it access to the row's
                // option and the activity.
                valueInput.addTextChangedListener(new EngineStringWatcher(this, EnginePropertyAdapter.this));
            }

            public void bind()
            {
                nameView.setText(EnginePropertiesActivity.getDisplayName(getContext(), engineConfig, property));
                if (property.isSpecified())
                {
                    valueInput.setText(property.getValue());
                    nameView.setTextColor(0xFFFF0000);
                }
                else
                {
                    valueInput.setText(property.getDefaultValue());
                }
            }

            public StringOption getProperty()
            {
                return property;
            }
        }

        public class EngineComboPropertyHolder
        {
            private TextView nameView;
            Spinner valueSpinner;
            ComboOption property;

            public EngineComboPropertyHolder(ComboOption comboOption, View currentView)
            {
                property = comboOption;
                nameView = (TextView) currentView.findViewById(R.id.engine_combo_property_name);
                valueSpinner = (Spinner) currentView.findViewById(R.id.engine_combo_property_value);
                // Spinner entries are the option's allowed values in their given order, so a
                // spinner position is also an index into getValues().
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.engine_combo_property_spinner_item, comboOption.getValues());
                valueSpinner.setAdapter(adapter);
                // The listener receives this holder and the adapter, giving it access to the row's
                // option.
                valueSpinner.setOnItemSelectedListener( new EngineComboItemSelectListener(this, EnginePropertyAdapter.this));
            }

            /**
             * Returns the index within getValues() of the current value (the set value if
             * specified, else the default), or -1 when nothing matches; with duplicate entries the
             * last match wins. Example: values {"Off", "On"} with an unspecified default of "On"
             * give 1.
             */
            private int findSelectedIndex()
            {
                int selectedIndex = -1;
                String optionValue = property.getDefaultValue();
                if (property.isSpecified())
                {
                    optionValue = property.getValue();
                }
                for (int i = 0; i < property.getValues().length; i++)
                {
                    if (optionValue.equals(property.getValues()[i]))
                    {
                        selectedIndex = i;
                    }
                }
                return selectedIndex;
            }

            public void bind()
            {
                nameView.setText(EnginePropertiesActivity.getDisplayName(getContext(), engineConfig, property));
                if (property.isSpecified())
                {
                    nameView.setTextColor(0xFFFF0000);
                }
                int selected = findSelectedIndex();
                // On -1 the spinner keeps whatever selection it already had.
                if (selected >= 0)
                {
                    valueSpinner.setSelection(selected);
                }
            }

            public ComboOption getProperty()
            {
                return property;
            }
        }

        public class EngineSpinPropertyHolder
        {
            private TextView nameView;
            SpinOption property;
            private EditText valueInput;

            public EngineSpinPropertyHolder(SpinOption spinOption, View currentView)
            {
                property = spinOption;
                nameView = (TextView) currentView.findViewById(R.id.engine_spin_property_name);
                valueInput = (EditText) currentView.findViewById(R.id.engine_spin_property_value);
                // Digits and a minus sign, because the signed flag is set but not the decimal flag.
                valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The watcher receives this holder and the adapter, giving it access to the row's
                // option.
                valueInput.addTextChangedListener(new EngineSpinTextWatcher(this, EnginePropertyAdapter.this));
            }

            public void bind()
            {
                // The label comes from a string resource that takes the display name, minimum and
                // maximum, so the allowed range is shown beside the name.
                nameView.setText(String.format(getString(R.string.inline_engine_properties_spin_format),
                        EnginePropertiesActivity.getDisplayName(getContext(), engineConfig, property),
                        property.getMinValue(), property.getMaxValue()));
                if (property.isSpecified())
                {
                    // The int is shown as plain decimal text, for example -5 becomes "-5", which
                    // the signed number input accepts.
                    valueInput.setText(Integer.toString(property.getValue()));
                    nameView.setTextColor(0xFFFF0000);
                }
                else
                {
                    valueInput.setText(Integer.toString(property.getDefaultValue()));
                }
            }

            public SpinOption getProperty()
            {
                return property;
            }
        }

        /**
         * Lets inner holders reach the activity's fields, such as engineSessions, through the
         * adapter.
         */
        final EnginePropertiesActivity getActivity()
        {
            return EnginePropertiesActivity.this;
        }
    }
}
