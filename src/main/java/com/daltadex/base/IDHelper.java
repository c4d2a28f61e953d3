/*
 * Holds the string identifiers the plug-in shares: its own plug-in ID, a project nature ID,
 * abstract compiler, linker and assembler tool IDs, instruction-set and endianness option IDs with
 * their value IDs, and launch and debugger IDs. The class has no methods or state. Other classes
 * compare these strings against project descriptions and preference keys. For example,
 * AddNatureAction checks a project for BEYOND_NATURE_ID, and BASEPlugin returns CORE_PLUGIN_ID as
 * its plug-in ID.
 */
package com.daltadex.base;

public class IDHelper {
	/**
	 * BASEPlugin.getPluginID returns this value, so it names the plug-in in every logged status
	 * and in the project preference scope used by ProjectPropertiesProxy.
	 */
	public static final String CORE_PLUGIN_ID = "com.daltadex.base.core";

	/**
	 * AddNatureAction leaves out any selected project whose description already has this nature.
	 */
	public static final String BEYOND_NATURE_ID = "com.daltadex.base.nature.beyond";

	/**
	 * Compiler, linker and assembler IDs share the "com.daltadex.tool.gnu.ba.abstract" prefix.
	 */
	public static final String ABSTRACT_COMPILER_C = "com.daltadex.tool.gnu.ba.abstract.compiler.c";
	public static final String ABSTRACT_COMPILER_CPP = "com.daltadex.tool.gnu.ba.abstract.compiler.cpp";

	public static final String ABSTRACT_LINKER_C = "com.daltadex.tool.gnu.ba.abstract.linker.c";
	public static final String ABSTRACT_LINKER_CPP = "com.daltadex.tool.gnu.ba.abstract.linker.cpp";

	public static final String ABSTRACT_ASSEMBLER = "com.daltadex.tool.gnu.ba.abstract.assembler";

	public static final String ABSTRACT_BASE_OPTION_ISA = "com.daltadex.base.option.isa";
	public static final String ABSTRACT_BASE_OPTION_ENDIANNESS = "com.daltadex.base.option.endianness";

	public static final String ABSTRACT_ASSEMBLER_OPTION_ISA = "com.daltadex.base.assembler.option.isa";
	public static final String ABSTRACT_ASSEMBLER_OPTION_ENDIANNESS = "com.daltadex.base.assembler.option.endianness";

	/**
	 * Compiler value IDs add a suffix to ABSTRACT_BASE_OPTION_ISA, while assembler value IDs add
	 * one to ABSTRACT_ASSEMBLER_OPTION_ISA, so the two sets of values never share a string.
	 */
	public static final String ABSTRACT_COMPILER_OPTION_ISA_BA1 = "com.daltadex.base.option.isa.ba1";
	public static final String ABSTRACT_COMPILER_OPTION_ISA_BA2 = "com.daltadex.base.option.isa.ba2";

	public static final String ABSTRACT_ASSEMBLER_OPTION_ISA_BA1 = "com.daltadex.base.assembler.option.isa.ba1";
	public static final String ABSTRACT_ASSEMBLER_OPTION_ISA_BA2 = "com.daltadex.base.assembler.option.isa.ba2";

	public static final String ABSTRACT_COMPILER_OPTION_ENDIANNESS_BIG = "com.daltadex.base.option.endianness.big";
	public static final String ABSTRACT_COMPILER_OPTION_ENDIANNESS_LITTLE = "com.daltadex.base.option.endianness.little";

	public static final String ABSTRACT_ASSEMBLER_OPTION_ENDIANNESS_BIG = "com.daltadex.base.assembler.option.endianness.big";
	public static final String ABSTRACT_ASSEMBLER_OPTION_ENDIANNESS_LITTLE = "com.daltadex.base.assembler.option.endianness.little";

	public static final String TARGET_PROPERTIES_PREFIX = "com.daltadex.base.target";

	public static final String LaunchConfigurationTypeID = "com.daltadex.base.launchconfigtype";

	/**
	 * Built when the class loads, giving "com.daltadex.base.core.debugger"; any change to
	 * CORE_PLUGIN_ID changes this ID as well.
	 */
	public static final String DebuggerID = CORE_PLUGIN_ID + ".debugger";
	public static final String DSFLauncherID = "com.daltadex.base.launchdelegate.dsf";
}
