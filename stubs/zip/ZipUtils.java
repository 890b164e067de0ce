// Stand-in for the app's zip helper (zip.ZipUtils): hands on to zt-zip's ZipUtil.
package zip;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

public final class ZipUtils {

    private ZipUtils() {
    }

    /** Extracts the entries the filter keeps from zip into outputDir. */
    public static void unpack(File zip, File outputDir, ZipNameFilter filter) {
        ZipUtil.unpack(zip, outputDir, filter);
    }
}
