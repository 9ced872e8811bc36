package com.drarotro.common.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import play.Logger;

public class OBFileUtil {

    /**
     * Everything will be created in the temp capture folder 
     */
    private static File obTemp = null;

    private OBFileUtil() {
    }

    /**
     * Creates a temporary file in the capture temporary folder, deleted on exit.
     * 
     * @param pPrefix
     * @param pExtension
     * @return the created file
     * @throws IOException
     */
    public static File createFileInTempFolder(String pPrefix, String pExtension) throws IOException {
        // The name is unique for each call, and the file is removed when the JVM exits.
        File tempFile = File.createTempFile(pPrefix, pExtension, getCaptureTemporaryFolder());
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * 
     * @return the temp folder where the files are save during process
     */
    public static File getCaptureTemporaryFolder() {
        // The path is fixed on the first call; the folder is created again if it was deleted, e.g.
        // after removeCaptureTemp.
        if(obTemp == null){
            obTemp = new File(FileUtils.getTempDirectoryPath()+"/CaptureTemp");
        }
        if (!obTemp.exists()){
            obTemp.mkdirs();
        }
        return obTemp;
    }
    

    /**
     * Remove the capture temporary folder.
     * 
     */
    public static void removeCaptureTemp() {
        // Does nothing if the folder was never requested; a failed delete is logged, not thrown.
        if (obTemp != null){
            try {
                FileUtils.deleteDirectory(obTemp);
            } catch (IOException ex) {
                Logger.error("Error when removing capture temp", ex);
            }
        }
    }

}
