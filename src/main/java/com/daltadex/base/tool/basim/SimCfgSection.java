package com.daltadex.base.tool.basim;

import java.util.HashMap;

/**
 * A class that represents a section of a basim configuration file
 */
public class SimCfgSection extends HashMap<String, Object> {
    /**
     * Equality, hashing and serialization come from HashMap and leave out the name.
     */
    private static final long serialVersionUID = 3901285998037075251L;
    private String name;
    
    /**
     * Create a section object with the specified name
     * @param sectionName - section name
     */
    public SimCfgSection(String sectionName) {
        name = sectionName;
    }
    
    /**
     * Get the section's name
     * @return - the section name
     */
    public String getName() {
        return name;
    }
}
