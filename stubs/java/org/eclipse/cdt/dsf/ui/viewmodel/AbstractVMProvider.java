// Stand-in for the Eclipse/CDT host API: DSF view model provider base: the tree of VM nodes, the viewer's requests answered
// through the nodes, and the model deltas that the nodes build for an event given to handleEvent.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelChangedListener;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

/**
 * The children of an element (the viewer's input is the root node's element; any other element is
 * a VM context made by a node) are the elements of the child nodes of its node, in the nodes'
 * order, each node asked for all its elements. A leaf node's elements have no children.
 */
public abstract class AbstractVMProvider implements IVMProvider {
	private final AbstractVMAdapter fAdapter;
	private final IPresentationContext fContext;
	private final DefaultDsfExecutor fExecutor = new DefaultDsfExecutor("VM provider");
	private final Map<IVMNode, IVMNode[]> fChildNodes = new ConcurrentHashMap<IVMNode, IVMNode[]>();
	private final List<Proxy> fProxies = new CopyOnWriteArrayList<Proxy>();
	private volatile IRootVMNode fRootNode;
	private volatile boolean fDisposed;

	public AbstractVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext) {
		fAdapter = adapter;
		fContext = presentationContext;
	}

	public IVMAdapter getVMAdapter() {
		return fAdapter;
	}

	public IPresentationContext getPresentationContext() {
		return fContext;
	}

	public Executor getExecutor() {
		return fExecutor;
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	/** Disposes the nodes; the executor takes no more work. */
	public void dispose() {
		fDisposed = true;
		if (fRootNode != null)
			fRootNode.dispose();
		for (IVMNode[] nodes : fChildNodes.values())
			for (IVMNode node : nodes)
				node.dispose();
		fExecutor.shutdown();
	}

	protected void setRootNode(IRootVMNode rootNode) {
		fRootNode = rootNode;
	}

	protected void addChildNodes(IVMNode parentNode, IVMNode[] childNodes) {
		IVMNode[] old = getChildVMNodes(parentNode);
		IVMNode[] all = Arrays.copyOf(old, old.length + childNodes.length);
		System.arraycopy(childNodes, 0, all, old.length, childNodes.length);
		fChildNodes.put(parentNode, all);
	}

	public IVMNode[] getChildVMNodes(IVMNode parentNode) {
		return fChildNodes.getOrDefault(parentNode, new IVMNode[0]);
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate update : updates) {
			if (getChildVMNodes(nodeOf(update)).length == 0) {
				update.setHasChilren(false);
				update.done();
			} else {
				// The child nodes' own has-children handling is never called; all their elements
				// are fetched and counted instead.
				children(update, all -> update.setHasChilren(!all.isEmpty()));
			}
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate update : updates)
			children(update, all -> update.setChildCount(all.size()));
	}

	public void update(IChildrenUpdate[] updates) {
		for (IChildrenUpdate update : updates)
			children(update, all -> {
				for (int i = 0; i < all.size(); i++)
					update.setChild(all.get(i), i);
			});
	}

	public IModelProxy createModelProxy(Object element, IPresentationContext context) {
		Proxy proxy = new Proxy(element);
		fProxies.add(proxy);
		return proxy;
	}

	/**
	 * For each model proxy whose element the root node takes the event for: the root node makes the
	 * delta, the child nodes whose flags for the event are not 0 add to it, and the proxy tells its
	 * viewers.
	 */
	public void handleEvent(final Object event) {
		final IRootVMNode root = fRootNode;
		if (root == null || fDisposed)
			return;
		final List<IVMNode> nodes = new ArrayList<IVMNode>();
		for (IVMNode node : getChildVMNodes(root))
			if (node.getDeltaFlags(event) != 0)
				nodes.add(node);
		if (nodes.isEmpty() && root.getDeltaFlags(event) == 0)
			return;
		for (final Proxy proxy : fProxies) {
			if (!root.isDeltaEvent(proxy.fElement, event))
				continue;
			root.createRootDelta(proxy.fElement, event, new DataRequestMonitor<VMDelta>(fExecutor, null) {
				@Override
				protected void handleSuccess() {
					final VMDelta delta = getData();
					CountingRequestMonitor crm = new CountingRequestMonitor(fExecutor, null) {
						@Override
						protected void handleSuccess() {
							for (IModelChangedListener l : proxy.fListeners)
								l.modelChanged(delta, proxy);
						}
					};
					// Only the root's direct child nodes add to the delta; CDT also walks nodes
					// deeper in the tree.
					for (IVMNode node : nodes)
						node.buildDelta(event, delta, -1, crm);
					crm.setDoneCount(nodes.size());
				}
			});
		}
	}

	private IVMNode nodeOf(IViewerUpdate update) {
		return update.getElement() instanceof AbstractVMContext ? ((AbstractVMContext) update.getElement()).getVMNode() : fRootNode;
	}

	/** Asks every child node of the update's element's node for all its elements, then completes the update. */
	private void children(final IViewerUpdate update, final Consumer<List<Object>> answer) {
		IVMNode node = nodeOf(update);
		if (fDisposed || node == null) {
			update.cancel();
			update.done();
			return;
		}
		IVMNode[] childNodes = getChildVMNodes(node);
		final List<NodeUpdate> parts = new ArrayList<NodeUpdate>();
		CountingRequestMonitor crm = new CountingRequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					List<Object> all = new ArrayList<Object>();
					for (NodeUpdate part : parts)
						all.addAll(part.fChildren.values());
					answer.accept(all);
				} else if (getStatus().isOK()) {
					update.cancel();
				} else {
					update.setStatus(getStatus());
				}
				update.done();
			}
		};
		for (IVMNode child : childNodes)
			parts.add(new NodeUpdate(update, crm));
		for (int i = 0; i < childNodes.length; i++)
			childNodes[i].update(new IChildrenUpdate[] { parts.get(i) });
		crm.setDoneCount(childNodes.length);
	}

	/** The request to one child node for all its elements below the viewer's element. */
	private static class NodeUpdate implements IChildrenUpdate {
		private final IViewerUpdate fClientUpdate;
		private final CountingRequestMonitor fCrm;
		private final Map<Integer, Object> fChildren = new TreeMap<Integer, Object>();
		private IStatus fStatus = Status.OK_STATUS;
		private volatile boolean fCanceled;

		NodeUpdate(IViewerUpdate clientUpdate, CountingRequestMonitor crm) {
			fClientUpdate = clientUpdate;
			fCrm = crm;
		}

		public Object getElement() {
			return fClientUpdate.getElement();
		}

		public IPresentationContext getPresentationContext() {
			return fClientUpdate.getPresentationContext();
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
			return fCanceled || fClientUpdate.isCanceled();
		}

		public synchronized void setChild(Object child, int index) {
			fChildren.put(index, child);
		}

		public void done() {
			if (!getStatus().isOK())
				fCrm.setStatus(getStatus());
			else if (isCanceled())
				fCrm.cancel();
			fCrm.done();
		}
	}

	private class Proxy implements IModelProxy {
		private final Object fElement;
		private final List<IModelChangedListener> fListeners = new CopyOnWriteArrayList<IModelChangedListener>();

		Proxy(Object element) {
			fElement = element;
		}

		public void addModelChangedListener(IModelChangedListener listener) {
			fListeners.add(listener);
		}

		public void dispose() {
			fProxies.remove(this);
		}
	}
}
