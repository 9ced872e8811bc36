/*
 * Turns a PDF into one PNG per page at the configured DPI and stores each image through the
 * workflow facade, keyed by source file ID and page index. A shared registry keyed by the PDF's
 * absolute path ensures only one conversion of a given file runs at a time. Temporary PNGs are
 * deleted after each save and again during cleanup.
 */
package com.drarotro.easycapture.core.services.thumbnail;

import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;

import java.io.File;
import java.util.List;

import play.Logger;

public class ThumbnailService {

    // ----------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------
    private final Configuration configuration;
    private final float imgDPI;
    private final GeneralWorkflowFacade facadeDocBean;


    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    @Inject
    public ThumbnailService(Configuration pConf, GeneralWorkflowFacade pFacadeDocBean) {
        this.configuration = pConf;
        this.facadeDocBean = pFacadeDocBean;
        // The DPI is read once at construction and falls back to 200 when the key is not set.
        imgDPI = pConf.getFloat(Configuration.KEY_DPI_PDFTOIMAGE, 200f);
    }

    // ----------------------------------------------------------
    // Methods
    // ---------------------------------------------------------
    public boolean generatePreviews(File pPdf, int pNbPage, String pSourceFileID) {
        // Returns false when this path is already registered, meaning another conversion of the
        // same file is running, so no work is done.
        boolean exec = SharedVariables.getInstance().tryToRegisterFileProcessingToThumbnail(pPdf.getAbsolutePath());
        if (!exec) {
            return false;
        }
        List<File> pngPages = null;
        try {

            final PictConvertEngine pictConverter = new PictConvertEngineImpl(configuration);
            pngPages = pictConverter.convertCustom(pPdf, "png", imgDPI, true);
            // The loop runs to pNbPage rather than to the list size. If the converter returns
            // fewer images, get throws, the exception is logged in the catch block, and pages
            // already saved stay saved.
            for (int page = 0; page < pNbPage; page++) {
                if (pngPages != null && pngPages.get(page) != null) {
                    facadeDocBean.saveImg(pngPages.get(page), pSourceFileID, page);
                    // Each PNG is deleted as soon as it is stored, so temporary files do not build
                    // up while a long document is processed.
                    pngPages.get(page).delete();
                }
            }
        } catch (Exception e) {
            Logger.error("Error in Image File Conversion: ", e);
        } finally {
            System.gc();
            // Removes any file left behind by an exception thrown partway through the loop.
            if (pngPages != null) {
                pngPages.forEach((p) -> {
                    if (p.exists()) {
                        p.delete();
                    }
                });
                pngPages.clear();
            }
            // Unregistering happens in finally, so the path is released even after a failure and
            // the file can be processed again.
            SharedVariables.getInstance().unRegisterFileProcessingToThumbnail(pPdf.getAbsolutePath());
            // Because this return sits in finally, the method returns true whenever registration
            // succeeded, even if the conversion failed.
            return true;
        }
    }

}
