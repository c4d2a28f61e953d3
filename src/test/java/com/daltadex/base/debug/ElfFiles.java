package com.daltadex.base.debug;

import java.io.File;
import java.nio.file.Files;

/**
 * Program files for the launch tests: an ELF header is all the launch reads of a program.
 */
public class ElfFiles {

	/**
	 * Writes a 32-bit ELF header of the byte order (1 little, 2 big endian) to the file.
	 */
	public static void header(File file, int byteOrder) throws Exception {
		// 52 bytes is the size of a 32-bit ELF header. Only the first seven are set and the rest
		// stay zero.
		byte[] header = new byte[52];
		// After the magic come class 1 (32-bit), the byte order and ELF version 1.
		System.arraycopy(new byte[] { 0x7f, 'E', 'L', 'F', 1, (byte) byteOrder, 1 }, 0, header, 0, 7);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), header);
	}
}
