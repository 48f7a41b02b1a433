package org.melritra.jbehave.code.gen;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public class ScenarioFileUtil {

	private static final String PATH_SEPARATER = System
			.getProperty("file.separator");

	public String readFileAsString(String filePath) throws IOException {
		// The buffer is sized to the file length in bytes, and the text is decoded with the
		// platform default charset.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		FileInputStream fis = new FileInputStream(filePath);
		return readFileFromInputStream(buffer, fis);
	}

	public String readFileFromInputStream(byte[] buffer, InputStream fis)
			throws IOException {
		// A null buffer takes the whole stream, which is how the classpath template streams are
		// read, as their available() may fall short of their length.
		if (buffer == null){
			buffer = fis.readAllBytes();
		}
		BufferedInputStream f = null;
		try {
			f = new BufferedInputStream(fis);
			// Fills a given buffer to its length, which one read may not do; after readAllBytes
			// the stream is at its end and nothing more is read.
			f.readNBytes(buffer, 0, buffer.length);
		} finally {
			if (f != null){
				try {
					f.close();
				} catch (IOException ignored) {
				}
			}
		}
		return new String(buffer);
	}

	public void createFile(String scenarioFileName, String javafilename,
			String contents) throws Exception {
		File scenarioFile = new File(scenarioFileName);

		String path = scenarioFile.getAbsolutePath();
		// Output goes into the scenario file's directory, found by cutting the absolute path at
		// the platform separator.
		path = path.substring(0, path.lastIndexOf(PATH_SEPARATER)) + "/"
				+ javafilename;

		File afile = new File(path);
		// An existing file is never overwritten; the output goes to the same name plus .new
		// instead.
		if (afile.exists()) {
			afile = new File(path + ".new");
		}
		afile.createNewFile();
		Writer output = new BufferedWriter(new FileWriter(afile));
		try {
			// FileWriter always assumes default encoding is OK!
			output.write(contents);
		} finally {
			output.close();
		}
	}

	public ScenarioStepClassDefination generateScenarioClassDefination(
			String scenarioFileName) {
		File scenarioFile = new File(scenarioFileName);
		String scenarioPackage = scenarioFile.getAbsoluteFile().getParent();

		// This drops the first path segment, then turns the remaining separators into dots.
		scenarioPackage = scenarioPackage.substring(scenarioPackage
				.indexOf(PATH_SEPARATER) + 1, scenarioPackage.length());
		scenarioPackage = scenarioPackage.replace(PATH_SEPARATER, ".");

					
		int srcIndex = scenarioPackage.lastIndexOf(".src.");
		int scenarioIndex = scenarioPackage.indexOf(".scenario.");
		if (srcIndex == -1 && scenarioIndex == -1) {
			throw new IllegalArgumentException("No src or scenario folder above " + scenarioFileName);
		}
		
		// The package starts after the last .src. (5 chars), or else after .scenario. (10 chars),
		// and past Maven's main/java or test/java (or resources) folders; e.g. parent
		// root/proj/src/org/x or root/proj/src/test/java/org/x gives org.x.
		int beginIndex = (srcIndex == -1)?scenarioIndex+10:srcIndex+5;
		
		scenarioPackage = scenarioPackage.substring(beginIndex).replaceFirst(
				"^(main|test)\\.(java|resources)\\.", "");

		String scenarioClassName = scenarioFile.getName();
		// The class name is the file name up to its first dot.
		scenarioClassName = scenarioClassName.substring(0, scenarioClassName
				.indexOf("."));

		String[] words = scenarioClassName.split("_");

		StringBuffer className = new StringBuffer();

		// Each underscore-separated word gets a capital first letter, so login_page.story gives
		// LoginPage.
		for (String word : words) {
			className
					.append(String.valueOf(word.charAt(0)).toUpperCase()).append(
					word.substring(1));
		}
		return new ScenarioStepClassDefination(scenarioPackage, className
				.toString());
	}

}
