/*
 * Generates two Java sources for one scenario file from classpath templates. The first is a steps
 * class whose method stubs come from StepGenerator, and the second is a scenario class that refers
 * to the steps class by name. The package and class name are derived once in the constructor and
 * shared by all four public methods. Each generate method returns text that the matching create
 * method writes beside the scenario file.
 */
package org.melritra.jbehave.code.gen;

import java.io.InputStream;

public class StepClassGenerator {
	protected static String CODE_TEMPLATE_FILE = "jbehave-code-template.txt";
	private final StepGenerator stepGenerator;
	protected static String CODE_SCENARIO_TEMPLATE_FILE = "jbehave-scenario-code-template.txt";
	private final String scenarioFileName;

	private ScenarioFileUtil scenarioFileUtil;
	private ScenarioStepClassDefination scenarioStepClassDefination;

	public StepClassGenerator(StepGenerator stepGenerator,
			String scenarioFileName, ScenarioFileUtil scenarioFileUtil) {
		this.stepGenerator = stepGenerator;
		this.scenarioFileName = scenarioFileName;
		this.scenarioFileUtil = scenarioFileUtil;
		// Deriving here makes a scenario path with no src or scenario folder fail at construction,
		// before any template is read.
		this.scenarioStepClassDefination = scenarioFileUtil
				.generateScenarioClassDefination(scenarioFileName);
	}

	public String generateClassCode() throws Exception {

		// The name is relative, so the template is looked up in this class's package on the
		// classpath.
		InputStream fis = getClass().getResourceAsStream(CODE_TEMPLATE_FILE);
		String classString = scenarioFileUtil.readFileFromInputStream(null, fis);
		// Every package_replace is replaced, but only the first className; e.g. my_login.story
		// under src/org/x gives package org.x and class MyLoginSteps.
		String result = classString.replaceAll("package_replace",
				scenarioStepClassDefination.getScenarioPackage())
				.replaceFirst(
						"className",
						scenarioStepClassDefination.getScenarioClassName()
								+ "Steps");

		String generateSteps = stepGenerator.generateSteps(scenarioFileName);
		// A literal replace, not a regex one, so the $param placeholders in the step text are
		// inserted as they are.
		result = result.replace("stepCodeHere", generateSteps);

		return result;
	}

	public void createClass(String contents) throws Exception {
		scenarioFileUtil.createFile(scenarioFileName,
				scenarioStepClassDefination.getScenarioClassName() + "Steps.java",
				contents);
	}

	public String generateScenarioClassCode() throws Exception {
		InputStream fis = getClass().getResourceAsStream(
				CODE_SCENARIO_TEMPLATE_FILE);
		String classString = scenarioFileUtil.readFileFromInputStream(null,fis);

		return classString.replaceAll("package_replace",
				scenarioStepClassDefination.getScenarioPackage())
				.replaceAll("className",
						scenarioStepClassDefination.getScenarioClassName())
				.replaceFirst(
						"step_class_name",
						scenarioStepClassDefination.getScenarioClassName()
								+ "Steps");
	}

	public void createScenarioClass(String contents) throws Exception {
		scenarioFileUtil.createFile(scenarioFileName,scenarioStepClassDefination
				.getScenarioClassName()
				+ ".java", contents);
	}
}
