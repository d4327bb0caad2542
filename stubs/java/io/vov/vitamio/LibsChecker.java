// Stand-in for Vitamio's LibsChecker: this stand-in has no native libraries to unpack, so they are
// always ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
