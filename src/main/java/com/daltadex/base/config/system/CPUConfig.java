package com.daltadex.base.config.system;

import com.daltadex.base.info.hw.cpu.BA22;
import com.daltadex.base.info.hw.cpu.CPU;
import com.daltadex.base.info.hw.cpu.FPU;
import com.daltadex.base.info.hw.endianness.BigEndian;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.isa.ISA;

/**
 * CPUConfig represents a CPU configured for the system.
 * It provides access to different aspects of CPU configuration,
 * for example CPU type and endianness as well as the number of
 * general purpose registers.
 */
public class CPUConfig 
{
    /**
     * The fpu field stays null with the no-argument constructor. The other constructors default it
     * to no FPU.
     */
    private CPU model;
    private Endianness endianness;
    private int numberOfGPRs;
    private FPU fpu;
    
    public CPUConfig() 
    {
        // Default CPU
        this.model = new BA22();
        this.endianness = new BigEndian();
        // Only the no-argument constructor sets a register count. The others leave it at 0 until
        // setNumberOfGPRs is called.
        this.numberOfGPRs = 32;
    }
    
    public CPUConfig(CPU cpuModel)
    {
        this.model = cpuModel;
        this.endianness = new BigEndian();
        this.fpu = new FPU(false, false);
    }
    
    public CPUConfig(CPU cpuModel, Endianness endianness) 
    {
        this.model = cpuModel;
        this.endianness = endianness;
        this.fpu = new FPU(false, false);
    }

    public CPU getModel() {
        return this.model;
    }

    public void setModel(CPU model) {
        this.model = model;
    }

    public Endianness getEndianness() {
        return this.endianness;
    }

    public void setEndianness(Endianness endianness) {
        this.endianness = endianness;
    }

    public FPU getFPU() {
        return this.fpu;
    }

    public void setFPU(FPU fpu) {
        this.fpu = fpu;
    }
    
    
    public int getNumberOfGPRs() {
        return this.numberOfGPRs;
    }

    public void setNumberOfGPRs(int numberOfGPRs) {
        // Only 16 or 32 registers are accepted. Any other value throws, and the previous count is
        // kept.
        if (numberOfGPRs == 16 || numberOfGPRs == 32)
            this.numberOfGPRs = numberOfGPRs;
        else
            throw new IllegalArgumentException("number of GPRs can be either 16 or 32");
    }
    
    /// Convenience accessor for the ISA of the CPU model
    public ISA getISA() {
        // Throws NullPointerException if the model has been set to null.
        return this.model.getISA();
    }
}
