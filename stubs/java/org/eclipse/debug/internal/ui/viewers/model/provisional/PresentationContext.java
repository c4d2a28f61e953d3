// Stand-in for the Eclipse/CDT host API: a presentation context: an id and a map of properties.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PresentationContext implements IPresentationContext {
	private final String fId;
	private final Map<String, Object> fProperties = new ConcurrentHashMap<String, Object>();

	public PresentationContext(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public Object getProperty(String property) {
		return fProperties.get(property);
	}

	public void setProperty(String property, Object value) {
		// Eclipse also tells property change listeners here.
		if (value == null)
			fProperties.remove(property);
		else
			fProperties.put(property, value);
	}
}
