// Stand-in for the Eclipse/CDT host API: CDT's list of the new project wizard's pages: its stock pages, then the custom pages
// plugin.xml contributes to org.eclipse.cdt.managedbuilder.ui.newWizardPages (a page class and an operation class run on
// Finish), and the properties the pages and operations share.
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pages and operation classes are built by reflection from plugin.xml into static lists that init
 * empties; the nature, project type and tool-chain filters that CDT applies to each wizardPage are
 * not read, so every contributed page is listed.
 */
public final class MBSCustomPageManager {
	private static final List<IWizardPage> pages = new ArrayList<IWizardPage>();
	private static final List<Runnable> operations = new ArrayList<Runnable>();
	private static final Map<String, Object> properties = new HashMap<String, Object>();

	public static void init() {
		pages.clear();
		operations.clear();
		properties.clear();
	}

	public static void addStockPage(IWizardPage page, String pageID) {
		pages.add(page);
	}

	public static void loadExtensions() {
		try (InputStream in = MBSCustomPageManager.class.getResourceAsStream("/plugin.xml")) {
			NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
			for (int i = 0; i < extensions.getLength(); i++) {
				Element extension = (Element) extensions.item(i);
				if (!extension.getAttribute("point").equals("org.eclipse.cdt.managedbuilder.ui.newWizardPages"))
					continue;
				NodeList list = extension.getElementsByTagName("wizardPage");
				for (int j = 0; j < list.getLength(); j++) {
					Element page = (Element) list.item(j);
					pages.add((IWizardPage) Class.forName(page.getAttribute("pageClass")).getDeclaredConstructor().newInstance());
					if (!page.getAttribute("operationClass").isEmpty())
						operations.add((Runnable) Class.forName(page.getAttribute("operationClass")).getDeclaredConstructor().newInstance());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the new project wizard pages of plugin.xml", e);
		}
	}

	public static IWizardPage[] getPages() {
		return pages.toArray(new IWizardPage[0]);
	}

	public static Runnable[] getOperations() {
		return operations.toArray(new Runnable[0]);
	}

	public static void addPageProperty(String pageID, String key, Object value) {
		properties.put(pageID + "/" + key, value);
	}

	public static Object getPageProperty(String pageID, String key) {
		return properties.get(pageID + "/" + key);
	}
}
