package com.daltadex.base.tool.basim;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.info.console.Console;
import com.daltadex.base.info.console.FileConsole;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.info.hw.cpu.BA12;
import com.daltadex.base.info.hw.cpu.BA14;
import com.daltadex.base.info.hw.cpu.BA22;
import com.daltadex.base.info.hw.endianness.BigEndian;
import com.daltadex.base.info.hw.isa.BA1;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.toolchains.ToolchainsPlugin;
import com.daltadex.base.toolchains.os.OSDetector;
import com.daltadex.base.toolchains.os.OSHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * It is external tool (process). That has it's own configuration.
 * This class was designed to keep sim.cfg consistent with eclipse
 * project settings.
 *
 */
public class BasimConfigurator {
	
	/**
	 * BASIM key for processor section.
	 */
	private static final String BASIM_SECTION_CPU     = "cpu";
	
	/**
	 * BASIM key for memory section.
	 */
	private static final String BASIM_SECTION_MEMORY 	 = "memory";
	
	/**
	 * BASIM key for default debug section.
	 */
	private static final String BASIM_SECTION_DEBUG 	 = "debug";

	/**
	 * BASIM key for software debugging stub section.
	 */
	private static final String BASIM_SECTION_DEBUG_SOFT = "dbg_soft";
	
	/**
	 * BASIM key for UART section.
	 */
	private static final String BASIM_SECTION_UART       = "uart";
	
	/**
	 * BASIM key for file based RS-232 connection.
	 */
	private static final String BASIM_SECTION_232_FILE   = "rs232_file";

	/**
	 * BASIM key for file-descriptor based RS-232 connection.
	 */
	private static final String BASIM_SECTION_232_FD     = "rs232_fd";
	
	/**
	 * BASIM key for TCP RS-232 connection.
	 */
	private static final String BASIM_SECTION_232_TCP    = "rs232_tcp";
	
	/**
	 * BASIM key for X-Term based RS-232 connection.
	 */
	private static final String BASIM_SECTION_232_XTERM  = "rs232_xterm";
	
	/**
	 * BASIM key for TTY based RS-232 connection.
	 */
	private static final String BASIM_SECTION_232_TTY    = "rs232_tty";
	
	
	/**
	 * BASIM key for CPU endianess. Used in CPU and memory sections.
	 */
	private static final String BASIM_ENDIANNESS_KEY 	 = "endianess";
	
	/**
	 * BASIM value for big-endian CPU. 
	 */
	private static final String BASIM_BIG_ENDIAN  	     = "be";
	
	/**
	 * BASIM value for little-endian CPU.
	 */
	private static final String BASIM_LITTLE_ENDIAN      = "le";
	

	/**
	 * BASIM key for ISA.
	 */
	private static final String BASIM_ISA_KEY  			 = "arch";

	/**
	 * BASIM value for BA1 ISA.
	 */
	private static final String BASIM_ISA_BA1   		 = "ba1";
	/**
	 * BASIM value for BA2 ISA.
	 */
	private static final String BASIM_ISA_BA2            = "ba2";
	
	
	/**
	 * BASIM key for version of CPU.
	 */
	private static final String BASIM_CPU_VER_KEY        = "ver";
	
	/**
	 * BASIM value for version of CPU.
	 */
	private static final String BASIM_CPU_VER_BA12       = "0x1200";
	
	private static final String BASIM_CPU_VER_BA14       = "0x1400";
	
	/**
	 * BASIM value for version of CPU.
	 */
	private static final String BASIM_CPU_VER_BA22       = "0x2200";
	
	/**
	 * BASIM value for version of CPU.
	 */
	private static final String BASIM_CPU_VER_BA25       = "0x2500";
	
	
	/**
	 * BASIM key for debug section. Enabling or disabling.
	 */
	private static final String BASIM_DEBUG_ENABLED_KEY   = "enabled";

	/**
	 * BASIM value for debug section. Enabling debugging.
	 */
	private static final String BASIM_DEBUG_ENABLED_TRUE  = "1";
	
	/**
	 * BASIM key for debug section URL for GDB server.
	 */
	private static final String BASIM_DEBUG_SOFT_URL_KEY  = "server_url";
	
	/**
	 * BASIM key for UART section. RS-232 connection type.
	 */
	private static final String BASIM_UART_RS232_KEY      = "rs232_bus";

	/**
	 * BASIM key for console section. Bus.
	 */
	private static final String BASIM_CONSOLE_BUS_KEY     = "bus";
	
	/**
	 * BASIM key for console section. URL.
	 */
	private static final String BASIM_CONSOLE_URL_KEY     = "url"; 
	
	/**
	 * BASIM key for console section. Input FD.
	 */
	private static final String BASIM_CONSOLE_FDIN_KEY    = "in";
	
	/**
	 * BASIM key for console section. Output FD.
	 */
	private static final String BASIM_CONSOLE_FDOUT_KEY   = "out";
	
	/**
	 * BASIM key for console section. Input filename.
	 */
	private static final String BASIM_CONSOLE_FILEIN_KEY  = "in";
	
	/**
	 * BASIM key for console section. Output filename.
	 */
	private static final String BASIM_CONSOLE_FILEOUT_KEY = "out";	
	
	/**
	 * BASIM key for console section. Xterm arguments.
	 */
	private static final String BASIM_CONSOLE_XTERM_ARGS_KEY  = "xterm_args";
	
	/**
	 * URL of debugger.
	 */
	private String debuggerUrl = null;
	
	/**
	 * Basim configuration template.
	 */
	private File simCfgtemplate = null;
	
	/**
	 * Dom model for sim.cfg.
	 */
	protected SimCfgDom simCfgDom = null;

	/**
	 * Initialize configurator.
	 */
	public BasimConfigurator() {
		// The default template name depends on the host OS, e.g. "sim.cfg." followed by the OS
		// detector's name.
		setDefaultTemplate();
		readTemplate();
	}
	
	/**
	 * Initialize configurator using special template.
	 * Debugging is disabled.
	 * 
	 * @param templateConfiguration
	 */
	public BasimConfigurator(File templateConfiguration) {
		simCfgtemplate = templateConfiguration;
		readTemplate();
	}
	
	/**
	 * Set debugger URL.
	 * Should be called before apply.
	 * @param url
	 */
	public void setDebuggerURL(String url) {
		debuggerUrl = url;
	}
	
	
	/**
	 * Read simulator configuration template.
	 */
	private void readTemplate() {
		// Only reached with a null template when the File constructor was given null; the per-OS
		// default is used instead.
		if(simCfgtemplate == null) {
			setDefaultTemplate();
		}
		
		// On a read failure simCfgDom stays null, so every later apply or write call fails with a
		// NullPointerException.
		try {
			simCfgDom = new SimCfgDom(simCfgtemplate.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			BASEPlugin.logError("Can't read template sim.cfg.", e);
		}
	}


	private void setDefaultTemplate() {
		String templateFilename = new StringBuilder()
			                      .append("sim.cfg.")
			                      .append( OSDetector.getOS().toString() ).toString();
		// If the toolchain root can't be resolved, simCfgtemplate stays as it was, which is null
		// when called from the default constructor.
		try {
			simCfgtemplate = new File(ToolchainsPlugin.getCommonToolchainRoot(), templateFilename);
		} catch (IOException e) {
			e.printStackTrace();
			BASEPlugin.logError("Can't get toolchain data: ", e);
		}
	}
	
	/**
	 * Writes a temporary copy of the current DOM; the template file itself is never overwritten by
	 * this method.
	 */
	public File writeConfiguration() throws IOException {
		return simCfgDom.writeTemporarySimCfg();
	}

	/**
	 * Always writes to the fixed name sim.tmp.cfg under the toolchain root, so repeated calls
	 * overwrite the same file.
	 */
	public File writePermanentConfiguration() throws IOException {
		File toolchainRoot = ToolchainsPlugin.getToolchainRoot();
		File rewrite = new File(toolchainRoot, "sim.tmp.cfg");
		simCfgDom.writeSimCfg(rewrite);
		return rewrite;
	}
	
	public File writePermanentConfiguration(File f) throws IOException {
		simCfgDom.writeSimCfg(f);
		return f;
	}
	
	/**
	 * Apply system configuration options to basim.
	 * 
	 * @param cfg
	 */
	public void apply(SystemConfig cfg){
		applySysconfig(cfg);
	}


	/**
	 * basim can't run without a console, so "disabled" means a TCP console whose connection is
	 * simply never opened by the plugin.
	 */
	protected void applyConsoleConfig(boolean consoleEnabled) {
		if(consoleEnabled) {
			//We have to keep set console connector. 
			//And it is already has been set.
			//Nothing to do.
		}else{
			//Console is disabled. 
			//But we can't disable console on basim level.
			//We have to connect TCP console and just disable connectivity on server level.
			
			//Remove all console sections but TCP one.
			removeConsoleSectionsBut(BASIM_SECTION_232_TCP);
						
			//If we have several TCP sections, remove all but first one.
			SimCfgSection[] tcpSections = simCfgDom.getSections(BASIM_SECTION_232_TCP);
			// Keeps exactly one TCP section: extras beyond the first are removed, and one is
			// created only when none exists.
			if(tcpSections.length >= 1) {
				for(int i = 1; i < tcpSections.length; i++) {
					simCfgDom.remove(tcpSections[i]);
				}
			}else {
				simCfgDom.addSection( createTCPConsoleSection(null) );
			}
			
			// Re-reads the sections because addSection may have just created the only one, and
			// resets its URL to localhost on a fresh free port.
			SimCfgSection[] rs232tcpSection = simCfgDom.getSections(BASIM_SECTION_232_TCP);
			if(rs232tcpSection.length > 0) { 
				modifyTCPConsoleSectionUrl(rs232tcpSection[0], null);
			}
		}		
	}
	
	/**
	 * Remove all console sections from DOM.
	 */
	private void removeAllConsoleSections() {
		// The argument matches none of the console section names, so all five console section
		// types are removed.
		this.removeConsoleSectionsBut("![should not exist]");
	}


	/**
	 * Remove all console related sections but one, whose name passed in
	 * argument list.
	 * @param nameOfSectionToKeep
	 */
	private void removeConsoleSectionsBut(String nameOfSectionToKeep) {
	    if(!nameOfSectionToKeep.equals( BASIM_SECTION_232_FD ))
	    	simCfgDom.remove(BASIM_SECTION_232_FD);
	    
		if(!nameOfSectionToKeep.equals( BASIM_SECTION_232_XTERM ))
			simCfgDom.remove(BASIM_SECTION_232_XTERM);
		
		if(!nameOfSectionToKeep.equals(BASIM_SECTION_232_FILE ))
			simCfgDom.remove(BASIM_SECTION_232_FILE);
		
		if(!nameOfSectionToKeep.equals( BASIM_SECTION_232_TTY ))
			simCfgDom.remove(BASIM_SECTION_232_TTY);
		
		if(!nameOfSectionToKeep.equals( BASIM_SECTION_232_TCP ))
			simCfgDom.remove(BASIM_SECTION_232_TCP);
	}
	
	/**
	 * Set console related options according to existing connection type.
	 * @param cc
	 */
	public void apply(ConsoleConfig cc){
		
		//Console config can be null or not used.
		if(cc == null) {
			// A null config is treated the same as a disabled console.
			applyConsoleConfig(false);
		}else {
			// The enabled path does nothing here; the concrete connector is set by the call below.
			applyConsoleConfig(cc.isConsoleEnabled());
			if(cc.isConsoleEnabled()) {
				applyConsoleConfig(cc.getConsole());
			}
		}
	}

	/**
	 * Apply console config according to console configuration.
	 * 
	 * @param console
	 */
	protected void applyConsoleConfig(Console console) {
		// Each case drops every other console section first, so at most one console type survives.
		switch (console.getSimConnector()) {
		case FILE:
			//Use File console socket.
			setConsoleFile(console);
			break;
		case FD:
			//Use File-Descriptor console socket.
			setConsoleFD();
			break;
		case TCP:
			//Use TCP console socket.
			setConsoleTCP(console);
			break;
		case XTERM:
			//Use Xterm socket.
			setConsoleXterm();
			break;
		default:
			// Reached for any connector value other than FILE, FD, TCP or XTERM.
			throw new IllegalArgumentException("Unsupported console basim connector.");
		}
	}
	
	
	private void setConsoleFile(Console console) {
		removeConsoleSectionsBut(BASIM_SECTION_232_FILE);
		// An existing file section is reused so that template values not set below are kept.
		SimCfgSection fileConSection = simCfgDom.getSection(BASIM_SECTION_232_FILE);
		if(fileConSection == null) {
			fileConSection = createFileConsoleSection();
		}
		
		// Only a FileConsole can override the file names; other consoles keep the template or
		// default names.
		if(console instanceof FileConsole) {
			FileConsole fConsole = (FileConsole) console;
			if(fConsole.getInput() != null) {
				String escapedInputFilename = OSHelper.getEscapedFilename(fConsole.getInput());
				// Filenames are escaped for the OS, then wrapped in double quotes as sim.cfg
				// string values.
				fileConSection.put(BASIM_CONSOLE_FILEIN_KEY, new StringBuilder().append("\"").
						                                              append(escapedInputFilename)
						                                              .append("\"").toString());
			}
			if(fConsole.getOutput() != null) {
				String escapedOutputFilename = OSHelper.getEscapedFilename(fConsole.getOutput());
				fileConSection.put(BASIM_CONSOLE_FILEOUT_KEY, new StringBuilder().append("\"").
                                              append(escapedOutputFilename)
                                              .append("\"").toString());
			}
		}

		// Added back even if it came from the DOM; this relies on addSection handling an existing
		// section.
		simCfgDom.addSection(fileConSection);
	}
	
	private void setConsoleXterm() {
		removeConsoleSectionsBut(BASIM_SECTION_232_XTERM);
		SimCfgSection xtermSection = simCfgDom.getSection(BASIM_SECTION_232_XTERM);
		if(xtermSection == null){
			xtermSection = createXtermConsoleSection();
		}
		
		simCfgDom.addSection(xtermSection);
	}
	
	private void setConsoleFD() {
		// Unlike the other types, any existing FD section is dropped and rebuilt, so the in/out
		// descriptors are always reset to 0 and 1.
		removeAllConsoleSections();
		SimCfgSection fdSection = createFDConsoleSection();
		simCfgDom.addSection(fdSection);
	}
	
	/**
	 * Set basim console based on TCP connection.
	 * @param console Console object. Bound with used in plugin connection.
	 */
	private void setConsoleTCP(Console console) {
		removeConsoleSectionsBut(BASIM_SECTION_232_TCP);
		String serverUrl = null;
		// Any other console has no server URL, so a free local port is used.
		if(console instanceof PuTTYConsole) {
			serverUrl = ((PuTTYConsole) console).getBasimServerUrl();
		}
		
		SimCfgSection tcpSection = simCfgDom.getSection(BASIM_SECTION_232_TCP);
		if(tcpSection == null) {
			tcpSection = createTCPConsoleSection(serverUrl);
		}else{
			// An existing section is reused, but its URL is always rewritten, to localhost with a
			// free port when there is no server URL.
			modifyTCPConsoleSectionUrl(tcpSection, serverUrl);
		}
		simCfgDom.addSection( tcpSection );
	}



	private SimCfgSection createXtermConsoleSection() {
		SimCfgSection xtSection = new SimCfgSection(BASIM_SECTION_232_XTERM);
		this.modifyConsoleSectionBus(xtSection, null);
		// Empty quoted string, so xterm gets no extra arguments.
		xtSection.put(BASIM_CONSOLE_XTERM_ARGS_KEY, "\"\"");
		return xtSection;
	}
	
	private SimCfgSection createFileConsoleSection() {
		SimCfgSection fcSection = new SimCfgSection(BASIM_SECTION_232_FILE);
		modifyConsoleSectionBus(fcSection, null);
		// Relative default names, used when no FileConsole names are supplied.
		fcSection.put(BASIM_CONSOLE_FILEIN_KEY, "\"console.input.txt\"");
		fcSection.put(BASIM_CONSOLE_FILEOUT_KEY, "\"console.output.txt\"");
		return fcSection;
	}

	private SimCfgSection createFDConsoleSection() {
		SimCfgSection fdSection = new SimCfgSection(BASIM_SECTION_232_FD);
		modifyConsoleSectionBus(fdSection, null);
		//Standard infile and outfile. 
		fdSection.put(BASIM_CONSOLE_FDIN_KEY, "0");
		fdSection.put(BASIM_CONSOLE_FDOUT_KEY, "1");
		return fdSection;
	}
	
	private SimCfgSection createTCPConsoleSection(String url) {
		SimCfgSection tcpSection = new SimCfgSection(BASIM_SECTION_232_TCP);
		modifyConsoleSectionBus(tcpSection, null);
		modifyTCPConsoleSectionUrl(tcpSection, url);
		return tcpSection;
	}

	/**
	 * Bus order: the explicit argument, then the first uart section's rs232_bus, then "rs232:0.0";
	 * the value is stored in quotes.
	 */
	private void modifyConsoleSectionBus(SimCfgSection section, String bus) {
		String sBus = bus;
		if(sBus == null) {
			sBus = getConsoleBus();
		}
		if(sBus == null) {
			//Use RS232:0.0 as default.
			sBus = "rs232:0.0";
		}
		section.put(BASIM_CONSOLE_BUS_KEY, new StringBuilder().append("\"").
				                                        append(sBus).
				                                        append("\"").toString());
	}
	
	/**
	 * If url has no ":" symbol it will add free port to it.
	 * @param section
	 * @param url
	 */
	private void modifyTCPConsoleSectionUrl(SimCfgSection section, String url) {
		String sUrl = url;
		if(sUrl == null) {
			sUrl = "localhost";
		}
		
		if(sUrl.contains(":") == false) {
			sUrl = new StringBuilder(sUrl)
			      .append(":")
			      .append(Integer.toString(LaunchUtilities.findFreePort()))
			      .toString();
		}
		section.put(BASIM_CONSOLE_URL_KEY, new StringBuilder()
		                                    .append("\"")
		                                    .append(sUrl)
		                                    .append("\"")
		                                    .toString());
	}
	
	/**
	 * Returns null when there is no TCP section, no URL, or an unparsable URL.
	 */
	public URL getTCPConsoleUrl() {
		SimCfgSection tcpConsoleSection = simCfgDom.getSection(BASIM_SECTION_232_TCP);
		if(tcpConsoleSection == null) {
			return null;
		}
		// The stored value is a quoted host:port; it is given basim's tcp scheme, which no handler
		// of java.net knows, so the URL gets a handler that opens no connection.
		Object url = tcpConsoleSection.get(BASIM_CONSOLE_URL_KEY);
		if(url != null && url instanceof String) {
			try {
				return new URL(null, "tcp://" + ((String) url).replace("\"", ""), new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						throw new IOException("No connection to a raw TCP console: " + u);
					}
				});
			} catch (MalformedURLException e) {
				BASEPlugin.logError("Malformed URL in sim.cfg / rs233_tcp / url", e);
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Order matters only for the cpu sections, which get endianness first and then arch and ver.
	 */
	private void applySysconfig(SystemConfig cfg) {
		applyEndianness(cfg);
		applyCPUOptions(cfg);
		applyDebugOptions(cfg);
	}

	/**
	 * Enable debug sections.
	 * Set debugger URL or remove software debugging sections.
	 * Url is preset by setDebuggerURL.
	 * @param cfg Sysconfig object.
	 */
	private void applyDebugOptions(SystemConfig cfg) {
		// Every debug section is enabled even when no debugger URL is set; a missing debug section
		// is an error only if a URL was set.
		SimCfgSection[] sections = simCfgDom.getSections(BASIM_SECTION_DEBUG);
		if(sections.length < 1){
			if(debuggerUrl != null) {
				throw new IllegalArgumentException("Underlying sim.cfg has no debug sections. Debugging is not possible.");
			}
		}
		
		for(SimCfgSection section: sections) {
		    section.put(BASIM_DEBUG_ENABLED_KEY, BASIM_DEBUG_ENABLED_TRUE);
		}
		
		// Requesting debugging fails when no dbg_soft section exists; without a URL all dbg_soft
		// sections are removed.
		sections = simCfgDom.getSections(BASIM_SECTION_DEBUG_SOFT);
		if(!(debuggerUrl == null) ) { //debugging requested. set URL of software debugging sections.
			if(sections.length < 1){
				if(debuggerUrl != null) {
					throw new IllegalArgumentException("Underlying sim.cfg has no soft debug sections. Debugging is not possible.");
				}
			}
			for(SimCfgSection section: sections) {
			    section.put(BASIM_DEBUG_SOFT_URL_KEY, "\"" + debuggerUrl + "\"");
			}	
		}else{  //no debug requested. removing.
			simCfgDom.remove(BASIM_SECTION_DEBUG_SOFT);
		}
	}
	
	
	private void applyCPUOptions(SystemConfig cfg) {
		SimCfgSection[] cpuSections = simCfgDom.getSections(BASIM_SECTION_CPU);
	    for(SimCfgSection cpuSection : cpuSections) {
		    cpuSection.put(BASIM_ISA_KEY, getBasimIsa(cfg));
		    cpuSection.put(BASIM_CPU_VER_KEY, getBasimCpuVersion(cfg));
	    }	
	}	
	
	/**
	 * Update endianness of CPU and memory sections.
	 * @param cfg
	 */
	private void applyEndianness(SystemConfig cfg) {
		// Overwrites endianness wherever the key already exists, and adds it to cpu and memory
		// sections (any case) that lack it.
		for(SimCfgSection section: simCfgDom.getSections()) {
			Object value = section.get(BASIM_ENDIANNESS_KEY);
			if(value != null) {
				section.put(BASIM_ENDIANNESS_KEY, getBasimEndianness(cfg));
			}else {
				if( (section.getName().equalsIgnoreCase(BASIM_SECTION_CPU) )
			      ||(section.getName().equalsIgnoreCase(BASIM_SECTION_MEMORY) ) ){
					section.put(BASIM_ENDIANNESS_KEY, getBasimEndianness(cfg));
				}
				
			}
		}
	}

	
	
	/**
	 * Any endianness whose name is not big-endian maps to "le".
	 */
	private String getBasimEndianness(SystemConfig sysConfig) {
		if( sysConfig.getPrimaryCPU().getEndianness().toString()
				                   .equals(new BigEndian().toString()) ) {
			return BASIM_BIG_ENDIAN;
		}else {
			return BASIM_LITTLE_ENDIAN;
		}	
	}

	/**
	 * Any ISA other than BA1 maps to "ba2".
	 */
	private String getBasimIsa(SystemConfig sysConfig) {
		if( sysConfig.getPrimaryCPU().getISA().toString()
                .equals(new BA1().toString()) ) {
			return BASIM_ISA_BA1;
		}else {
			return BASIM_ISA_BA2;
		}
	}
	
	/**
	 * Any CPU model other than BA12, BA14 and BA22 falls through to the BA25 version.
	 */
	private String getBasimCpuVersion(SystemConfig sysConfig) {
		if( sysConfig.getPrimaryCPU().getModel().toString()
                .equals(new BA12().toString()) ) {
			return BASIM_CPU_VER_BA12;
		}else {
			if( sysConfig.getPrimaryCPU().getModel().toString()
                    .equals(new BA14().toString()) ) {
				return BASIM_CPU_VER_BA14;
			}else{
				if( sysConfig.getPrimaryCPU().getModel().toString()
	                    .equals(new BA22().toString()) ) {
						return BASIM_CPU_VER_BA22;
				}else{	
						return BASIM_CPU_VER_BA25;
				}
			}
		}
	}
	
	/**
	 * Only the first uart section is read; quotes are stripped because modifyConsoleSectionBus
	 * adds them back.
	 */
	private String getConsoleBus() {
		SimCfgSection[] uarts = simCfgDom.getSections(BASIM_SECTION_UART);
		if(uarts.length > 0) {
			Object bus = uarts[0].get(BASIM_UART_RS232_KEY);
				if(bus != null) {
					if(bus instanceof String) {
						return ((String) bus).replaceAll("\"", "");
					}
				}
		}
		return null;
	}

	/**
	 * Get URL of debugger from sim.cfg.
	 * @param simCfg
	 * @return URL of debugging socket or null if there is no configuration.
	 * @throws IOException
	 */
	public String getDebuggerUrl(File simCfg) throws IOException {
		if(!simCfg.canRead()) {
			throw new IOException("Can't read simulator configuration template file.");
		}
		
		SimCfgDom cfg = new SimCfgDom(simCfg.getAbsolutePath());
		SimCfgSection[] sections = cfg.getSections(BASIM_SECTION_DEBUG_SOFT);
		if(sections.length > 0) {
		     Object url = sections[0].get(BASIM_DEBUG_SOFT_URL_KEY);
			 if(url != null) {
				 if(url instanceof String) {
					return ((String) url).replaceAll("\"", "");
				 }
			 }
		  }
		return null;
    }	
}
