// Small working replacement for the Play APK Expansion Zip Library
// (com.android.vending.expansion.zipfile.APKExpansionSupport): opens the app's main expansion file.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * The main expansion file {@code <obb dir>/main.<mainVersion>.<package>.obb} as a ZipResourceFile, or null
     * when it does not exist. The obb dir is the context's, or, when the context has none,
     * {@code <external storage>/Android/obb/<package>} (the same place MainActivity reads). This app ships no
     * patch file, so patchVersion is not looked up.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        File obbDir = ctx.getObbDir();
        if (obbDir == null) {
            obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName());
        }
        File main = new File(obbDir, "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        return main.isFile() ? new ZipResourceFile(main.getPath()) : null;
    }
}
