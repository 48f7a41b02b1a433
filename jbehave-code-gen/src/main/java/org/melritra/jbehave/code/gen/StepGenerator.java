/*
 * Turns the Given, When, Then and And lines of a scenario file into annotated method stubs whose
 * bodies throw until implemented. generateSteps reads the file line by line and passes each line
 * to generateStep. generateStep builds the annotation text with convertInputParamInStepDefination
 * and the method name and parameters with createMethodSignature. Both helpers classify words the
 * same way, so the Nth quoted value becomes $paramN in the annotation and String paramN in the
 * signature. The firstWord field carries the keyword of the last Given, When or Then into later
 * And lines, across calls on the same instance.
 */
package org.melritra.jbehave.code.gen;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;

public class StepGenerator {
	
	protected static String NL = System.getProperty("line.separator");
	protected final static String DEFAULT_STEP = "throw new RuntimeException(\"Step not implemented yet\");";
	String firstWord = "";


	public String generateSteps(String scenarioFileName) throws Exception {
		
		Scanner scanner = new Scanner(new FileInputStream(scenarioFileName), "UTF-8");

		StringBuffer steps = new StringBuffer();
		// Duplicates are found by the whole generated text, so two lines differing only in quoted
		// values give one stub.
		Set<String> generatedSteps = new HashSet<String>();
		try {
			while (scanner.hasNextLine()) {
				String nextLine = scanner.nextLine();
				String generatedStep = generateStep(nextLine); 
				// Lines without a step yield empty text and are skipped, as is a step already
				// written for an earlier line; each method is followed by a blank line.
				if (generatedStep.trim().length() > 0 && generatedSteps.add(generatedStep)) {
					steps.append(generatedStep);
					steps.append(NL);
					steps.append(NL);
				}
			}
		} finally {
			scanner.close();
		}
		return steps.toString();
	}

	
	public String generateStep(String step) {
		if (step == null){
			throw new RuntimeException("Step is null");	
		}

		StringBuffer resultStep = new StringBuffer();
		String extractedStep = "";

		// GivenScenarios must be tested before Given, because Given is also its prefix. Any other
		// line, such as narrative or a table row, yields no method.
		if (step.trim().length() == 0) {
			return "";
		} else if (step.startsWith("GivenScenarios")
				|| step.startsWith("Scenario")) {
			return "";
		} else if (step.startsWith("Given")) {
			// Offsets skip the keyword and one following character; "Given a user" gives "a user"
			// with firstWord "Given", while a line of just "Given" throws here.
			extractedStep = step.substring(6);
			firstWord = step.substring(0, 5);
		} else if (step.startsWith("When")) {
			extractedStep = step.substring(5);
			firstWord = step.substring(0, 4);
		} else if (step.startsWith("Then")) {
			extractedStep = step.substring(5);
			firstWord = step.substring(0, 4);
		} else if (step.startsWith("And")) {
			// And keeps firstWord from the last Given, When or Then, so the stub takes that
			// keyword.
			extractedStep = step.substring(4);
		} else {
			return "";
		}

		resultStep.append("@").append(firstWord).append("(\"").append(
				convertInputParamInStepDefination(extractedStep)).append("\")");
		resultStep.append(NL);
		// The name is the lowercased keyword plus the capitalised unquoted words; e.g. When user
		// "bob" logs in gives whenUserLogsIn(String param1).
		resultStep.append("public void ").append(firstWord.toLowerCase());
		String[] methodSignature = createMethodSignature(extractedStep);
		resultStep.append(methodSignature[0]);
		String paramString = methodSignature[1];
		// Each parameter is written with a trailing comma, so the last one is cut; with no
		// parameters the string is empty and nothing changes.
		if (paramString.endsWith(",")){
			paramString = paramString.substring(0, paramString.length()-1);
		}
			
		resultStep.append("(").append(paramString).append(")");
		resultStep.append(NL);
		resultStep.append("{");
		resultStep.append(NL);
		resultStep.append(DEFAULT_STEP);
		resultStep.append(NL);
		resultStep.append("}");
		
		return resultStep.toString();
	}

	/**
	 * 
	 * @param sentence
	 * @return Array containing two parts param1 = method name param2 = method
	 *         parameters
	 */
	protected String[] createMethodSignature(String sentence) {
		StringBuffer resultString = new StringBuffer();
		StringBuffer paramsString = new StringBuffer();
		boolean paramWithSpacesStarted = false;

		StringTokenizer st = new StringTokenizer(sentence, " ");
		int paramCount = 1;
		while (st.hasMoreElements()) {
			String word = (String) st.nextElement();

			if (word.startsWith("\"") && word.endsWith("\"")) {
				String paramStr = "param" + paramCount;
				paramsString.append("String " + paramStr + ",");
				paramCount++;
			} else if (word.startsWith("\"") && !word.endsWith("\"")) {
				paramWithSpacesStarted = true;
				continue;
			} else if (!word.startsWith("\"") && word.endsWith("\"")) {
				String paramStr =  "param" + paramCount;
				paramsString.append("String " + paramStr +",");
				paramWithSpacesStarted = false;
				paramCount++;
				continue;
			} else {// just a word
				if (!paramWithSpacesStarted){
					// StringTokenizer yields no empty tokens, so each word has a first character
					// to capitalise.
					resultString.append(String.valueOf(word.charAt(0))
						.toUpperCase()).append(word.substring(1));
				}
			}
		}

		return new String[] { resultString.toString().trim(), 
							  paramsString.toString() };
	}

	public String convertInputParamInStepDefination(String givenStep) {
		StringBuffer resultString = new StringBuffer();

		StringTokenizer st = new StringTokenizer(givenStep, " ");
		int paramCount = 1;
		boolean paramWithSpacesStarted = false;

		while (st.hasMoreElements()) {
			String word = (String) st.nextElement();

			// Tokens are classified as in createMethodSignature, so placeholder numbers match
			// parameter numbers; e.g. user "ann lee" is "ok" gives user \"$param1\" is $param2.
			if (word.startsWith("\"") && word.endsWith("\"")) {
				String paramStr = "$param" + paramCount;
				resultString.append(paramStr);
				paramCount++;
				resultString.append(" ");
			} else if (word.startsWith("\"") && !word.endsWith("\"")) {
				paramWithSpacesStarted = true;
				continue;
			} else if (!word.startsWith("\"") && word.endsWith("\"")) {
				// A multi-word quoted value keeps quotes around its placeholder, escaped for the
				// Java string ("a b" becomes \"$param1\"), while a one-word value loses them.
				String paramStr = "\\\"$param" + paramCount + "\\\"";
				resultString.append(paramStr);
				paramWithSpacesStarted = false;
				paramCount++;
				resultString.append(" ");
				continue;
			} else {// just a word
				if (!paramWithSpacesStarted){
					resultString.append(word);
					resultString.append(" ");
				}
			}
		}
		// The trim drops the space appended after the last token.
		return resultString.toString().trim();
	}
}
