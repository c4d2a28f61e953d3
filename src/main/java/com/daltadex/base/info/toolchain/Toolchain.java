/*
 * Base for toolchains: each subclass supplies a readable name and uses toString() as its ID, and
 * may override the command prefix and the mandatory tool list. getInternalSubdir() is derived from
 * getPrefix(), and both isToolMandatory overloads check membership in getMandatoryTools().
 * Overriding either of those methods therefore changes the derived result.
 */
package com.daltadex.base.info.toolchain;

import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

public abstract class Toolchain {

    public abstract String getReadableName();

    public String getID() {return this.toString();}
    public String getPrefix() {return "ba-";}

    /**
     * Returns the prefix without its trailing '-', if it has one.
     */
    public String getInternalSubdir() {
        String subdir = this.getPrefix();
        if (subdir.endsWith("-")) {
            // With the default prefix "ba-", the result is "ba".
            subdir = subdir.substring(0,  subdir.length() - 1);
        }
        return subdir;
    }

    public ToolID[] getMandatoryTools() {
        ToolID[] tools = new ToolID[6];
        tools[0] = ToolID.GCC;
        tools[1] = ToolID.GPP;
        tools[2] = ToolID.AS;
        tools[3] = ToolID.AR;
        tools[4] = ToolID.MAKE;
        tools[5] = ToolID.GDB;
        return tools;
    }

    public final boolean isToolMandatory(ToolID toolId) {
        for (ToolID id : this.getMandatoryTools()) {
            // Compares with ==, so toolId must be the same instance as a listed constant; a null
            // toolId matches only a null entry.
            if (id == toolId) return true;
        }
        return false;
    }

    public final boolean isToolMandatory(Tool tool) {
        // A null tool counts as not mandatory instead of failing.
        if (tool != null) {
            return this.isToolMandatory(tool.getToolID());
        }
        return false;
    }

}
