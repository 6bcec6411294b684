/*
 * Static helpers wrap files or streams in a PrintStream or BufferedReader using the platform
 * default charset, and strip the console colour sequences held in a fixed table from strings.
 */
package com.ralvofen.guiadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	/**
	 * FileOutputStream truncates an existing file or creates it, throwing FileNotFoundException if
	 * it cannot be opened; the caller must close the returned stream.
	 */
	public static PrintStream createPrintStream(File file) throws FileNotFoundException {
		return createPrintStream(new FileOutputStream(file));
	}
	public static PrintStream createPrintStream(OutputStream outputStream) {
		return new PrintStream(outputStream);
	}
	/**
	 * The caller must close the reader, which also closes the FileInputStream it wraps.
	 */
	public static BufferedReader createBufferedReader(File file) throws FileNotFoundException {
		return createBufferedReader(new FileInputStream(file));
	}
	public static BufferedReader createBufferedReader(InputStream inputStream) {
		return new BufferedReader(new InputStreamReader(inputStream));
	}
	
	/**
	 * Keys are the bracketed sequence texts to remove; 39 is only an initial capacity hint.
	 */
	private static Map<String, String> colourCodes = new HashMap<String, String>(39);
	static {
		colourCodes.put("[0;30;22m", "\ufffd\ufffd0");
		colourCodes.put("[0;34;22m", "\ufffd\ufffd1");
		colourCodes.put("[0;32;22m", "\ufffd\ufffd2");
		colourCodes.put("[0;36;22m", "\ufffd\ufffd3");
		colourCodes.put("[0;31;22m", "\ufffd\ufffd4");
		colourCodes.put("[0;35;22m", "\ufffd\ufffd5");
		colourCodes.put("[0;33;22m", "\ufffd\ufffd6");
		colourCodes.put("[0;37;22m", "\ufffd\ufffd7");
		colourCodes.put("[0;30;1m", "\ufffd\ufffd8");
		colourCodes.put("[0;34;1m", "\ufffd\ufffd9");
		colourCodes.put("[0;32;1m", "\ufffd\ufffda");
		colourCodes.put("[0;36;1m", "\ufffd\ufffdb");
		colourCodes.put("[0;31;1m", "\ufffd\ufffdc");
		colourCodes.put("[0;35;1m", "\ufffd\ufffdd");
		colourCodes.put("[0;33;1m", "\ufffd\ufffde");
		colourCodes.put("[0;37;1m", "\ufffd\ufffdf");
		colourCodes.put("[0;30m", "\ufffd\ufffd0");
		colourCodes.put("[0;32m", "\ufffd\ufffd2");
		colourCodes.put("[0;36m", "\ufffd\ufffd3");
		colourCodes.put("[0;31m", "\ufffd\ufffd4");
		colourCodes.put("[0;35m", "\ufffd\ufffd5");
		colourCodes.put("[0;33m", "\ufffd\ufffd6");
		colourCodes.put("[0;37m", "\ufffd\ufffd7");
		colourCodes.put("[0;30m", "\ufffd\ufffd8");
		colourCodes.put("[0;34m", "\ufffd\ufffd9");
		colourCodes.put("[0;32m", "\ufffd\ufffda");
		colourCodes.put("[0;36m", "\ufffd\ufffdb");
		colourCodes.put("[0;31m", "\ufffd\ufffdc");
		colourCodes.put("[0;35m", "\ufffd\ufffdd");
		colourCodes.put("[0;33m", "\ufffd\ufffde");
		colourCodes.put("[0;37m", "\ufffd\ufffdf");
		colourCodes.put("[0;5m", "\ufffd\ufffdk");
		colourCodes.put("[0;21m", "\ufffd\ufffdl");
		colourCodes.put("[0;9m", "\ufffd\ufffdm");
		colourCodes.put("[0;4m", "\ufffd\ufffdn");
		colourCodes.put("[0;3m", "\ufffd\ufffdo");
		colourCodes.put("[0;0;39m", "\ufffd\ufffdr");
		colourCodes.put("[0;0m", "\ufffd\ufffdr");
		colourCodes.put("[0;m", "");
		// The field is replaced by a read-only view once filled, so a later put through it throws
		// UnsupportedOperationException.
		colourCodes = Collections.unmodifiableMap(colourCodes);
	}
	// Strips the known console colour sequences and a trailing "[m"
	public static String replaceColourCode(String string) {
		for(Map.Entry<String, String> entry : colourCodes.entrySet())
			string = string.replace(entry.getKey(), "");
		if(string.endsWith("[m"))
			string = string.substring(0, string.length()-2);
		return string;
	}
}
