/*
 * Declares ways to turn an input document into a list of image files, with PDF-specific and
 * custom-format variants.
 */
package com.drarotro.common.tools.pictures;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface PictConvertEngine {
    public List<File> convert(File in) throws IOException;

    public List<File> pdfToImages(File in, float imgDPI, boolean useCompression) throws IOException;

    public List<File> convertCustom(File in, String outputExtension, float dpi, boolean useCompression) throws IOException;
}
