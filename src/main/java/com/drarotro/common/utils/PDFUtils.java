package com.drarotro.common.utils;

public class PDFUtils {

    private static Configuration conf;

    /**
     * Sets a static field shared by every instance, so the static checks below work only after one
     * instance has been built.
     */
    public PDFUtils(Configuration pConf) {
        conf = pConf;
    }

    public enum PdfOutput {
        PDFA,
        PDFTEXT,
        ORIGINAL
    }
    
    /**
     * 
     * @return true if the configured PDF output is ORIGINAL
     */
    public static boolean outputIsOriginal(){
        // Exact, case-sensitive match against the enum name, e.g. "ORIGINAL".
        if (conf.getString("tools.ocr.pdf.output").equals(PdfOutput.ORIGINAL.name())){
            return true;
        }
        
        return false;
    }
    
    /**
     * 
     * @return true if the configured PDF output is PDFA
     */
    public static boolean outputIsPDFA(){
        if (conf.getString("tools.ocr.pdf.output").equals(PdfOutput.PDFA.name())){
            return true;
        }
        
        return false;
    }
}
