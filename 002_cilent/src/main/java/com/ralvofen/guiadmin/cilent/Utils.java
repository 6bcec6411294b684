package com.ralvofen.guiadmin.cilent;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

public class Utils {

	public static BufferedReader createBufferedReader(InputStream inputStream) {
		return new BufferedReader(new InputStreamReader(inputStream));
	}

	// Where the desktop offers no browser, or browsing fails, the failure is printed and nothing else happens.
	public static void openWebpage(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
