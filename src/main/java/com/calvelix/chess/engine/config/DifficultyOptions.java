/*
 * Finds the skill-level setting of an EngineConfig by mapping the engine's executable path to an
 * option key, then looking up a SpinOption under that key. Every public query resolves the key
 * afresh, so changes to the path or the options show at once. The numeric getters return -1 when
 * no such option exists.
 */
package com.calvelix.chess.engine.config;

public class DifficultyOptions
{
	/**
	 * Lower-case file-name suffixes of engines whose skill option is named Skill Level; resolveKey
	 * matches them with endsWith against the lower-cased path.
	 */
	public static final String[] KNOWN_ENGINE_NAMES = new String[]
            {       "stockfish-dd-armv7",
                    "stockfish5-armv7",
                    "stockfish-6-arm",
                    "stockfish_7b2.ja_uci.arm5",
                    "stockfish_7b2.ja_uci.arm7",
                    "stockfish-8-armeabi-v7a",
                    "stockfish-9-armv7",
                    "stockfish-9-arm64v8"
            };


	private EngineConfig engine;

	public DifficultyOptions(EngineConfig engine)
	{
		this.engine = engine;
	}


	public SpinOption getSkillLevelOption()
	{
		return findSkillLevelOption();
	}


	public String getSkillLevelName()
	{
		return resolveKey();
	}


	public boolean hasSkillLevel()
	{
		return engine.hasOption(resolveKey()) && findSkillLevelOption() != null;
	}


	public int getSkillLevel()
	{
		if (hasSkillLevel())
		{
			SpinOption option = findSkillLevelOption();
			return option.isSpecified() ? option.getValue() : option.getDefaultValue();
		}
		else
			return -1;
	}


	public int getMinSkillLevel()
	{
		if (hasSkillLevel())
			return findSkillLevelOption().getMinValue();

		return -1;
	}


	public int getMaxSkillLevel()
	{
		if (hasSkillLevel())
			return findSkillLevelOption().getMaxValue();

		return -1;
	}


	private String resolveKey()
	{
		if (this.engine != null)
		{
			String path = this.engine.getPath().toLowerCase();
			// The path is lower-cased first, so this marker has to be compared in lower case.
			if (path.equals("__k_chess_engine_built_in__"))
				return "__K_CHESS_ENGINE_DIFFICULTY";

			for (String name : KNOWN_ENGINE_NAMES)
			{
				if (path.endsWith(name))
				{
					return "Skill Level";
				}
			}
		}

		return "";
	}


	private SpinOption findSkillLevelOption()
	{
		return engine.getSpinOption(resolveKey());
	}
}
