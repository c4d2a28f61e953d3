package com.daltadex.base.config.system;

import com.daltadex.base.info.hw.cpu.CPU;

/**
 * Represents a target system and provides access to its CPU configuration
 * and its memory map.
 */
public class SystemConfig 
{

    /**
     * Stays null until addCPU is called, so getPrimaryCPU may return null.
     */
    private CPUConfig cpuConfig = null; 
    /** Holds a model of the memory of the target system */
    private final MemoryConfig memory = new MemoryConfig();
    
    
    public void addCPU(CPUConfig iCpuConfig) {
        // Only the first CPU is kept. A second call throws IllegalStateException, even when the
        // earlier argument was null.
        if (this.cpuConfig == null)
            this.cpuConfig = iCpuConfig;
        else
            throw new IllegalStateException("Only one CPU per configuration is currently supported.");
    }
    
    public void addCPU(CPU cpuModel) {
        addCPU(new CPUConfig(cpuModel));
    }
    
    public CPUConfig getPrimaryCPU() {
        return this.cpuConfig;
    }

    
    /** Gets the MemoryConfig object associated with the system */
    public MemoryConfig getMemory()
    {
        return memory;
    }
}
