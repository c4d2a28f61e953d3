// Stand-in for the Eclipse/CDT host API: DSF view model adapter base: one VM provider a presentation context, made on first use.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** Without a provider for the context, a request is completed with nothing. */
public abstract class AbstractVMAdapter implements IVMAdapter {
	private final Map<IPresentationContext, IVMProvider> fProviders = new HashMap<IPresentationContext, IVMProvider>();

	protected abstract IVMProvider createViewModelProvider(IPresentationContext presentationContext);

	/**
	 * The adapter keeps no disposed state, so a provider is made and kept whenever one is asked
	 * for, whereas CDT's adapter returns null once it has been disposed.
	 */
	public synchronized IVMProvider getVMProvider(IPresentationContext context) {
		return fProviders.computeIfAbsent(context, this::createViewModelProvider);
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate update : updates) {
			IVMProvider provider = getVMProvider(update.getPresentationContext());
			if (provider == null)
				update.done();
			else
				provider.update(new IHasChildrenUpdate[] { update });
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate update : updates) {
			IVMProvider provider = getVMProvider(update.getPresentationContext());
			if (provider == null)
				update.done();
			else
				provider.update(new IChildrenCountUpdate[] { update });
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (IChildrenUpdate update : updates) {
			IVMProvider provider = getVMProvider(update.getPresentationContext());
			if (provider == null)
				update.done();
			else
				provider.update(new IChildrenUpdate[] { update });
		}
	}

	public IModelProxy createModelProxy(Object element, IPresentationContext context) {
		IVMProvider provider = getVMProvider(context);
		return provider == null ? null : provider.createModelProxy(element, context);
	}

	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		IVMProvider provider = getVMProvider(context);
		return provider instanceof IColumnPresentationFactory
				? ((IColumnPresentationFactory) provider).createColumnPresentation(context, element) : null;
	}
}
