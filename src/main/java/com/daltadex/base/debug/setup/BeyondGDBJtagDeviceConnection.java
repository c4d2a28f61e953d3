package com.daltadex.base.debug.setup;

import java.util.Collection;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.DefaultGDBJtagConnectionImpl;

/**
 * GDB Command Sequences for Host Connection. 
 *
 */
public class BeyondGDBJtagDeviceConnection extends DefaultGDBJtagConnectionImpl
{
	/**
	 * Connect to the JTAG target by the specific instruction.
	 * 
	 * @param target - string with the connection that should be sent
	 * to the GDB.
	 */
	public void doRemote(String target, Collection<String> cmdQueue) {
		String dev = "";
		// Unlike the custom connection, an empty target still queues "-target-select jtag " with
		// nothing after it; only null is skipped.
		if (target != null) {
			
			dev = "-target-select jtag " + target;
			addCmd(cmdQueue, dev);
		}
	}

	/**
	 * Sends nothing; no halt command is needed.
	 */
	public void doHalt( Collection<String> cmdQueue ) {
	}

	/**
	 * Sends sleep command, if delay is larger than zero.
	 * <br>
	 * <code>                                                                                                            
  interpreter-exec console "sleep 5"<br>
	 * </code> 
	 * 
	 * @param delay delay value convert to string and pass to 
	 * the sleep command of GDB.
	 */
	public void doDelay(int delay, Collection<String> cmdQueue) {
		// Zero or negative delays queue nothing; a delay of 5 becomes console "sleep 5".
		if (delay > 0) {
			addCmd(cmdQueue,
					"-interpreter-exec console \"sleep " + Integer.toString(delay) + "\"");
		}
	}
	
	/**
	 * Queues a system reset followed by "ereset" without an address, in that order.
	 */
	public void doReset( Collection<String> cmdQueue ) {
		addCmd(cmdQueue, "-interpreter-exec console \"sreset\"");
		addCmd(cmdQueue, "-interpreter-exec console \"ereset\"");
	}

	public void doReset( Collection<String> cmdQueue, long address ) {
		// The address is written as lowercase hex without sign handling, so 4096 gives "ereset
		// 0x1000" and a negative value gives its 16-digit two's-complement form.
		addCmd(cmdQueue, "-interpreter-exec console \"ereset 0x" + Long.toHexString( address )+"\"");
	}

	/**
	 * Sends the "sreset" command.
	 * <br>
	 * <code>                                                                                                            
interpreter-exec console "sreset"<br>
	 * </code> 
	 */
	public void doSystemReset( Collection<String> cmdQueue ) {
		addCmd(cmdQueue, "-interpreter-exec console \"sreset\"");
	}

	/**
	 * Sends the "-file-exec-and-symbols" and "-target-download" commands to GDB to load the image.
	 */
	public void doLoadImage( String imageFileName, String imageOffset, Collection<String> cmdQueue ) {
		// Symbols are loaded from the same file before the download; imageOffset is appended as
		// given, so a null offset adds the text "null".
		addCmd(cmdQueue, "-file-exec-and-symbols " + escapeScpaces(imageFileName));
		addCmd(cmdQueue, "-target-download "
				+ escapeScpaces(imageFileName) + " " + imageOffset );
	}

	/**
	 * Sends the "add-symbol-file" command to GDB, or "-file-symbol-file" when no offset is given.
	 */
	public void doLoadSymbol( String symbolFileName, String symbolOffset, Collection<String> cmdQueue ) {
		String file = escapeScpaces( symbolFileName );
		// Null or empty offset selects the MI symbol-file command; any other offset is passed
		// through as text to the console command.
		if( symbolOffset == null || symbolOffset.length() == 0 )
			addCmd(cmdQueue, "-file-symbol-file " + file);
		else
			addCmd(cmdQueue, "add-symbol-file " + file + " " + symbolOffset);
	}
	
	/**
	 * Sends the "continue" command.
	 * This will leave the CPU running, and GDB will stop the CPU if a breakpoint
	 * is reached.
	 */
	public void doContinue( Collection<String> cmdQueue ) {
		String goCommand = "-exec-continue";
		addCmd(cmdQueue, goCommand);
	}
	
	/**
	 * The host/port form of remote connection is not offered by this connection type and always
	 * throws.
	 */
	@Override
	public void doRemote(String ip, int port, Collection<String> cmdQueue) {
		throw new UnsupportedOperationException();
	}
}
