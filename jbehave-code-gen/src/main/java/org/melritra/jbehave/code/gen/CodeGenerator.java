/*
 * Takes a scenario file path as the first argument and writes a steps class, then a scenario
 * class, beside that file.
 */
package org.melritra.jbehave.code.gen;

public class CodeGenerator {

	public static void main(String[] args) throws Exception {

		StepClassGenerator stepClassGenerator = new StepClassGenerator(
				new StepGenerator(), args[0], new ScenarioFileUtil());

		String classCode = stepClassGenerator.generateClassCode();
		stepClassGenerator.createClass(classCode);

		String scenarioCode = stepClassGenerator.generateScenarioClassCode();
		stepClassGenerator.createScenarioClass(scenarioCode);

	}
}
