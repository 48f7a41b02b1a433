/*
 * Stand-in for the Eclipse workbench, the host that loads the plug-in: it is no Eclipse, and does
 * only its part for the pop-up action. It reads plugin.xml from the classpath, creates the action
 * that it names, wraps each path as an IFile of a workspace backed by the file system, and hands
 * the action a real SWT shell, the selection and the run, as Eclipse does when a person picks the
 * menu entry. The dialog that the action opens is JFace's own.
 */
package org.melritra.jbehave.workbench;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.w3c.dom.Element;

public class StandInWorkbench {

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Stand-in workbench");
		shell.open();
		try {
			run(shell, args);
		} finally {
			display.dispose();
		}
	}

	/**
	 * Runs the plug-in's pop-up action on the files at the given paths, selected together.
	 */
	public static void run(Shell shell, String... paths) throws Exception {
		Element contribution = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(StandInWorkbench.class.getResourceAsStream("/plugin.xml"))
				.getElementsByTagName("action").item(0);
		IObjectActionDelegate delegate = (IObjectActionDelegate) Class
				.forName(contribution.getAttribute("class")).getDeclaredConstructor().newInstance();
		IAction action = new Action(contribution.getAttribute("label")) {
		};
		IWorkbenchPartSite site = (IWorkbenchPartSite) proxy(IWorkbenchPartSite.class,
				(p, method, args) -> answer(method.getName(), "getShell", shell));
		delegate.setActivePart(action, (IWorkbenchPart) proxy(IWorkbenchPart.class,
				(p, method, args) -> answer(method.getName(), "getSite", site)));
		List<Object> files = new ArrayList<Object>();
		for (String path : paths) {
			files.add(resource(IFile.class, new File(path).getAbsoluteFile()));
		}
		delegate.selectionChanged(action, new StructuredSelection(files));
		delegate.run(action);
	}

	/**
	 * A file or folder of the workspace, at its place in the file system.
	 */
	private static Object resource(Class<?> type, File file) {
		return proxy(type, (p, method, args) -> {
			switch (method.getName()) {
			case "getFileExtension":
				return Path.fromOSString(file.getPath()).getFileExtension();
			case "getLocation":
				return Path.fromOSString(file.getPath());
			case "getParent":
				return resource(IFolder.class, file.getParentFile());
			case "refreshLocal":
				System.out.println("Refreshed " + file);
				return null;
			default:
				return answer(method.getName(), "toString", file.getPath());
			}
		});
	}

	private static Object answer(String called, String known, Object value) {
		if (!called.equals(known)) {
			throw new UnsupportedOperationException("not in the stand-in workbench: " + called);
		}
		return value;
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(StandInWorkbench.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
