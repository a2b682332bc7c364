/*
 * Holds a UCI combo option: a current string value, the default captured at construction, and the
 * list of allowed choices. setValue and reset keep the specified flag true only while the value
 * differs from the default. toJson and the JSON constructor round-trip every field under the type
 * tag COMBO.
 */
package com.calvelix.chess.engine.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a COMBO option to be sent to a UCI engine
 */
public class ComboOption extends Option
{
	protected String 	value;
	protected String	defaultValue;
	private String[]	values;

	public ComboOption(String name, String value, String[] values)
	{
		this.name = name;
		this.value = value;
		this.defaultValue = value;
		this.specified = false;

		this.values = values;
	}


	public ComboOption(ComboOption other)
	{
		this.name = other.name;
		this.specified = other.specified;
		this.value = other.value;
		this.defaultValue = other.defaultValue;

		// The choice array is cloned, so writes to one array do not show in the other; a null list
		// stays null.
		if(other.values != null)
			this.values = other.values.clone();
	}

	public ComboOption(JSONObject json) throws JSONException
	{
		this.name = json.getString("name");
		this.value = json.getString("value");
		this.defaultValue = json.getString("defaultValue");
		this.specified = json.getBoolean("specified");

		// The choice list is optional: a missing or JSON-null values entry leaves the field null.
		if (json.has("values") && !json.isNull("values"))
		{
			JSONArray jsonVals = json.getJSONArray("values");

			this.values = new String[jsonVals.length()];
			for (int i = 0; i < jsonVals.length(); i++)
				this.values[i] = jsonVals.getString(i);
		}
	}

	public String getValue()
	{
		return this.value;
	}


	public void setValue(String value)
	{
		// This compares with equals on the current value, so that value must not be null. The new
		// value is not checked against the allowed choices, and one equal to the default resets
		// instead of being stored.
		if (!this.value.equals(value))
			if (!value.equals(this.defaultValue))
			{
				this.value = value;
				this.specified = true;
			}
			else
			{
				reset();
			}
	}


	public String getDefaultValue()
	{
		return this.defaultValue;
	}

	public String[] getValues() { return this.values; }

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", "COMBO");
		json.put("name", this.name);
		json.put("specified", this.specified);
		json.put("value", this.value);
		json.put("defaultValue", this.defaultValue);

		if(this.values != null)
		{
			JSONArray jsonVals = new JSONArray();
			for (int i = 0; i < this.values.length; i++)
				jsonVals.put(i, this.values[i]);

			json.put("values", jsonVals);
		}
		else
		{
			// org.json removes a key whose value is put as null, so a null choice list is simply
			// absent from the output, and the JSON constructor accepts that.
			json.put("values", null);
		}

		return json;
	}


	@Override
	public void copyFrom(Option other)
	{
		if (other instanceof ComboOption)
		{
			ComboOption otherOption = (ComboOption) other;
			this.value = otherOption.value;
			this.specified = otherOption.specified;
		}
	}


	@Override
	public void reset()
	{
		this.value = this.defaultValue;
		this.specified = false;
	}


	@Override
	public String getValueString()
	{
		return this.value;
	}

	@Override
	public Option clone()
	{
		return new ComboOption(this);
	}
}
