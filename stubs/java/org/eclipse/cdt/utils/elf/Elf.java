// Stand-in for the Eclipse/CDT host API: ELF file reader (header only).
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads the ELF identification of the file: magic number, class (32/64 bit) and byte order. */
public class Elf {
	private static final int ELFCLASS32 = 1;
	private static final int ELFCLASS64 = 2;
	private static final int ELFDATA2LSB = 1;
	private static final int ELFDATA2MSB = 2;

	public static class Attribute {
		private final boolean fLittleEndian;

		Attribute(boolean littleEndian) {
			fLittleEndian = littleEndian;
		}

		public boolean isLittleEndian() {
			return fLittleEndian;
		}
	}

	private final RandomAccessFile fFile;
	private final Attribute fAttribute;

	/** Opens the file (until dispose()) and reads its ELF header; IOException if it is not ELF. */
	public Elf(String file) throws IOException {
		fFile = new RandomAccessFile(file, "r");
		try {
			byte[] ident = new byte[16];
			fFile.readFully(ident);
			if (ident[0] != 0x7f || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F')
				throw new IOException(file + ": not an ELF file");
			if (ident[4] != ELFCLASS32 && ident[4] != ELFCLASS64)
				throw new IOException(file + ": unknown ELF class " + ident[4]);
			if (ident[5] != ELFDATA2LSB && ident[5] != ELFDATA2MSB)
				throw new IOException(file + ": unknown ELF data encoding " + ident[5]);
			fAttribute = new Attribute(ident[5] == ELFDATA2LSB);
		} catch (IOException e) {
			fFile.close();
			throw e;
		}
	}

	/**
	 * Only the byte order is read here; CDT's Elf.Attribute also gives CPU, type and width.
	 */
	public Attribute getAttributes() throws IOException {
		return fAttribute;
	}

	public void dispose() {
		try {
			fFile.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
