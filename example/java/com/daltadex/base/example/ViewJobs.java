package com.daltadex.base.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

import com.daltadex.base.view.simulator.BADebugUIConstants;

/**
 * The views job: the Simulator State and Profile views beside a debug launch on the simulator, in a
 * workbench window whose Debug view selects the launch.
 */
public class ViewJobs {

	/** What the events run by {@link #until} have thrown, in order. */
	public static final List<RuntimeException> unhandled = new CopyOnWriteArrayList<RuntimeException>();

	/** The Debug view: the launches; the one selected is the window's debug context. */
	public static class DebugView implements IDebugContextProvider {
		/**
		 * Copy-on-write, so a listener can register while select is notifying.
		 */
		private final List<IDebugContextListener> listeners = new CopyOnWriteArrayList<IDebugContextListener>();
		private final org.eclipse.swt.widgets.List list;
		/**
		 * Empty until the first select.
		 */
		private ISelection context = TreeSelection.EMPTY;

		DebugView(Composite parent) {
			list = new org.eclipse.swt.widgets.List(parent, SWT.NONE);
		}

		public ISelection getActiveContext() {
			return context;
		}

		public void addDebugContextListener(IDebugContextListener listener) {
			listeners.add(listener);
		}

		/** Shows the launch and selects it, as a click on it does. */
		public void select(ILaunch launch) {
			list.add(launch.getLaunchConfiguration().getName() + " [" + launch.getLaunchMode() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			// The new launch is the last item, so each select appends a line and selects it.
			list.select(list.getItemCount() - 1);
			context = new TreeSelection(new TreePath(new Object[] { launch }));
			// ACTIVATED, as a click in the Debug view sends; the two views follow this context.
			for (IDebugContextListener l : listeners)
				l.debugContextChanged(new DebugContextEvent(this, context, DebugContextEvent.ACTIVATED));
		}
	}

	/** A workbench window with the Debug view and the two views side by side. */
	public static class Window {
		public final Shell shell;
		public final DebugView debugView;
		public final AbstractDebugView state;
		public final AbstractDebugView profile;

		/** Opens the window, the views made from plugin.xml as the workbench shows them. */
		public Window() throws Exception {
			shell = new Shell(Display.getDefault());
			shell.setText("Debug - Beyond BA"); //$NON-NLS-1$
			shell.setLayout(new FillLayout());
			IWorkbenchPage page = new IWorkbenchPage() {
			};
			IWorkbenchWindow window = () -> page;
			PlatformUI.setWorkbench(() -> window);
			SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
			debugView = new DebugView(pane(sash, "Debug")); //$NON-NLS-1$
			// Registered before the views are made, so they find the provider when they start.
			DebugUITools.getDebugContextManager().getContextService(window).addDebugContextProvider(debugView);
			state = showView(sash, window, BADebugUIConstants.ID_STATE_VIEW);
			profile = showView(sash, window, BADebugUIConstants.ID_PROFILE_VIEW);
			// Weights follow the sash's children: Debug, State, Profile; at 1200 pixels that is
			// about 171, 343 and 686.
			sash.setWeights(new int[] { 1, 2, 4 });
			shell.setSize(1200, 420);
			shell.open();
		}

		/** Closes the views, then the windows. */
		public void close() {
			// Views first, while their controls still exist; then every shell, editors included.
			state.dispose();
			profile.dispose();
			for (Shell s : Display.getDefault().getShells())
				s.dispose();
		}
	}

	/**
	 * Opens the views, starts a debug launch of the configuration, which the Debug view then
	 * selects; refreshes the State view, sets its reference, refreshes it again; refreshes the
	 * Profile view, cycles its modes, opens the source of its top row in line and in function mode;
	 * terminates the launch and refreshes both views again. Prints the views' rows as it goes.
	 */
	public static void views(String name) throws Exception {
		Window w = new Window();
		ILaunch launch = DebugJobs.start(name, "debug"); //$NON-NLS-1$
		if (launch == null)
			return;
		w.debugView.select(launch);
		// Up to 10 s, until the State view has its two rows with a number in the first and the
		// Profile view has rows, i.e. the views show the launch.
		until(() -> rows(w.state).size() == 2 && rows(w.state).get(0).matches(".*\\d.*") && !rows(w.profile).isEmpty(), 10000); //$NON-NLS-1$
		print(w.state, "Launch selected"); //$NON-NLS-1$
		press(w.state, "Refresh"); //$NON-NLS-1$
		print(w.state, "Refresh"); //$NON-NLS-1$
		press(w.state, "Set Reference"); //$NON-NLS-1$
		print(w.state, "Set Reference"); //$NON-NLS-1$
		// Sleeps without running events, so time passes between Set Reference and Refresh.
		Thread.sleep(500);
		press(w.state, "Refresh"); //$NON-NLS-1$
		print(w.state, "Refresh"); //$NON-NLS-1$
		press(w.profile, "Refresh"); //$NON-NLS-1$
		print(w.profile, "Refresh"); //$NON-NLS-1$
		// Three presses cycle the three modes back to the first; the top row is opened after the
		// first press and again after the loop.
		for (int i = 0; i < 3; i++) {
			press(w.profile, "Function/Line/Instruction"); //$NON-NLS-1$
			print(w.profile, "Function/Line/Instruction"); //$NON-NLS-1$
			if (i == 0)
				openTopRow(w.profile);
		}
		openTopRow(w.profile);
		DebugJobs.terminate(launch);
		// Lets the termination events reach the views before they are refreshed.
		settle(1000);
		press(w.state, "Refresh"); //$NON-NLS-1$
		print(w.state, "Refresh after the end"); //$NON-NLS-1$
		press(w.profile, "Refresh"); //$NON-NLS-1$
		print(w.profile, "Refresh after the end"); //$NON-NLS-1$
		w.close();
	}

	/**
	 * Makes the view plugin.xml declares under the id, starts it with a site in the window, puts
	 * the actions of its view contributions on its tool bar and has it make its control.
	 */
	public static AbstractDebugView showView(Composite parent, IWorkbenchWindow window, String id) throws Exception {
		for (Element e : Example.extensions("org.eclipse.ui.views", "view")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!e.getAttribute("id").equals(id)) //$NON-NLS-1$
				continue;
			AbstractDebugView view = (AbstractDebugView) Example.create(e);
			view.init(() -> window);
			Composite pane = pane(parent, e.getAttribute("name")); //$NON-NLS-1$
			ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
			// The tool bar goes into the pane's box, between the label and the pane; press relies
			// on it being the box's second child.
			toolBar.createControl(pane.getParent()).moveAbove(pane);
			for (Element a : Example.extensions("org.eclipse.ui.viewActions", "action")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!((Element) a.getParentNode()).getAttribute("targetID").equals(id)) //$NON-NLS-1$
					continue;
				IViewActionDelegate delegate = (IViewActionDelegate) Example.create(a);
				delegate.init(view);
				Action action = new Action(a.getAttribute("label")) { //$NON-NLS-1$
					@Override
					public void run() {
						delegate.run(this);
					}
				};
				action.setId(a.getAttribute("id")); //$NON-NLS-1$
				action.setToolTipText(a.getAttribute("tooltip")); //$NON-NLS-1$
				toolBar.add(action);
			}
			toolBar.update(true);
			view.createPartControl(pane);
			return view;
		}
		throw new IllegalArgumentException("No view " + id + " in plugin.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return a titled pane of the window for a view's control. */
	private static Composite pane(Composite parent, String title) {
		Composite box = new Composite(parent, SWT.BORDER);
		box.setLayout(new GridLayout());
		new Label(box, SWT.NONE).setText(title);
		Composite pane = new Composite(box, SWT.NONE);
		pane.setLayout(new FillLayout());
		pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return pane;
	}

	/** Presses the view's tool bar button of that label, then lets the view show what comes. */
	public static void press(AbstractDebugView view, String label) {
		// The viewer control's parent is the pane, its parent the box made by pane().
		Composite box = view.getViewer().getControl().getParent().getParent();
		for (ToolItem item : ((ToolBar) box.getChildren()[1]).getItems())
			if (item.getText().equals(label))
				Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
		settle(1500);
	}

	/** Double-clicks the view's top row. */
	public static void openTopRow(AbstractDebugView view) {
		Tree tree = (Tree) view.getViewer().getControl();
		if (tree.getItemCount() == 0)
			return;
		tree.setSelection(tree.getItem(0));
		Event e = new Event();
		e.item = tree.getItem(0);
		// DefaultSelection with the item set is what a double-click sends.
		tree.notifyListeners(SWT.DefaultSelection, e);
		for (String editor : editors())
			System.out.println("Editor " + editor); //$NON-NLS-1$
	}

	/** @return for each editor window: its title, the line of its selection and the text selected. */
	public static List<String> editors() {
		List<String> editors = new ArrayList<String>();
		for (Shell s : Display.getDefault().getShells())
			if (s.getChildren().length == 1 && s.getChildren()[0] instanceof StyledText) {
				StyledText text = (StyledText) s.getChildren()[0];
				// getLineAtOffset counts from 0; the +1 gives the line number as an editor shows
				// it.
				editors.add(s.getText() + ":" + (text.getLineAtOffset(text.getSelection().x) + 1) + ": " + text.getSelectionText().trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		return editors;
	}

	/** @return the view's column headers, then its rows, each its columns' texts joined by " | ". */
	public static List<String> rows(AbstractDebugView view) {
		Tree tree = (Tree) view.getViewer().getControl();
		List<String> rows = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			StringBuilder row = new StringBuilder();
			// At least one column, so a tree without columns still gives each item's text.
			for (int i = 0; i < Math.max(1, tree.getColumnCount()); i++)
				row.append(i == 0 ? "" : " | ").append(item.getText(i)); //$NON-NLS-1$ //$NON-NLS-2$
			rows.add(row.toString());
		}
		return rows;
	}

	private static void print(AbstractDebugView view, String after) {
		StringBuilder headers = new StringBuilder();
		for (TreeColumn c : ((Tree) view.getViewer().getControl()).getColumns())
			headers.append(headers.length() == 0 ? "" : " | ").append(c.getText()); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(view.getClass().getSimpleName() + " after " + after + ": " + headers); //$NON-NLS-1$ //$NON-NLS-2$
		for (String row : rows(view))
			System.out.println("  " + row); //$NON-NLS-1$
	}

	/** Runs the display's events for that long. */
	public static void settle(long millis) {
		// The condition never holds, so this always runs the full time.
		until(() -> false, millis);
	}

	/**
	 * Runs the display's events until the condition holds or the time is up; what an event throws
	 * is told (the first, then how many more) and kept in {@link #unhandled}, and the loop goes on,
	 * as the workbench's event loop does.
	 */
	public static void until(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		int errors = 0;
		// The condition is checked before each event, so nothing runs when it already holds.
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			try {
				// No event pending: sleep briefly instead of spinning.
				if (!display.readAndDispatch())
					Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the loop early, without printing the count.
				return;
			} catch (RuntimeException e) {
				unhandled.add(e);
				// Only the first is printed, by its cause when it has one; the rest are counted.
				if (errors++ == 0)
					System.out.println("Unhandled event loop exception: " + (e.getCause() != null ? e.getCause() : e)); //$NON-NLS-1$
			}
		}
		if (errors > 1)
			System.out.println("  and " + (errors - 1) + " more"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds example/ba/profile.c in the project folder with the system's gcc (x86-64 or aarch64),
	 * its functions linked where the stand-in basim runs code (the BA toolchain here only stands
	 * in), as the README tells.
	 * 
	 * @return the program, profile.elf
	 */
	public static File buildProfileProgram(File project) throws Exception {
		File source = new File(project, "profile.c"); //$NON-NLS-1$
		// Copied from the working directory; REPLACE_EXISTING lets a rerun overwrite the earlier
		// copy.
		Files.copy(new File("example/ba/profile.c").toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$
		File elf = new File(project, "profile.elf"); //$NON-NLS-1$
		// -nostdlib with -e main: no C start-up files are linked, and main is the entry point.
		Process gcc = new ProcessBuilder("gcc", "-g", "-O0", "-nostdlib", "-no-pie", "-fcf-protection=none", "-mno-omit-leaf-frame-pointer", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"-e", "main", "-Wl,--section-start=ba_init=0x100,--section-start=ba_main=0x140,--section-start=ba_sub=0x300", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"-o", elf.getAbsolutePath(), source.getAbsolutePath()).inheritIO().start(); //$NON-NLS-1$
		// inheritIO sends gcc's messages to this console; only the exit code is checked here.
		if (gcc.waitFor() != 0)
			throw new IllegalStateException("gcc failed on " + source); //$NON-NLS-1$
		return elf;
	}
}
