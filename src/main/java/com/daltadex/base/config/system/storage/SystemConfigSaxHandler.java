/*
 * Builds a SystemConfig from SAX events for an XML file whose root is system, with cpu, memory,
 * region and description elements beneath it. startElement pushes each element onto an element
 * stack and opens per-element state: a new CPUConfig or MemoryRegion filled from validated
 * attributes, or the inMemory and inDescription flags. endElement pops the stack, which rejects
 * mismatched end tags, then adds the finished CPU or region to the config and clears the state.
 * characters rejects any non-blank text outside a description. startDocument must run before any
 * element, because it creates the config that the end handlers add to.
 */
package com.daltadex.base.config.system.storage;

import com.daltadex.base.config.system.AccessMode;
import com.daltadex.base.config.system.AccessWidth;
import com.daltadex.base.config.system.CPUConfig;
import com.daltadex.base.config.system.IAccessMode;
import com.daltadex.base.config.system.IAccessWidth;
import com.daltadex.base.config.system.MemoryRegion;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.info.hw.cpu.CPU;
import com.daltadex.base.info.hw.cpu.CPUFactory;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing the System Config XML File.
 * Stack based parser for validating single root element and sequential element structure.
 */
class SystemConfigSaxHandler extends DefaultHandler {
	/**
	 * Created in startDocument and filled as cpu and region elements close; getSystemConfiguration
	 * returns it.
	 */
	private SystemConfig sysConfig = null;
	private boolean inMemory = false;
	/**
	 * Non-null only between a region's start and end tags; startElement uses this to reject nested
	 * regions and descriptions outside a region.
	 */
	private MemoryRegion cRegion = null;
	/**
	 * The CPU being built between a cpu start and end tag; fillCPUAttributes may replace it with a
	 * new object.
	 */
	private CPUConfig cCPU = null;
	private boolean inDescription = false;
	private final SystemConfigElementStack elementStack = new SystemConfigElementStack();

	
	private static final String E_SYSTEM = "system";
	private static final String E_CPU = "cpu";
	private static final String E_MEMORY = "memory";
	private static final String E_REGION = "region";
	private static final String E_DESCRIPTION = "description";
	
	private static final String A_REG_NAME = "name";
	private static final String A_REG_ADDRESS = "address";
	private static final String A_REG_LENGTH = "length";
	private static final String A_REG_WIDTH = "width";
	private static final String A_REG_MODE = "mode";
	private static final String A_REG_CACHE = "cache";
	/**
	 * Tokens of the comma-separated mode attribute; upper-case R means readable with read side
	 * effects, as distinct from plain r.
	 */
	private static final String A_REG_ACCESS_READ = "r";
	private static final String A_REG_ACCESS_WRITE = "w";
	private static final String A_REG_ACCESS_EXECUTE = "x";
	private static final String A_REG_ACCESS_READ_WITH_SIDE_EFFECTS = "R";
	
	private static final String A_CPU_MODEL = "model";
	private static final String A_CPU_ENDIANNESS = "endianness";
	private static final String A_CPU_REGISTERS = "registers";

	public SystemConfigSaxHandler() {
	}

	public SystemConfig getSystemConfiguration() {
		return sysConfig;
	}

	/**
	 * Only the config and inMemory are reset here; cRegion, cCPU and inDescription rely on
	 * matching end tags having cleared them.
	 */
	public void startDocument() throws SAXException {
		sysConfig = new SystemConfig();
		inMemory = false;
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		elementStack.push(localName);
		// The number of open system elements decides the case: 0 means the element lies outside a
		// system root, 1 is the normal case, and anything higher means system is nested inside
		// itself.
		switch (elementStack.count(E_SYSTEM)) {
		case 0:
			throw new SAXException("top level element expected: " + E_SYSTEM);
		case 1:
			if (localName.equals(E_SYSTEM)) {
				//only top level element - nothing to do
			}
			else if (localName.equals(E_CPU)) {
				cCPU = new CPUConfig();
				fillCPUAttributes(attributes);
			}
			else if (localName.equals(E_MEMORY)) {
				// inMemory is a single flag rather than a depth, so nested memory elements are
				// refused here.
				if (inMemory)
					throw new SAXException("Memory within memory not supported.");
				inMemory = true;
			}
			else if (localName.equals(E_REGION)) {
				if (!inMemory)
					throw new SAXException("Region tag currently supported only withing memory.");
				if (cRegion != null)
					throw new SAXException("Region within region not supported.");
				cRegion = new MemoryRegion();
				fillRegionAttributes(attributes);
			}
			else if (localName.equals(E_DESCRIPTION)) {
				// Description is only allowed while a region is open, and it cannot be nested.
				if (inDescription)
					throw new SAXException("Description within description not supported.");
				if (cRegion == null)
					throw new SAXException("Description not supported here.");
				inDescription = true;
			}
			else {
				throw new SAXException("unexpected element: " + localName);
			}
			break;
		default:
			throw new SAXException("unexpected element at this place: " + E_SYSTEM);
		}
	}

	/**
	 * Whitespace between elements reaches this callback too, so only text that is non-empty after
	 * all whitespace is removed counts; e.g. "\n\t  " is ignored, but "abc" outside a description
	 * fails.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String str = new String(ch, start, length).trim();
		String contentStr = str.replaceAll( "\\n|\\t|\\s", "" );
		if (!contentStr.isEmpty()) {
			// check if it is in the description tag or not
			if (!inDescription) {
				throw new SAXException("Unexpected text.");
			}
		}
	}	

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Validates that the end tag matches the innermost open element before any state is
		// changed.
		elementStack.pop(localName);
		if (localName.equals(E_SYSTEM)) {
			//nothing to do
		}
		else if (localName.equals(E_CPU)) {
			// The CPU is added only when it closes, so attributes set in fillCPUAttributes,
			// including a replaced CPUConfig, are what get stored.
			sysConfig.addCPU(cCPU);
			cCPU = null;
		}
		else if (localName.equals(E_MEMORY)) {
			inMemory = false;
		}
		else if (localName.equals(E_REGION)) {
			// The region is added to the config's memory when it closes, then cleared so the next
			// region start is allowed.
			sysConfig.getMemory().addRegion(cRegion);
			cRegion = null;
		}
		else if (localName.equals(E_DESCRIPTION)) {
			if (cRegion == null) {
				throw new SAXException("Description not supported here.");
			}
			inDescription = false;
		}
	}

	/**
	 * Matches exactly and is case-sensitive: an absent attribute gives defValue, "yes" and "no"
	 * map to true and false, and anything else such as "Yes" is an error.
	 */
	private boolean parseYesNo(String ynString, boolean defValue) throws SAXException {
		if (ynString == null)
			return defValue;
		else if (ynString.equals("yes"))
			return true;
		else if (ynString.equals("no"))
			return false;
		else
			throw new SAXException("yes or no expected");
	}
	
	private static final HashSet<String> allowedCPUAttributeNames = 
			new HashSet<String>(Arrays.asList(new String[] { A_CPU_MODEL, A_CPU_REGISTERS, A_CPU_ENDIANNESS } ) );
	/**
	 * Empty, so every cpu attribute is optional.
	 */
	private static final HashSet<String> requiredCPUAttributeNames = 
			new HashSet<String>();
	private void fillCPUAttributes(Attributes attributes) throws SAXException {
		verifyAttributes(attributes, allowedCPUAttributeNames, requiredCPUAttributeNames);
		// model is handled before endianness and registers because it replaces cCPU; values set
		// before the replacement would be lost on the discarded object.
		String s = attributes.getValue(A_CPU_MODEL);
		if (s != null) {
			CPU cpu = CPUFactory.create(s);
			if (cpu == null)
				throw new SAXException("unknown CPU model: " + s);
			// CPUConfig(cpu) sets no register count, so the default config's count is kept.
			int gprs = cCPU.getNumberOfGPRs();
			cCPU = new CPUConfig(cpu);
			cCPU.setNumberOfGPRs(gprs);
		}

		s = attributes.getValue(A_CPU_ENDIANNESS);
		if (s != null) {
			Endianness e = EndiannessFactory.create(s);
			if (e == null)
				throw new SAXException("unknown endianness: " + s);
			cCPU.setEndianness(e);
		}
		
		s = attributes.getValue(A_CPU_REGISTERS);
		if (s != null) {
			long n = parseUint(s);
			// Only 16 or 32 are accepted, in either notation parseUint supports, so "0x20" passes
			// as 32 and "24" fails.
			if (n != 16 && n != 32)
				throw new SAXException("Invalid number of GPRs (16 or 32 expected): " + s);
			cCPU.setNumberOfGPRs((int)n);
		}
	}
	
	/**
	 * With no mode attribute, the AccessMode defaults are kept; otherwise every right is cleared
	 * and only the listed tokens are granted, e.g. "r, x" gives read and execute but not write.
	 */
	private IAccessMode createRegionMode(String mode) throws SAXException {
		AccessMode m = new AccessMode();
		if (mode != null) {
			m.setCanRead(false);
			m.setCanWrite(false);
			m.setCanExecute(false);
			m.setReadHasSideEffects(false);
			// Only spaces are stripped before splitting, and an empty attribute yields one empty
			// token, which fails the checks below.
			String[] modes = mode.replace(" ", "").split(",");
			for (String s: modes) {
				if (A_REG_ACCESS_READ.equals(s)) {
					m.setCanRead(true);
				}
				else if (A_REG_ACCESS_READ_WITH_SIDE_EFFECTS.equals(s)) {
					m.setCanRead(true);
					m.setReadHasSideEffects(true);
				}
				else if (A_REG_ACCESS_WRITE.equals(s)) {
					m.setCanWrite(true);
				}
				else if (A_REG_ACCESS_EXECUTE.equals(s)) {
					m.setCanExecute(true);
				}
				else {
					throw new SAXException("Invalid mode (not r,R,w or x).");
				}
			}
		}
		return m;
	}	

	/**
	 * Each token ORs one width flag into the mask, so a repeated token such as "4,4" has no extra
	 * effect; an absent attribute uses the fixed mask 0xf.
	 */
	private IAccessWidth createRegionAccess(String width) throws SAXException {
		int mask = 0;
		if (width != null) {
			String[] widths = width.replace(" ", "").split(",");
			for (String s: widths)
				if (s.equals("1"))
					mask |= AccessWidth.WIDTH_8B;
				else if (s.equals("2"))
					mask |= AccessWidth.WIDTH_16B;
				else if (s.equals("4"))
					mask |= AccessWidth.WIDTH_32B;
				else if (s.equals("8"))
					mask |= AccessWidth.WIDTH_64B;
				else
					throw new SAXException("Invalid access width (not 1,2,4 or 8).");
		}
		else {
			mask = 0xf;
		}
		return new AccessWidth(mask);
	}

	/**
	 * Rejects any attribute not in allowed, then fails on the first required name never seen;
	 * names are compared by local name.
	 */
	private void verifyAttributes(Attributes attributes, Set<String> allowed, Set<String> required) throws SAXException {
		// create HashMap with all names of the required attributes
		HashMap<String, Boolean> reqSet = new HashMap<String, Boolean>();
		// Required names start as unseen (false) and are marked true as attributes are scanned.
		for (String rv: required) {
			reqSet.put(rv,  false);
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getLocalName(i);
			if (!allowed.contains(name))
				throw new SAXException("unexpected attribute: " + attributes.getLocalName(i));
			if (reqSet.containsKey(name))
				reqSet.put(name, true);
		}
		for (Map.Entry<String, Boolean> entry: reqSet.entrySet()) {
			if (entry.getValue().equals(false))
				throw new SAXException("missing attribute: " + entry.getKey());
		}
	}

	private static final HashSet<String> allowedRegionAttributeNames = 
			new HashSet<String>(Arrays.asList(new String[] { A_REG_NAME, A_REG_ADDRESS, A_REG_LENGTH, A_REG_WIDTH, A_REG_MODE, A_REG_CACHE } ) );
	/**
	 * length is the only required region attribute, so verifyAttributes already rejects its
	 * absence before the explicit check below runs.
	 */
	private static final HashSet<String> requiredRegionAttributeNames = 
			new HashSet<String>(Arrays.asList(new String[] { A_REG_LENGTH } ) );
	private void fillRegionAttributes(Attributes attributes) throws SAXException {
		verifyAttributes(attributes, allowedRegionAttributeNames, requiredRegionAttributeNames);
		String s = attributes.getValue(A_REG_NAME);
		if (s != null)
			cRegion.setName(s);
		else
			cRegion.setName("");
		s = attributes.getValue(A_REG_ADDRESS);
		if (s != null)
			cRegion.setAddress(parseUint(s));
		else
			cRegion.setAddress(0L);
		// Length has no default, unlike name (empty string) and address (0).
		s = attributes.getValue(A_REG_LENGTH);
		if (s != null)
			cRegion.setLength(parseUint(s));
		else
			throw new SAXException("length attribute missing");
			
		// The mode must be set before cache, because the cache flag is stored on the mode object,
		// which defaults to cacheable.
		String mode = attributes.getValue(A_REG_MODE);
		cRegion.setMode(createRegionMode(mode));
		
		String cacheable = attributes.getValue(A_REG_CACHE);
		cRegion.getMode().setIsCacheable(parseYesNo(cacheable, true));
		
		String width = attributes.getValue(A_REG_WIDTH);
		cRegion.setWidth(createRegionAccess(width));
	}
	
	/**
	 * A lower-case 0x prefix with hex digits is read in base 16, e.g. "0x1000" gives 4096;
	 * anything else is read as signed decimal, and unparsable input throws NumberFormatException
	 * rather than SAXException.
	 */
	private long parseUint(String str) {
		String s = str.trim();
		if (s.matches("0x[0123456789aAbBcCdDeEfF]+")) {
			s = s.substring(2);
			return Long.parseLong(s, 16);
		}
		else {
			// Also handles "0X10" and negative values, since only the lower-case 0x form takes the
			// hex path.
			return Long.parseLong(s);
		}
	}
}
