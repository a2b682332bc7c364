/*
 * Describes one engine: its identity fields, the executable path, and a map of options keyed by
 * option name. It is built empty, from a path, or from JSON, where each entry of the properties
 * array is dispatched on its type tag to the matching Option subclass; toJson writes the same
 * shape back. Typed getters return an option only when it has the requested subclass. Skill-level
 * queries are forwarded to a DifficultyOptions that reads this object, and equals and hashCode use
 * the executable path alone.
 */
package com.calvelix.chess.engine.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a configuration containing UCI options to be sent to a UCI engine
 *
 */
public class EngineConfig
{
	private EngineSource                    source;
	private String                          name;
	private String                          author;
	private int                             version;
	private String                          executableFilePath;
	private String                          friendlyName;
	/**
	 * Keyed by Option.getName, so adding an option under an existing name replaces the earlier
	 * one.
	 */
	private Map<String, Option>             options = new HashMap<String, Option>();
	/**
	 * Created during field initialisation with a reference to this object, so every instance,
	 * clones included, gets its own resolver reading its own path and options.
	 */
	private DifficultyOptions				skillLevelResolver = new DifficultyOptions(this);


	public EngineConfig()
	{
	}


	public EngineConfig(JSONObject json) throws JSONException
	{
		this();
		// A missing or JSON-null source falls back to SD_CARD; otherwise the string must name an
		// EngineSource constant, or valueOf throws.
		this.source = (!json.has("source") || json.isNull("source")) ? EngineSource.SD_CARD : EngineSource.valueOf(json.getString("source"));
		this.name = json.getString("name");
		this.author = json.getString("author");
		// isNull is also true for a missing key, so an absent version reads as 0.
		this.version = json.isNull("version") ? 0 : json.getInt("version");
		this.executableFilePath = json.getString("executableFilePath");
		this.friendlyName = json.has("friendlyName") ? json.getString("friendlyName") : null;

		JSONArray jsonProperties = json.getJSONArray("properties");
		for (int i = 0; i < jsonProperties.length(); i++)
		{
			JSONObject jsonProperty = jsonProperties.getJSONObject(i);
			String type = jsonProperty.getString("type");
			// An entry with an unknown type tag leaves option null and is skipped rather than
			// failing the load.
			Option option = null;
			if (type.equals("ACTION"))
				option = new ActionOption(jsonProperty);
			else if (type.equals("CHECK"))
				option = new CheckOption(jsonProperty);
			else if (type.equals("SPIN"))
				option = new SpinOption(jsonProperty);
			else if (type.equals("STRING"))
				option = new StringOption(jsonProperty);
			else if (type.equals("COMBO"))
				option = new ComboOption(jsonProperty);

			if (option != null)
				this.options.put(option.getName(), option);
		}
	}


	public EngineConfig(String executableFilePath)
	{
		this();
		this.executableFilePath = executableFilePath;
		// The name defaults to the last path segment, so "/a/b/myengine" gives "myengine".
		this.name = getFileName();
		this.author = "";
		this.friendlyName = "";
	}


	public EngineSource getSource()
	{
		return this.source;
	}


	public void setSource(EngineSource source)
	{
		this.source = source;
	}


	public String getName()
	{
		return this.name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public String getAuthor()
	{
		return this.author;
	}


	public void setAuthor(String author)
	{
		this.author = author;
	}


	public int getVersion()
	{
		return this.version;
	}


	public void setVersion(int version)
	{
		this.version = version;
	}


	public String getFriendlyName()
	{
		// Falls back to the name when the friendly name is null or empty, which is the case after
		// the path constructor stores "".
		return (this.friendlyName == null || this.friendlyName.isEmpty()) ? getName() : this.friendlyName;
	}


	public void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}


	public List<Option> getOptions()
	{
		// Returns a new list, so callers can reorder or drop entries without touching the map; the
		// Option objects themselves are shared.
		return new ArrayList<>(this.options.values());
	}


	public boolean hasOption(String name)
	{
		return this.options.containsKey(name);
	}


	public SpinOption getSpinOption(String name)
	{
		Option option = this.options.get(name);
		return (option instanceof SpinOption) ? (SpinOption) option : null;
	}


	public ActionOption getActionOption(String name)
	{
		Option option = this.options.get(name);
		return (option instanceof ActionOption) ? (ActionOption) option : null;
	}


	public CheckOption getCheckOption(String name)
	{
		Option option = this.options.get(name);
		return (option instanceof CheckOption) ? (CheckOption) option : null;
	}


	public StringOption getStringOption(String name)
	{
		Option option = this.options.get(name);
		return (option instanceof StringOption) ? (StringOption) option : null;
	}

	public ComboOption getComboOption(String name)
	{
		Option option = this.options.get(name);
		return (option instanceof ComboOption) ? (ComboOption) option : null;
	}


	public void addOption(Option option)
	{
		this.options.put(option.getName(), option);
	}


	public void removeOption(Option option)
	{
		this.options.remove(option.getName());
	}


	public void updateOptions(List<Option> options)
	{
		// Tracks which current options the incoming list does not mention, and whatever remains
		// after the loop is removed. For example, current A, B and incoming B, C leave B with
		// copied values, add C as the incoming object itself, and drop A.
		List<Option> copyOfOptions = new ArrayList<>(this.options.values());
		for (Option option : options)
		{
			Option currentOption = this.options.get(option.getName());
			if (currentOption != null)
			{
				copyOfOptions.remove(currentOption);
				// copyFrom ignores an incoming option of a different subclass, so in that case the
				// existing option keeps its value.
				currentOption.copyFrom(option);
			}
			else
			{
				addOption(option);
			}
		}
		for (Option option : copyOfOptions)
			removeOption(option);
	}


	public void resetOptions()
	{
		for (Option option : this.options.values())
			option.reset();
	}


	public String getPath()
	{
		return this.executableFilePath;
	}


	public String getFileName()
	{
		int index = this.executableFilePath.lastIndexOf("/");
		if (index != -1)
			return this.executableFilePath.substring(index + 1);
		else
			return this.executableFilePath;
	}


	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		// A null source or friendly name is dropped by org.json. The JSON constructor reads those
		// absences back as SD_CARD and null.
		json.put("source", this.source == null ? null : this.source.name());
		json.put("name", this.name);
		json.put("author", this.author);
		json.put("version", this.version);
		json.put("executableFilePath", this.executableFilePath);
		json.put("friendlyName", this.friendlyName);
		JSONArray jsonProperties = new JSONArray();
		int i = 0;
		// Entries follow HashMap iteration order, so the order of properties in the output is
		// unspecified.
		for (Option option : this.options.values())
			jsonProperties.put(i++, option.toJson());

		json.put("properties", jsonProperties);
		return json;
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((executableFilePath == null) ? 0 : executableFilePath.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EngineConfig))
			return false;
		EngineConfig other = (EngineConfig) obj;
		if (executableFilePath == null)
		{
			if (other.executableFilePath != null)
				return false;
		}
		else if (!executableFilePath.equals(other.executableFilePath))
			return false;
		return true;
	}


	@Override
	public EngineConfig clone()
	{
		// Starting from the empty constructor gives the clone a fresh map and resolver. Each
		// option is cloned too, so edits to the clone's options do not reach this object.
		EngineConfig other = new EngineConfig();
		other.source = this.source;
		other.name = this.name;
		other.author = this.author;
		other.version = this.version;
		other.executableFilePath = this.executableFilePath;
		other.friendlyName = this.friendlyName;
		for (String key : this.options.keySet())
		{
			other.options.put(key, this.options.get(key).clone());
		}
		return other;
	}


	public SpinOption getSkillLevelOption()
	{
		return this.skillLevelResolver.getSkillLevelOption();
	}


	public String getSkillLevelName()
	{
		return this.skillLevelResolver.getSkillLevelName();
	}


	public boolean hasSkillLevel()
	{
		return this.skillLevelResolver.hasSkillLevel();
	}


	public int getSkillLevel()
	{
		return this.skillLevelResolver.getSkillLevel();
	}


	public int getMinSkillLevel()
	{
		return this.skillLevelResolver.getMinSkillLevel();
	}


	public int getMaxSkillLevel()
	{
		return this.skillLevelResolver.getMaxSkillLevel();
	}
}
