/*
 * Pushes the primary CPU's instruction set and endianness from a SystemConfig into the
 * managed-build options of a CDT project's compiler, linker and assembler tools, and checks
 * whether those options already match. Tools are gathered from every build configuration and every
 * resource info in it. Only tools descending from one of five abstract tool IDs are kept. Options
 * are found the same way, by walking superclass chains. applyToToolOptions changes options only in
 * memory, so save() must follow to persist them. In page mode the property-page project
 * description is read and committed through CDTPropertyManager; otherwise build info is read and
 * saved through ManagedBuildManager.
 */
package com.daltadex.base.config;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.info.hw.cpu.CPU;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.isa.ISA;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPropertyPage;

/*
 * Helper  class that permits to automagically apply changes that were
 * made in hardware configuration related to CPU, ISA and Endianness
 * to the appropriate tool options.
 */
public class ToolConfigHelper 
{
    /**
     * Target project; when null, applyToToolOptions does nothing and verifyToolOptions reports a
     * match.
     */
    IProject project;
    /**
     * Only filled in page mode, by getConfigurations, which fetches it again from
     * CDTPropertyManager on every call.
     */
    ICProjectDescription projectDescription;
    /**
     * Selects both where configurations are read from and how save() commits them.
     */
    boolean pageMode;
	
    public ToolConfigHelper(IProject project) 
    {
        this.project = project;
        this.pageMode = false;
        this.projectDescription = null;
    }
    
    /**
     * The page itself is not stored; passing it only switches the helper into page mode.
     */
    public ToolConfigHelper(IProject project, IWorkbenchPropertyPage page) 
    {
        this.project = project;
        this.pageMode = true;
        this.projectDescription = null;
    }
    
    /**
     * Touches the tools of every configuration, not just the active one, and writes nothing to
     * disk until save() is called.
     */
    public void applyToToolOptions(SystemConfig sysConfig)
    {
        if (project != null) {
            // === For each configuration (not only active) for each file that belongs to our project.
            ArrayList<ITool> tools = getCpuOptionsTools(project);
            // Each tool object appears once here, because the collection step drops duplicates.
            for (ITool tool : tools ) {
                applyBeyondToolOptions(sysConfig, tool);
            }
        }
    }
    
    /**
     * Call this after applyToToolOptions on the same helper so the commit path matches the mode
     * the options were read in.
     */
    public void save()
    {
        saveConfigurations();
    }
    
    /**
     * Returns true when there are no tools at all, and stops at the first tool whose options
     * disagree with the primary CPU.
     */
    public boolean verifyToolOptions(SystemConfig system) 
    {
        if (project != null) {
            ArrayList<ITool> tools = getCpuOptionsTools(project);
            boolean same = true;
            for (ITool tool : tools ) {
                if (!equalsGccCpuOptions(system.getPrimaryCPU().getModel(), 
                        system.getPrimaryCPU().getEndianness(), tool)) {
                    same = false;
                    break;
                }
            }
            
            return same;
        }
        
        return true;
    }
    
    /**
     * Search inside the passed IHoldsOptions object for an option
     * that matches this ID and returns it. 
     * 
     * @param optionHolder
     * @param id
     */
    protected static IOption getOptionByAncestorID(IHoldsOptions optionHolder, 
            String id) 
    {        
        // Loop through the options, searching each one's ancestors for the ID
        for(IOption option : optionHolder.getOptions()) 
        {
            // The first option in the holder's order whose own ID or any ancestor's ID matches
            // wins.
            if (findOptionByAncestorID(option, id)) {
                return option;
            }
        }
        
        return null;
    }
    
    /**
     * Recursive loop in option hierarchy, searching for ancestor option having
     * target ID. 
     * @param option
     * @param id
     * @return True if the provided ID was found in the ancestors, false otherwise.
     */
    private static boolean findOptionByAncestorID(IOption option, 
            String id)
    {    
        // The recursion ends once the superclass chain runs out at null.
        if (option != null) 
        {
            if (option.getId().equals(id)) {
                return true;
            } else {
                return findOptionByAncestorID(option.getSuperClass(), id) ;
            }
        }
        
        return false;
    }
    
    /**
     * Search the tools of the passed IToolChain for an ITool that has
     * the specified ID somewhere in its ancestor list. 
     * 
     * @param toolchain
     * @param id
     */
    protected static ITool getToolByAncestorID(IToolChain toolchain, 
        String id)
    {
        return getToolByAncestorID(toolchain.getTools(), id);
    }
    
    /**
     * Search the passed tools for an ITool that has the specified ID
     * somewhere in its ancestor list. 
     * 
     * @param tools
     * @param id
     */
    private static ITool getToolByAncestorID(ITool[] tools, String id) 
    {        
        // Loop through the tools, searching each one's ancestors for the ID
        for(ITool tool : tools) 
        {
            // The first tool in array order that matches is returned; later matches are ignored.
            if (findToolByAncestorID(tool, id)) {
                return tool;
            }
        }
        
        return null;
    }
    
    /**
     * Recursive loop in tool hierarchy, searching for ancestor tool with 
     * target ID, until tool parent chain reaches null.
     * @param tool
     * @param id
     * @return True if the provided ID was found in the ancestors, false otherwise.
     */
    private static boolean findToolByAncestorID(ITool tool, String id)
    {    
        if (tool != null) 
        {
            if (tool.getId().equals(id)) {
                return true;
            } else {
                return findToolByAncestorID(tool.getSuperClass(), id) ;
            }
        }
        
        return false;
    }
    
    private IConfiguration[] getConfigurations() {
        ArrayList<IConfiguration> configurations = new ArrayList<IConfiguration>();

        // Page mode lists configurations from the property-page description and converts each to a
        // managed configuration.
        if (pageMode) {
            projectDescription = CDTPropertyManager.getProjectDescription(project);
        } else {
            // Outside page mode the managed project's configurations are returned directly. With a
            // null project, control falls through with no description, giving an empty array.
            if (project != null) {
                return ManagedBuildManager.getBuildInfo(project)
                        .getManagedProject().getConfigurations();
            }
        }
        
        if (projectDescription != null) {
            for (ICConfigurationDescription configurationDesc : projectDescription.getConfigurations()) {
               IConfiguration configuration = 
               ManagedBuildManager.getConfigurationForDescription(configurationDesc);
               // Descriptions with no managed configuration behind them are skipped.
               if (configuration != null) {
                   configurations.add(configuration);
               }
            }
        }
        return configurations.toArray(new IConfiguration[configurations.size()]);
    }
    
    private void saveConfigurations() {
        if (pageMode) {
            // Commits the description held by the property manager, including the option changes
            // made through it.
            CDTPropertyManager.performOkForced(null);
        }
        else {
            if (project != null) {
                ManagedBuildManager.saveBuildInfo(project, true);
            }
        }
    }
    
    private ArrayList<ITool> getCpuOptionsTools(IResource resource) {
        // The LinkedHashSet keeps one entry per tool object across all configurations, in
        // first-seen order.
        Set<ITool> resultingTools = new LinkedHashSet<ITool>();

        for (IConfiguration configuration : getConfigurations()) {
            resultingTools.addAll(getResourceConfigTools
                    (configuration, false));
        }

        ArrayList<ITool> result = new ArrayList<ITool>();
        result.addAll(resultingTools);
        return result;
    }
    
    private static Set <ITool> getResourceConfigTools(
            IConfiguration configuration, boolean topLevelOnly)
    {
        Set <ITool> resultingTools = new LinkedHashSet <ITool> ();

        for (IResourceInfo info: configuration.getResourceInfos() ) {
            // With false, tools of folder- and file-level infos are all included. With true, only
            // the info whose path has zero segments, the configuration root, is used.
            if (!topLevelOnly) {
                resultingTools.addAll(getResourceInfoTools(info));
            }
            else {
                if (info.getPath().segmentCount() == 0) {
                    resultingTools.addAll(getResourceInfoTools(info));
                }
            }
        }
        
        return resultingTools;
    }
    
    private static ArrayList<ITool> getResourceInfoTools(IResourceInfo resInfo) {
        ITool[] toolsToSearch = null;

        // A file-level resource configuration carries its own tools, while a folder info's tools
        // come from its tool chain. Any other kind leaves the array null, which yields an empty
        // list.
        if (resInfo instanceof IResourceConfiguration) {
            IResourceConfiguration rc = (IResourceConfiguration)resInfo;
            toolsToSearch = rc.getTools();
        }
        else if (resInfo instanceof IFolderInfo) {
            IFolderInfo fi = (IFolderInfo)resInfo;
            toolsToSearch = fi.getToolChain().getTools();
        }
        
        return getAllToolsWithBeyondOptions(toolsToSearch);
    }
    
    private static ArrayList<ITool> getAllToolsWithBeyondOptions(ITool[] toolsToSearch) {
        ArrayList<ITool> resultingTools = new ArrayList <ITool> ();

        if (toolsToSearch != null && toolsToSearch.length > 0) {
            // Abstract tool IDs; concrete tools are matched when one of these appears in their
            // superclass chain.
            String [] toolIDs = 
                    new String[] {
                "com.daltadex.tool.gnu.ba.abstract.compiler.c",
                "com.daltadex.tool.gnu.ba.abstract.compiler.cpp",
                "com.daltadex.tool.gnu.ba.abstract.linker.c",
                "com.daltadex.tool.gnu.ba.abstract.linker.cpp",
                "com.daltadex.tool.gnu.ba.abstract.assembler"
            }; 

            for (String toolID : toolIDs ) {       
                ITool tool = getToolByAncestorID(toolsToSearch, toolID);
                // If one tool descends from two listed IDs, it resolves twice but is added only
                // once.
                if (tool != null  &&  !resultingTools.contains(tool)) {
                    resultingTools.add(tool);
                }
            }
        }
        
        return resultingTools;
    }

    /* Apply tool options to select the appropriate hardware config */
    private static void applyBeyondToolOptions(SystemConfig sysConfig, ITool tool) {
        
        // Endianness comes from the CPU configuration, while the ISA is taken from the CPU model.
        CPU cpu = sysConfig.getPrimaryCPU().getModel();
        Endianness endianness = sysConfig.getPrimaryCPU().getEndianness();
        ISA isa = cpu.getISA();
                
        // Set the appropriate values for gcc only if tool option with the given ID actually exists
        if (hasToolOption(tool, "com.daltadex.base.option.isa"))
            setToolOptionValue(tool, "com.daltadex.base.option.isa", isa.getOptionID());

        if (hasToolOption(tool, "com.daltadex.base.option.endianness"))
            setToolOptionValue(tool, "com.daltadex.base.option.endianness", endianness.getOptionID());

        // Set the appropriate values for assembler only if tool option with the given ID actually exists
        if (hasToolOption(tool, "com.daltadex.base.assembler.option.isa"))
            setToolOptionValue(tool, "com.daltadex.base.assembler.option.isa", isa.getAssemblerOptionID());

        if (hasToolOption(tool, "com.daltadex.base.assembler.option.endianness"))
            setToolOptionValue(tool, "com.daltadex.base.assembler.option.endianness", 
                    endianness.getAssemblerOptionID());
    }
    
    /* Verify given tool options matching to the given hardware config */
    private static boolean equalsGccCpuOptions(
            CPU cpu, Endianness endianness, ITool tool) 
    {
        // Stays false when the tool, CPU or endianness is null, so such input counts as a
        // mismatch.
        boolean result = false;
        
        if ((tool != null) && (endianness != null) && (cpu != null))
        {
            result = true;
            ISA isa = cpu.getISA();
            
            String toolISA = getToolOptionValue(tool, "com.daltadex.base.option.isa");
            String toolEndianness = getToolOptionValue(tool, "com.daltadex.base.option.endianness");       

            // An option the tool lacks yields null and is not compared, so a tool with none of the
            // four options counts as matching. Comparisons ignore case.
            if (toolISA != null)
                result &= toolISA.equalsIgnoreCase(isa.getOptionID());
            
            if (toolEndianness != null)
                result &= toolEndianness.equalsIgnoreCase(endianness.getOptionID());        
            
            String asmISA = getToolOptionValue(tool, "com.daltadex.base.assembler.option.isa");
            String asmEndianness = getToolOptionValue(tool, "com.daltadex.base.assembler.option.endianness");  
            
            if (asmISA != null)
                result &= asmISA.equalsIgnoreCase(isa.getAssemblerOptionID());

            if (asmEndianness != null)
                result &= asmEndianness.equalsIgnoreCase(endianness.getAssemblerOptionID());
        }
         
        return result;
    }
    
    private static void setToolOptionValue(ITool tool, String optionID, String value) {

        if (tool != null) {
            IOption option = getOptionByAncestorID(tool, optionID);
            if (option != null) {

                // The setOption overload is chosen by the kind of object that owns the tool.
                if (tool.getParent() instanceof IConfiguration) {
                    ManagedBuildManager.setOption((IConfiguration)tool.getParent(), tool, option, value);
                }
                else if (tool.getParent() instanceof IResourceInfo) {
                    ManagedBuildManager.setOption((IResourceInfo)tool.getParent(), 
                            tool, option, value);
                }
                else if (tool.getParent() instanceof IToolChain) {
                    // For a tool owned by a tool chain, the option is set on the tool chain's
                    // parent.
                    IToolChain toolchain = (IToolChain)tool.getParent();
                    ManagedBuildManager.setOption(toolchain.getParent(), tool, option, value);
                } else {
                    // For any other owner, a warning is logged and the option keeps its old value.
                    BASEPlugin.log(
                            new Status(IStatus.WARNING, 
                                      "com.daltadex.base.core", 
                                       "Unknown tool parent while setting tool options matching to beyond hw config."));
                }
            }
        }
    }
    
    private static String getToolOptionValue(ITool tool, String optionID) {
        if (tool != null) {
            IOption option = getOptionByAncestorID(tool, optionID);
            if (option != null)
                return option.getValue().toString();
        }
        return null;
    }

    private static boolean hasToolOption(ITool tool, String optionID) {
        if (tool != null) {
            IOption option = getOptionByAncestorID(tool, optionID);
            if (option != null)
                return true;
            else
                return false;
        }
        return false;
    }

}
