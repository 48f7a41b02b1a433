/*
 * Tests the code generator end to end and in parts. CodeGenerator.main turns a .scenario file into
 * a steps class and a scenario class beside it, which are then compiled with the system Java
 * compiler and run. StepGenerator maps single scenario lines to annotated step methods, and
 * ScenarioFileUtil derives the package and class name from a path and reads template streams.
 * Every file a test writes lives in the JUnit temporary folder.
 */
package org.melritra.jbehave.code.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGeneratorTest {

	/**
	 * The generated code puts the platform line separator between annotation and method, so a
	 * plain "\n" in the expected text would fail on Windows.
	 */
	private static final String NL = System.lineSeparator();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesStepsAndScenarioClassesThatRunAndKeepsThemOnASecondRun() throws Exception {
		// The folder is named src because the package is taken from the path segments after src,
		// so this file lands in package org.demo.
		File src = tmp.newFolder("proj", "src");
		File dir = new File(src, "org/demo");
		dir.mkdirs();
		File scenario = new File(dir, "login_page.scenario");
		Files.writeString(new File(dir, "home.scenario").toPath(), "Scenario: home\n");
		Files.writeString(scenario.toPath(), "Narrative:\nIn order to get in\n\nScenario: user logs in\n\n"
				+ "GivenScenarios: org/demo/home.scenario\nGiven user \"bob\" is registered\n"
				+ "When he opens \"the home page\"\n|page|title|\nThen he sees the login form\nAnd the title is \"Login\"\n"
				+ "\nScenario: again\nGiven user \"ann\" is registered\n");

		CodeGenerator.main(new String[] { scenario.getPath() });

		File stepsFile = new File(dir, "LoginPageSteps.java");
		File scenarioFile = new File(dir, "LoginPage.java");
		String steps = Files.readString(stepsFile.toPath());
		assertTrue(steps, steps.startsWith("package org.demo;"));
		assertTrue(steps, steps.contains("public class LoginPageSteps extends Steps"));
		// A quoted one-word value such as "bob" becomes $param1 with its quotes dropped, and the
		// method name is the keyword plus the remaining words in camel case.
		assertTrue(steps, steps.contains("@Given(\"user $param1 is registered\")" + NL
				+ "public void givenUserIsRegistered(String param1)"));
		// A quoted value of several words keeps its quotes, escaped around $param1.
		assertTrue(steps, steps.contains("@When(\"he opens \\\"$param1\\\"\")" + NL
				+ "public void whenHeOpens(String param1)"));
		assertTrue(steps, steps.contains("@Then(\"he sees the login form\")" + NL
				+ "public void thenHeSeesTheLoginForm()"));
		// An And line takes the keyword of the line before it, here Then.
		assertTrue(steps, steps.contains("@Then(\"the title is $param1\")" + NL
				+ "public void thenTheTitleIs(String param1)"));
		String scenarioClass = Files.readString(scenarioFile.toPath());
		assertTrue(scenarioClass, scenarioClass.startsWith("package org.demo;"));
		assertTrue(scenarioClass, scenarioClass.contains("public class LoginPage extends JUnitScenario"));
		assertTrue(scenarioClass, scenarioClass.contains("new LoginPageSteps()"));

		// Both compile against JBehave, and the scenario finds its file and reaches the steps.
		File classes = tmp.newFolder("classes");
		// A return of 0 means both files compiled, with JBehave taken from this test's own class
		// path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				"-cp", System.getProperty("java.class.path"), stepsFile.getPath(), scenarioFile.getPath()));
		// src is on the loader so that the scenario file and the home.scenario it names can be
		// found as resources; the parent loader shares JBehave's classes with the test.
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), src.toURI().toURL() },
				getClass().getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Object junitScenario = loader.loadClass("org.demo.LoginPage").getConstructor().newInstance();
			junitScenario.getClass().getMethod("runScenario").invoke(junitScenario);
			// If runScenario returns normally, no step was reached, so the test fails.
			throw new AssertionError("the steps were not reached");
		} catch (InvocationTargetException e) {
			// Reflection wraps the failure; its cause carries the message of a generated step
			// body, which proves a step was reached.
			assertEquals("Step not implemented yet", e.getCause().getMessage());
		}

		// On the second run the existing files stay unchanged, and the fresh output is written
		// beside them with a .java.new suffix.
		CodeGenerator.main(new String[] { scenario.getPath() });
		assertEquals(steps, Files.readString(stepsFile.toPath()));
		assertEquals(steps, Files.readString(new File(dir, "LoginPageSteps.java.new").toPath()));
		assertEquals(scenarioClass, Files.readString(new File(dir, "LoginPage.java.new").toPath()));
	}

	@Test
	public void skipsBlankAndScenarioLinesAndGivesAndTheLastKeyword() {
		StepGenerator generator = new StepGenerator();
		// Blank lines, Scenario: lines and GivenScenarios: lines give no code.
		for (String skipped : new String[] { "", "   ", "Scenario: login", "GivenScenarios: org/demo/home.scenario" }) {
			assertEquals("", generator.generateStep(skipped));
		}
		// The generator remembers the last keyword, and each And line reuses it until another
		// keyword comes.
		generator.generateStep("When he logs in");
		assertTrue(generator.generateStep("And he waits").startsWith("@When(\"he waits\")" + NL + "public void whenHeWaits()"));
		generator.generateStep("Then he is in");
		assertTrue(generator.generateStep("And he waits").startsWith("@Then(\"he waits\")"));
	}

	@Test
	public void takesPackageAfterSrcAndClassNameFromARelativePath() {
		ScenarioFileUtil util = new ScenarioFileUtil();
		assertEquals(new ScenarioStepClassDefination("org.demo", "LoginPage"),
				util.generateScenarioClassDefination("proj/src/org/demo/login_page.scenario"));
		// Only the segments after the last src count, and a Maven-style test/java below it is
		// skipped as well.
		assertEquals(new ScenarioStepClassDefination("org.demo", "LoginPage"),
				util.generateScenarioClassDefination("src/proj/src/test/java/org/demo/login_page.scenario"));
		// A path with no src segment has no package to take and throws.
		assertThrows(IllegalArgumentException.class,
				() -> util.generateScenarioClassDefination(tmp.getRoot() + "/proj/org/demo/login_page.scenario"));
	}

	@Test
	public void readsATemplateStreamToItsEnd() throws Exception {
		// The first part of the sequence ends early, so a single read would return only "package
		// "; the result must join both parts.
		assertEquals("package x;", new ScenarioFileUtil().readFileFromInputStream(null, new SequenceInputStream(
				new ByteArrayInputStream("package ".getBytes()), new ByteArrayInputStream("x;".getBytes()))));
	}
}
