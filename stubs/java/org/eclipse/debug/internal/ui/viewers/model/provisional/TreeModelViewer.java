// Stand-in for the Eclipse/CDT host API: tree model viewer: a real SWT tree whose columns, children and labels are asked of the
// adapters of its input and elements with update objects; a CONTENT delta from the input's model proxy refreshes it.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A refresh asks again, from the input down, for the number of children and the children, then
 * for the labels of the rows it shows: those whose element stays are labelled again, a new child's
 * row is asked its labels and whether it has children (whose children are then shown expanded).
 * The answers come on any thread and are put into the tree on the display's thread; those of an
 * earlier refresh are dropped. A failed request leaves the rows as they are: where the children
 * are not given, the rows shown are labelled again; where labels are not given, a row keeps its
 * last ones.
 */
public class TreeModelViewer extends Viewer implements IModelChangedListener {
	private final Tree fTree;
	private final Display fDisplay;
	private final IPresentationContext fContext;
	private final List<IDoubleClickListener> fDoubleClickListeners = new CopyOnWriteArrayList<IDoubleClickListener>();
	private Object fInput;
	private IModelProxy fProxy;
	private IColumnPresentation fColumns;
	private boolean fShowColumns = true;
	private int fGeneration;

	public TreeModelViewer(Composite parent, int style, IPresentationContext context) {
		fTree = new Tree(parent, style);
		fDisplay = parent.getDisplay();
		fContext = context;
		fTree.setLinesVisible(true);
		fTree.addListener(SWT.DefaultSelection, e -> {
			DoubleClickEvent event = new DoubleClickEvent(this, getSelection());
			for (IDoubleClickListener l : fDoubleClickListeners)
				l.doubleClick(event);
		});
		fTree.addListener(SWT.Dispose, e -> setProxy(null));
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		fDoubleClickListeners.add(listener);
	}

	@Override
	public Control getControl() {
		return fTree;
	}

	@Override
	public Object getInput() {
		return fInput;
	}

	/** Installs the input's model proxy and column presentation, then fills the tree. */
	@Override
	public void setInput(Object input) {
		fInput = input;
		IModelProxyFactory factory = adapter(input, IModelProxyFactory.class);
		setProxy(factory == null ? null : factory.createModelProxy(input, fContext));
		resetColumns();
		refresh();
	}

	/** Hides the columns, or shows them again as the column presentation gives them now. */
	public void setShowColumns(boolean show) {
		fShowColumns = show;
		resetColumns();
		refresh();
	}

	@Override
	public void refresh() {
		fGeneration++;
		if (fInput == null) {
			fTree.removeAll();
			return;
		}
		fill(null, fInput, fGeneration);
	}

	private void relabel(TreeItem[] items, int generation) {
		for (TreeItem item : items) {
			label(item, generation);
			relabel(item.getItems(), generation);
		}
	}

	/** @return the paths (elements from the top of the tree down) of the selected rows. */
	@Override
	public ISelection getSelection() {
		List<TreePath> paths = new ArrayList<TreePath>();
		for (TreeItem item : fTree.getSelection()) {
			List<Object> segments = new ArrayList<Object>();
			for (TreeItem i = item; i != null; i = i.getParentItem())
				segments.add(0, i.getData());
			paths.add(new TreePath(segments.toArray()));
		}
		return new TreeSelection(paths.toArray(new TreePath[0]));
	}

	/** Selects the top rows that show the selection's elements. */
	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Only top rows are matched and reveal is ignored; Eclipse's viewer finds the elements
		// anywhere in the tree and reveals them when asked.
		fTree.deselectAll();
		if (selection instanceof IStructuredSelection)
			for (TreeItem item : fTree.getItems())
				if (((IStructuredSelection) selection).toList().contains(item.getData()))
					fTree.select(item);
	}

	public void modelChanged(IModelDelta delta, IModelProxy proxy) {
		// Only a CONTENT flag is acted on, always by refreshing from the input; Eclipse's viewer
		// also applies the other delta flags and deltas for single elements.
		if ((delta.getFlags() & IModelDelta.CONTENT) != 0 && !fDisplay.isDisposed())
			fDisplay.asyncExec(() -> {
				if (!fTree.isDisposed() && proxy == fProxy)
					refresh();
			});
	}

	private void setProxy(IModelProxy proxy) {
		if (fProxy != null)
			fProxy.dispose();
		fProxy = proxy;
		if (proxy != null)
			proxy.addModelChangedListener(this);
	}

	private void resetColumns() {
		for (TreeColumn c : fTree.getColumns())
			c.dispose();
		if (fColumns != null)
			fColumns.dispose();
		IColumnPresentationFactory factory = adapter(fInput, IColumnPresentationFactory.class);
		fColumns = fShowColumns && factory != null ? factory.createColumnPresentation(fContext, fInput) : null;
		if (fColumns != null) {
			fColumns.init(fContext);
			for (String id : fColumns.getInitialColumns())
				new TreeColumn(fTree, SWT.LEFT).setText(fColumns.getHeader(id));
		}
		fTree.setHeaderVisible(fColumns != null);
	}

	private void fill(TreeItem parent, Object element, int generation) {
		IElementContentProvider content = adapter(element, IElementContentProvider.class);
		if (content == null)
			return;
		Runnable stay = () -> {
			if (parent == null || !parent.isDisposed())
				relabel(parent == null ? fTree.getItems() : parent.getItems(), generation);
		};
		content.update(new IChildrenCountUpdate[] { new Update(element, generation, stay, count -> {
			if (parent != null && parent.isDisposed())
				return;
			if (parent == null)
				fTree.setItemCount(count.count);
			else
				parent.setItemCount(count.count);
			if (count.count > 0)
				content.update(new IChildrenUpdate[] { new Update(element, generation, stay, children -> {
					children.children.forEach((index, child) -> {
						if ((parent != null && parent.isDisposed()) || index >= (parent == null ? fTree.getItemCount() : parent.getItemCount()))
							return;
						TreeItem item = parent == null ? fTree.getItem(index) : parent.getItem(index);
						if (child.equals(item.getData()))
							relabel(new TreeItem[] { item }, generation);
						else
							add(item, child, generation);
					});
				}) });
		}) });
	}

	/** Shows the child in the row, asks its labels and whether it has children. */
	private void add(TreeItem item, Object child, int generation) {
		item.setData(child);
		label(item, generation);
		IElementContentProvider content = adapter(child, IElementContentProvider.class);
		if (content != null)
			content.update(new IHasChildrenUpdate[] { new Update(child, generation, null, has -> {
				if (item.isDisposed())
					return;
				if (has.hasChildren) {
					// Every row with children is filled and expanded at once; Eclipse's viewer
					// asks for children only when a row is expanded.
					fill(item, child, generation);
					item.setExpanded(true);
				} else {
					item.setItemCount(0);
				}
			}) });
	}

	/** Asks the row's labels from the display's next turn on, so that the asking never fails the caller. */
	private void label(TreeItem item, int generation) {
		fDisplay.asyncExec(() -> {
			if (item.isDisposed() || generation != fGeneration)
				return;
			IElementLabelProvider labels = adapter(item.getData(), IElementLabelProvider.class);
			if (labels != null)
				labels.update(new ILabelUpdate[] { new Update(item.getData(), generation, null, label -> {
					if (item.isDisposed())
						return;
					label.labels.forEach((column, text) -> item.setText(column, text));
					label.backgrounds.forEach((column, rgb) -> item.setBackground(column, new Color(rgb)));
					for (TreeColumn c : fTree.getColumns())
						c.pack();
				}) });
		});
	}

	private static <T> T adapter(Object element, Class<T> type) {
		Object a = element instanceof IAdaptable && !type.isInstance(element) ? ((IAdaptable) element).getAdapter(type) : element;
		return type.isInstance(a) ? type.cast(a) : null;
	}

	/**
	 * One request of any kind; done() hands what it was given to the display's thread, or runs
	 * there what is to be done when the request brings nothing.
	 */
	private class Update implements IChildrenCountUpdate, IChildrenUpdate, IHasChildrenUpdate, ILabelUpdate {
		private final Object fElement;
		private final int fUpdateGeneration;
		private final Runnable fFailed;
		private final Consumer<Update> fCallback;
		private IStatus fStatus = Status.OK_STATUS;
		private volatile boolean fCanceled;
		int count;
		boolean hasChildren;
		final Map<Integer, Object> children = new TreeMap<Integer, Object>();
		final Map<Integer, String> labels = new TreeMap<Integer, String>();
		final Map<Integer, RGB> backgrounds = new TreeMap<Integer, RGB>();

		Update(Object element, int generation, Runnable failed, Consumer<Update> callback) {
			fElement = element;
			fUpdateGeneration = generation;
			fFailed = failed;
			fCallback = callback;
		}

		public Object getElement() {
			return fElement;
		}

		public IPresentationContext getPresentationContext() {
			return fContext;
		}

		public synchronized void setStatus(IStatus status) {
			fStatus = status;
		}

		public synchronized IStatus getStatus() {
			return fStatus;
		}

		public void cancel() {
			fCanceled = true;
		}

		public boolean isCanceled() {
			return fCanceled;
		}

		public synchronized void setChildCount(int numChildren) {
			count = numChildren;
		}

		public synchronized void setChild(Object child, int index) {
			children.put(index, child);
		}

		public synchronized void setHasChilren(boolean has) {
			hasChildren = has;
		}

		public synchronized void setLabel(String text, int columnIndex) {
			labels.put(columnIndex, text);
		}

		public synchronized void setBackground(RGB background, int columnIndex) {
			backgrounds.put(columnIndex, background);
		}

		/** A canceled or failed request brings nothing. */
		public void done() {
			boolean failed = isCanceled() || !getStatus().isOK();
			if ((failed && fFailed == null) || fDisplay.isDisposed())
				return;
			fDisplay.asyncExec(() -> {
				if (!fTree.isDisposed() && fUpdateGeneration == fGeneration)
					synchronized (this) {
						if (failed)
							fFailed.run();
						else
							fCallback.accept(this);
					}
			});
		}
	}
}
