/*
 * Runs a code generator on the ".scenario" files chosen in an Eclipse popup selection.
 * selectionChanged stores the selected items, and setActivePart keeps the shell for the result
 * dialog. run passes each scenario file's absolute filesystem path to CodeGenerator.main and
 * builds one status line per selected file. It then shows all the lines in a single dialog, clears
 * the stored selection and refreshes a folder. Selected items that are not files get no status
 * line.
 */
package org.melritra.jbehave.code.generator.popup.actions;

import java.util.List;

import org.melritra.jbehave.code.gen.CodeGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CodeGeneratorAction implements IObjectActionDelegate 
{
	private Shell shell;
	List<?> selectedObjects;
	/**
	 * Used to cut the file name from the OS path, so "/w/p/a.scenario" gives "a.scenario".
	 */
	private String pathSeparater = System.getProperty("file.separator");
	public CodeGeneratorAction()
	{
        super();
    }
    public void setActivePart(IAction action, IWorkbenchPart targetPart) 
    {
    	shell = targetPart.getSite().getShell();
    }
    public void run(IAction action) 
    {
    	String message = "";
    	String file_name = null;
    	String absolutePath = null;
    	IContainer parent = null;
    	for(int i=0;i<selectedObjects.size();i++)
    	{
	    	Object selectedObject =  selectedObjects.get(i);
	    	if (selectedObject instanceof IFile) 
	    	{
	    		IFile selectedFile = (IFile) selectedObject;
	    		String fileExtension = selectedFile.getFileExtension(); 
	    		absolutePath = selectedFile.getLocation().toOSString();
	    		file_name  = absolutePath.substring(absolutePath.lastIndexOf(pathSeparater)+1);
	    		// The extension is compared without its dot and with matching case; a file with no
	    		// extension fails the test.
	    		if ("scenario".equals(fileExtension)) 
	    		{
	    			try
	    			{
	    				CodeGenerator.main(new String[] {absolutePath});
	    				message += "Code Generated Succesfully for :" + file_name + "\n"; 
	    				// Set only when generation succeeds, so the refresh targets the folder of
	    				// the last successful file.
	    				parent = selectedFile.getParent();
	    			} 
	    			catch (Exception e)
	    			{
						message += "Code Generation Failed for :" + file_name + " (" + e + ")\n";
						e.printStackTrace();
					}
	    		}
	    		else
	    		{
	    			message += "Not a Scenario File :" + file_name +"\n"; 
	    		}
	    	}	
    	}
    	MessageDialog.openInformation(shell, "Generator Plug-in", message);
    	// Cleared so that the next run needs a new selectionChanged call first.
    	selectedObjects = null;
    	// refresh the folder of the last generated scenario so the new sources show up
    	try
    	{
    		parent.refreshLocal(IFolder.DEPTH_INFINITE, null);
		} 
    	catch (Exception e){e.printStackTrace();}
	}
	public void selectionChanged(IAction action, ISelection selection)
	{
		StructuredSelection treeSelection = (StructuredSelection) selection;
		selectedObjects   = treeSelection.toList();
	}
}
