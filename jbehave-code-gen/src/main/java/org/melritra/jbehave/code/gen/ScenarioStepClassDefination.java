/*
 * Holds the Java package and class name derived from a scenario file's path and name. The step
 * class generator reads both to fill its templates and to name the files it writes.
 */
package org.melritra.jbehave.code.gen;

public class ScenarioStepClassDefination {

	String scenarioPackage;
	String scenarioClassName;

	public ScenarioStepClassDefination(String scenarioPackage,
			String scenarioClassName) {
		this.scenarioPackage = scenarioPackage;
		this.scenarioClassName = scenarioClassName;
	}

	public String getScenarioPackage() {
		return this.scenarioPackage;
	}

	public void setScenarioPackage(String scenarioPackage) {
		this.scenarioPackage = scenarioPackage;
	}

	public String getScenarioClassName() {
		return this.scenarioClassName;
	}

	public void setScenarioClassName(String scenarioClassName) {
		this.scenarioClassName = scenarioClassName;
	}

	@Override
	public boolean equals(Object obj) {
		// Two definitions are equal when both class name and package match by String.equals.
		ScenarioStepClassDefination defination = (ScenarioStepClassDefination) obj;
		return scenarioClassName
				.equals(defination.scenarioClassName)
				&& scenarioPackage.equals(defination.scenarioPackage);
	}

}
