package org.melritra.jbehave.workbench;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGeneratorActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringBuilder dialog = new StringBuilder();

	@Test
	public void generatesForTheScenarioReportsEachFileAndRefreshesTheFolder() throws Exception {
		File dir = tmp.newFolder("proj", "src", "org", "demo");
		File scenario = new File(dir, "login_page.scenario");
		Files.writeString(scenario.toPath(), "Given user \"bob\" is registered\n");
		File notes = tmp.newFile("notes.txt");
		Display display = new Display();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Generator Plug-in".equals(shell.getText())) {
						readLabels(shell);
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			StandInWorkbench.run(new Shell(display), scenario.getPath(), notes.getPath());
		} finally {
			System.setOut(stdout);
			display.dispose();
		}

		assertTrue(new File(dir, "LoginPageSteps.java").exists());
		assertTrue(new File(dir, "LoginPage.java").exists());
		assertTrue(dialog.toString(), dialog.indexOf("Code Generated Succesfully for :login_page.scenario\n"
				+ "Not a Scenario File :notes.txt") >= 0);
		assertTrue(out.toString(), out.toString().contains("Refreshed " + dir + System.lineSeparator()));
	}

	private void readLabels(Composite composite) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				dialog.append(((Label) control).getText());
			} else if (control instanceof Composite) {
				readLabels((Composite) control);
			}
		}
	}
}
