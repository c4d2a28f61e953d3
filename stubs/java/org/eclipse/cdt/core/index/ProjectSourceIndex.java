// Stand-in for the Eclipse/CDT host API: the index of a project read from its C/C++ sources: a function's binding is known by
// its definitions (a name followed by a parameter list and a body, outside any braces).
package org.eclipse.cdt.core.index;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProjectSourceIndex implements IIndex {
	private static final Pattern SOURCE = Pattern.compile(".*\\.(c|h|cc|cpp|cxx|hpp|hh)$");
	private static final Pattern COMMENT = Pattern.compile("/\\*[\\s\\S]*?\\*/|//[^\\n]*");
	private static final Pattern BODY = Pattern.compile("\\s*\\{");

	private final File fProjectDir;

	public ProjectSourceIndex(File projectDir) {
		fProjectDir = projectDir;
	}

	/**
	 * Takes no lock in this stub, unlike CDT's index, where a reader must hold the read lock and
	 * release it afterwards.
	 */
	public void acquireReadLock() {
	}

	public void releaseReadLock() {
	}

	/**
	 * This stub ignores the filter and the monitor, so every call rescans the project's source
	 * files. It returns at most one binding, which holds every definition found for the name.
	 */
	public IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException {
		List<IIndexName> names = new ArrayList<IIndexName>();
		try (Stream<Path> files = Files.walk(fProjectDir.toPath())) {
			for (Path p : (Iterable<Path>) files.filter(f -> SOURCE.matcher(f.toString()).matches())::iterator)
				definitions(p.toFile().getAbsoluteFile(), new String(name), names);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Cannot read the sources of " + fProjectDir, e));
		}
		return names.isEmpty() ? new IIndexBinding[0] : new IIndexBinding[] { new Function(names.toArray(new IIndexName[0])) };
	}

	public IIndexName[] findNames(IBinding binding, int flags) {
		return binding instanceof Function && (flags & FIND_DEFINITIONS) != 0 ? ((Function) binding).fDefinitions : new IIndexName[0];
	}

	private static void definitions(File file, String name, List<IIndexName> names) throws IOException {
		// comments become blanks, so that the offsets stay those of the file
		String text = COMMENT.matcher(Files.readString(file.toPath())).replaceAll(m -> m.group().replaceAll("[^\\n]", " "));
		Matcher m = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*\\(").matcher(text);
		while (m.find()) {
			int depth = 0, end = m.end();
			for (int i = 0; i < m.start(); i++)
				depth += text.charAt(i) == '{' ? 1 : text.charAt(i) == '}' ? -1 : 0;
			for (int parens = 1; end < text.length() && parens > 0; end++)
				parens += text.charAt(end) == '(' ? 1 : text.charAt(end) == ')' ? -1 : 0;
			if (depth == 0 && BODY.matcher(text).region(end, text.length()).lookingAt())
				names.add(new Name(file, m.start(), name.length()));
		}
	}

	private static class Function implements IIndexBinding, IFunction {
		private final IIndexName[] fDefinitions;

		Function(IIndexName[] definitions) {
			fDefinitions = definitions;
		}
	}

	private static class Name implements IIndexName, IASTFileLocation {
		private final File fFile;
		private final int fOffset;
		private final int fLength;

		Name(File file, int offset, int length) {
			fFile = file;
			fOffset = offset;
			fLength = length;
		}

		public IIndexFile getFile() {
			return () -> () -> fFile.toURI();
		}

		public IASTFileLocation getFileLocation() {
			return this;
		}

		public int getNodeOffset() {
			return fOffset;
		}

		public int getNodeLength() {
			return fLength;
		}
	}
}
