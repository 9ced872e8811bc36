/*
 * Runs OCR on image files through an engine wrapper obtained from AbbyyInternalEngineFactory and
 * returns text and PDF results. Both entry points, apply and openDocument, first call checkEngine
 * to build the wrapper when it is absent or its engine is null. They then count one usage and have
 * openDocumentPriv load, clean, optionally rotate, recognise and synthesise the document. apply
 * exports a text file and a PDF and keeps only the requested outputs, while openDocument hands the
 * document to a caller function and attaches a PDF to its RDocument. The wrapper field and the
 * locale list are instance state shared across calls, and processImage unloads the wrapper after a
 * call once it reports it should restart.
 */
package com.drarotro.common.tools.ocr.abbyy;

import com.abbyy.FREngine.EngineException;
import com.abbyy.FREngine.FileExportFormatEnum;
import com.abbyy.FREngine.IDocumentProcessingParams;
import com.abbyy.FREngine.IEngine;
import com.abbyy.FREngine.IFRDocument;
import com.abbyy.FREngine.IFRPage;
import com.abbyy.FREngine.IFRPages;
import com.abbyy.FREngine.IPDFExportParams;
import com.abbyy.FREngine.IPagePreprocessingParams;
import com.abbyy.FREngine.ISynthesisParamsForDocument;
import com.abbyy.FREngine.ITextOrientation;
import com.abbyy.FREngine.PDFAComplianceModeEnum;
import com.abbyy.FREngine.PDFExportScenarioEnum;
import com.abbyy.FREngine.RotationTypeEnum;
import com.google.inject.Inject;
import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.ocr.abbyy.impl.AbbyyInternalEngine;
import com.drarotro.common.tools.ocr.abbyy.impl.AbbyyInternalEngineFactory;
import com.drarotro.common.tools.ocr.abbyy.impl.AbbyyLanguageMapper;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.common.utils.PDFUtils;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;

import play.Logger;

public class AbbyyEngine implements OcrEngine {

    /**
     * Instance default for page orientation correction, read once from config with false as the
     * fallback; openDocument callers can override it through OCRParams.
     */
    private final boolean autorotate;
    private final AbbyyInternalEngineFactory factory;
    private final Configuration conf;
    /**
     * Languages passed to recognition, French and English until setLocale replaces them.
     */
    private List<Locale> currentLocals;
    /**
     * Built lazily by checkEngine; reset and the restart check in processImage unload it.
     */
    private AbbyyInternalEngine abbyyInternalEngine;

    @Inject
    public AbbyyEngine(Configuration conf, AbbyyInternalEngineFactory factory) {
        this.conf = conf;
        currentLocals = availableLocale();
        this.factory = factory;
        autorotate = conf.getBoolean(AbbyyConfiguration.APP_PARAM_AUTOROTATE, false);
    }

    @Override
    public void reset() {
        // Does nothing when no wrapper was built or its engine is already null; otherwise it
        // unloads the engine and drops the wrapper from the factory's engine list.
        if (abbyyInternalEngine != null) {
            if (abbyyInternalEngine.engine != null) {
                abbyyInternalEngine.unloadEngine();
                factory.engines.remove(abbyyInternalEngine);
            }
        }
    }

    @Override
    public List<OUTPUT> availableOutput() {
        return Arrays.asList(new OUTPUT[] { OUTPUT.PDF, OUTPUT.TXT });
    }

    @Override
    public List<Locale> availableLocale() {
        return Arrays.asList(new Locale[] { Locale.FRANCE, Locale.ENGLISH });
    }

    @Override
    public void setLocale(List<Locale> locales) {
        // Stores a read-only view of the caller's list rather than a copy, so changes the caller
        // makes through its own reference still show here.
        currentLocals = Collections.unmodifiableList(locales);
    }

    @Override
    public Map<OUTPUT, File> apply(File input, OUTPUT... output) throws OcrException {
        // Existence and readability are checked before any engine work; OcrException passes
        // through unchanged and any other failure is wrapped in one.
        if (input.exists() && input.canRead()) {
            try {
                return applyPriv(input, output);
            } catch (OcrException e) {
                throw e;
            } catch (Exception e) {
                throw new OcrException(e);
            }
        } else {
            throw new OcrException("input file not exists is not readable : " + input.getAbsolutePath());
        }
    }

    private Map<OUTPUT, File> applyPriv(File input, OUTPUT... output) throws OcrException, IOException {

        if (input.exists() && input.canRead()) {
            long start = System.currentTimeMillis();

            long abbyyEngineInit = System.currentTimeMillis();
            // Both files are produced on every call, whatever outputs were asked for; the unwanted
            // ones are deleted further down.
            Pair<File, File> ret = processImage(input);

            long abbyyEngineEndProc = System.currentTimeMillis();
            File resOcrFile = ret.getLeft();
            File resPdfFile = ret.getRight();

            // processImage throws its errors, so both files are set here.
            Logger.debug("Thread" + Thread.currentThread().getId() + " : End process image : " + input.getAbsolutePath()
                    + ". Result is : (" + resOcrFile.getName() + ", " + resPdfFile.getName() + ") in "
                    + resOcrFile.getParentFile().getAbsolutePath());

            long abbyyEngineUnload = System.currentTimeMillis();
            if (Logger.isDebugEnabled()) {
                Logger.debug("Image : " + input.getAbsolutePath() + "Takes : " + (abbyyEngineUnload - start)
                        + " to process all; " + (abbyyEngineInit - start) + " ms to init; "
                        + (abbyyEngineEndProc - abbyyEngineInit) + " ms to process; "
                        + (abbyyEngineUnload - abbyyEngineEndProc) + " ms to unload; ");
            }

            Map<OUTPUT, File> res = new HashMap<>();

            // Example: output TXT alone gives a map holding only the text file, and the PDF is
            // deleted from disk; no outputs at all gives an empty map and deletes both files. A
            // failed delete is only logged.
            List<OUTPUT> outputs = Arrays.asList(output);

            if (outputs.contains(OUTPUT.PDF)) {
                res.put(OUTPUT.PDF, resPdfFile);
            } else {
                if (!resPdfFile.delete()) {
                    Logger.warn("Cannot delete pdf file :" + resPdfFile.getAbsolutePath());
                }
            }

            if (outputs.contains(OUTPUT.TXT)) {
                res.put(OUTPUT.TXT, resOcrFile);
            } else {
                if (!resOcrFile.delete()) {
                    Logger.warn("Cannot delete ocr file :" + resOcrFile.getAbsolutePath());
                }
            }

            return res;

        } else {
            throw new OcrException("input file not exists is not readable : " + input.getAbsolutePath());
        }

    }

    /**
     * Runs OCR on the image and exports the text and PDF results.
     *
     * @param fileIn
     *            image to analyse
     * @return pair of (text result file, PDF result file)
     * @throws OCREngineException
     */
    private Pair<File, File> processImage(File fileIn) throws OCREngineException {

        File resultFilePathOcr = null;
        File resultFilePathPdf = null;

        // checkEngine must run first because the usage count and openDocumentPriv both read
        // abbyyInternalEngine.
        checkEngine();
        abbyyInternalEngine.increaseCountUsageEngine();

        String imagePath = fileIn.getAbsolutePath();
        Logger.trace("Read file and check if file contains text : " + imagePath);

        // The inner try closes the document before the outer finally can unload the engine that
        // created it, and the restart check runs whether processing succeeded or threw.
        try {
            IFRDocument document = openDocumentPriv(imagePath, null);

            try {

                Logger.trace("Saving results...");
                // output in text fragment
                resultFilePathOcr = OBFileUtil.createFileInTempFolder("AbbyyResult", ".txt");
                // The text is exported with the Unicode text defaults to a fresh temp file named
                // with the AbbyyResult prefix.
                document.Export(resultFilePathOcr.getAbsolutePath(), FileExportFormatEnum.FEF_TextUnicodeDefaults,
                        null);
                // Generation PDF
                resultFilePathPdf = generatePDF(document);
                if (Logger.isDebugEnabled()) {
                    debugRotationOfPages(document, fileIn.getName());
                }

            } finally {
                // Close the document
                closeDocument(document);

            }
        } catch (AbbyyBuildException buildE) {
            // Errors are logged and thrown, so no pair with a missing file is returned.
            Logger.error("Got Abby exception on processing image with Abbyy", buildE);
            throw new OCREngineException("Can't process image with Abbyy", buildE);
        } catch (Exception e) {
            Logger.error("Got unknown exception on processing image with Abbyy", e);
            throw new OCREngineException("Can't process image with Abbyy", e);
        } finally {
            // Unload the engine so that a new one gets created
            if (abbyyInternalEngine.shouldRestart()) {
                abbyyInternalEngine.unloadEngine();
            }
        }
        return Pair.of(resultFilePathOcr, resultFilePathPdf);
    }

    private void checkEngine() throws OCREngineException {
        // A wrapper is built both when none exists and when the existing one's engine field is
        // null; a build failure becomes OCREngineException.
        if (abbyyInternalEngine == null) {
            try {
                abbyyInternalEngine = factory.build();
            } catch (AbbyyBuildException e) {
                throw new OCREngineException("Can't create Abbyy engine", e);
            }
        } else if (abbyyInternalEngine.engine == null) {
            try {
                abbyyInternalEngine = factory.build();
            } catch (AbbyyBuildException e) {
                throw new OCREngineException("Can't create Abbyy engine", e);
            }
        }

    }

    public RDocument openDocument(File imageSrc, OCRParams pOcrParams,
            BiFunction<AbbyyInternalEngine, IFRDocument, RDocument> function) throws OcrException {

        RDocument res = null;
        IFRDocument document = null;
        try {
            checkEngine();
            abbyyInternalEngine.increaseCountUsageEngine();
            // The usage count is raised before the document is opened, so a failed open still
            // counts as a usage.
            document = openDocumentPriv(imageSrc.getAbsolutePath(), pOcrParams);
            try {
                generateXmlIfNeeded(imageSrc, document);
                // The caller's function reads the processed document through the live engine; a
                // null result makes setPDF throw, and that ends up as an OcrException below.
                res = function.apply(abbyyInternalEngine, document);
                // In original-output mode the untouched input file is attached as the PDF;
                // otherwise a PDF is exported from the processed document.
                if (PDFUtils.outputIsOriginal()) {
                    res.setPDF(imageSrc);
                } else {
                    res.setPDF(generatePDF(document));
                }
            } finally {
                // Close the document
                document.Close();
                document.Release();
            }
        } catch (OcrException e) {
            throw e;
        } catch (Exception e) {
            // For EngineException the message carries its HRESULT code, and the wrapped cause is
            // that exception's own cause, not the exception itself.
            if (e instanceof EngineException) {
                throw new OcrException(
                        "EngineException : " + e.getMessage() + " CODE : " + ((EngineException) e).getHResult(),
                        e.getCause());
            } else {
                // Other errors are logged and thrown, so no result comes back without its PDF.
                Logger.error("Get unknown error on opening document", e);
                throw new OcrException(e);
            }

        }
        return res;
    }

    private IFRDocument openDocumentPriv(String imagePath, OCRParams pOcrParams) {
        IEngine engine = abbyyInternalEngine.getEngine();
        IFRDocument document = engine.CreateFRDocument();

        // Per-call OCRParams take precedence over the instance default; processImage passes null
        // and so always uses the config value.
        boolean finalAutorotate = pOcrParams != null ? pOcrParams.isAutorotate() : autorotate;

        Logger.trace("Loading image...");
        document.AddImageFile(imagePath, null, null);

        // Blank pages are removed before rotation and recognition, so those steps never see them.
        removeBlankPage(document);

        Logger.debug("ActionAbbyySpecial#processImage : Autorotating image is : " + finalAutorotate);
        // Orientation correction is skipped whenever the original file is used as the PDF, even
        // when autorotate is on.
        if (!PDFUtils.outputIsOriginal()) {
            if (finalAutorotate) {
                IPagePreprocessingParams params = engine.CreatePagePreprocessingParams();
                params.setCorrectOrientation(true);
                document.Preprocess(params, null, null, null);
            }
        }

        Logger.debug("Define languages...");
        // The language string is mapped from the current locale list and selects the processing
        // parameters from the wrapper.
        String languages = AbbyyLanguageMapper.fromLocals(currentLocals);
        IDocumentProcessingParams docParams = abbyyInternalEngine.getExtractorDocParams(languages);

        // Synthesis is turned off inside Process and then run on its own with the synthesis
        // settings from the same parameters, so each phase is timed separately.
        docParams.setPerformSynthesis(false);

        Logger.debug("Process...");
        long startProcess = System.currentTimeMillis();
        document.Process(docParams);
        long endProcess = System.currentTimeMillis();
        Logger.debug("End Process in " + (endProcess - startProcess) + " ms");

        Logger.debug("Start Synthetize");
        long startSynthetize = System.currentTimeMillis();
        ISynthesisParamsForDocument synthetisParams = docParams.getSynthesisParamsForDocument();
        document.Synthesize(synthetisParams);
        long endSynthetize = System.currentTimeMillis();
        Logger.debug("End Synthetize in " + (endSynthetize - startSynthetize) + " ms");

        Logger.debug("Return Document");
        // The caller owns the returned document and must Close and Release it.
        return document;

    }

    private void removeBlankPage(IFRDocument document) {
        if (!PDFUtils.outputIsOriginal()) {
            // This key is read without a fallback value and is only consulted when the PDF is
            // generated rather than the original file kept.
            if (conf.getBoolean("tools.ocr.pdf.removeBlankPage")) {
                long startTimeRemoveBlankPage = System.nanoTime();
                IFRPages pages = document.getPages();
                // The count is re-read on each pass, so it shrinks as pages are deleted; for pages
                // A, blank, C the blank at index 1 is deleted, i returns to 1 and C is checked
                // there against a count of 2.
                for (int i = 0; i < pages.getCount(); i++) {
                    IFRPage page = pages.getElement(i);
                    if (page.IsEmpty(null, null, false)) {
                        // The next page moves down to index i, so i is looked at again.
                        document.getPages().DeleteAt(i--);
                    }
                    page.Flush(false);
                }
                // The pages collection is released once the loop ends; the duration is logged in
                // milliseconds by integer division of nanoseconds.
                pages.Release();
                long endTimeRemoveBlankPage = System.nanoTime();
                long durationRemoveBlankPage = (endTimeRemoveBlankPage - startTimeRemoveBlankPage);
                Logger.info("Execution time RemoveBlankPage: " + durationRemoveBlankPage / 1000000 + " ms");
            }
        }
    }

    private File generatePDF(IFRDocument document) throws IOException {
        // Generation pdf
        File resultFilePdf = OBFileUtil.createFileInTempFolder("AbbyyResult" + UUID.randomUUID(), ".pdf");
        long startTimeGeneratePDF = System.nanoTime();
        // A random UUID in the prefix keeps each PDF name distinct from the text result and from
        // other PDFs.
        IPDFExportParams pdfParams = abbyyInternalEngine.getEngine().CreatePDFExportParams();
        pdfParams.setScenario(PDFExportScenarioEnum.PES_Balanced);
        // PDF/A-1a compliance is added on top of the balanced scenario only when PDFUtils asks for
        // PDF/A output.
        if (PDFUtils.outputIsPDFA()) {
            pdfParams.setPDFAComplianceMode(PDFAComplianceModeEnum.PCM_Pdfa_1a);
        }
        document.Export(resultFilePdf.getAbsolutePath(), FileExportFormatEnum.FEF_PDF, pdfParams);

        long endTimeGeneratePDF = System.nanoTime();
        long durationGeneratePDF = (endTimeGeneratePDF - startTimeGeneratePDF);
        // For example 2,500,000 ns logs as 2 ms, since the division truncates.
        Logger.info("Execution time GeneratePDF: " + durationGeneratePDF / 1000000 + " ms");
        return resultFilePdf;
    }

    private void generateXmlIfNeeded(File in, IFRDocument document) {
        // Off unless configured; when on, the XML goes to the keepOutput directory and is named
        // after the input's base name, so scan.tif becomes scan-abbyy.xml.
        boolean isGenerateXml = conf.getBoolean("tools.ocr.abbyy.generateXml", false);
        if (isGenerateXml) {
            String baseDirPath = conf.getString("tools.ocr.keepOutput.dir");
            File baseDir = new File(baseDirPath);
            String baseName = FilenameUtils.getBaseName(in.getName());
            File resultFilePathXml = new File(baseDir, baseName + "-abbyy.xml");
            abbyyInternalEngine.getEngine().CreateXMLExportParams();
            document.Export(resultFilePathXml.getAbsolutePath(), FileExportFormatEnum.FEF_XML, null);
            Logger.error("Create abbyy xml output in : " + resultFilePathXml.getAbsolutePath());
        }
    }

    private void closeDocument(IFRDocument document) {
        if (document != null) {
            document.Close();
            document.Release();
        }
    }

    private void debugRotationOfPages(IFRDocument document, String documentName) {
        IFRPages pages = document.getPages();
        int pagesCount = pages.getCount();
        RotationTypeEnum[] rotations = new RotationTypeEnum[pagesCount];
        // Only called at debug level; a page whose orientation cannot be detected is reported as
        // RT_UnknownRotation.
        for (int i = 0; i < pagesCount; i++) {
            IFRPage page = pages.getElement(i);
            ITextOrientation ori = page.DetectOrientation(null, null, null);
            rotations[i] = RotationTypeEnum.RT_UnknownRotation;
            if (ori != null) {
                rotations[i] = ori.getRotationType();
            }
            Logger.debug(" orientation of : " + documentName + "[ " + i + "] : " + rotations[i]);
        }
        pages.Release();
    }

}
