// Stand-in for Google's APK expansion zip library (com.android.vending.expansion.zipfile),
// which no registry here serves: only what HpLib_GSystem calls, written from its callers.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	// main.<mainVersion>.<package>.obb and, when patchVersion is not 0, patch.<patchVersion>.<package>.obb
	// from the app's obb directory; the patch's entries win.
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		File dir = ctx.getObbDir();
		String pkg = ctx.getPackageName();
		// A missing main file throws here; the library skips files that are absent.
		ZipResourceFile zip = new ZipResourceFile(new File(dir, "main." + mainVersion + "." + pkg + ".obb").getPath());
		if (patchVersion != 0) {
			zip.addPatchFile(new File(dir, "patch." + patchVersion + "." + pkg + ".obb").getPath());
		}
		return zip;
	}
}
