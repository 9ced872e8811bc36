/*
 * Runs the Tesseract command-line OCR program over a document and maps each requested output kind
 * to a result file in the system temp directory. apply checks the input, then applyPriv has the
 * picture converter turn it into one cleaned image per page and builds a language argument from
 * the selected locales. It then calls runTesseract once per page and output kind, renaming the
 * program's files to the expected names. The chosen locales are the state shared across calls, and
 * setLocale changes them for later runs. Depending on configuration, the page images are deleted
 * afterwards or marked for deletion on JVM exit.
 */
package com.drarotro.common.tools.ocr.tesseract;

import com.google.inject.Inject;
import com.drarotro.common.tools.cli.Executor;
import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import play.Logger;

public class TesseractEngine implements OcrEngine {
    /**
     * Languages used for OCR, the builtin ones by default.
     */
    private List<Locale> currentLocals;
    private final Configuration conf;
    /**
     * Built in the constructor from the same configuration; applyPriv relies on it to produce the
     * page images.
     */
    private final PictConvertEngine pconvertEngine;

    @Inject
    public TesseractEngine(Configuration conf) {
        this.conf = conf;
        // Starts with FRANCE and ENGLISH, which localToTesseractLanguagesArg turns into "fra+eng".
        this.currentLocals = availableLocale();
        this.pconvertEngine = new PictConvertEngineImpl(conf);
    }


    @Override
    public void reset() {

    }

    @Override
    public List<OUTPUT> availableOutput() {
        return Arrays.asList(OUTPUT.HOCR, OUTPUT.TXT);
    }

    @Override
    public List<Locale> availableLocale() {
        return Arrays.asList(Locale.FRANCE, Locale.ENGLISH);
    }

    @Override
    public void setLocale(List<Locale> locales) {
        // Keeps a read-only view of the caller's list, so later changes the caller makes to that
        // list still show through. An empty list makes the next run fall back to the
        // tools.ocr.languages.iso639 setting.
        this.currentLocals = Collections.unmodifiableList(locales);
    }

    @Override
    public Map<OUTPUT, File> apply(File input, OUTPUT... outputs) throws OcrException {
        // Fails with OcrException before any conversion or temp file is made.
        if (!input.exists() || !input.canRead()) {
            throw new OcrException("input file not exists is not readable : " + input.getAbsolutePath());
        }
        try {
            return applyPriv(input, outputs);
        } catch (OcrException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new OcrException(ex);
        }
    }

    private Map<OUTPUT, File> applyPriv(File input, OUTPUT... outputs) throws IOException, InterruptedException {
        Map<OUTPUT, File> res = new HashMap<OUTPUT, File>();
        // Holds one image per page for PDFs and one file for the other supported formats. It is
        // null for unsupported extensions, in which case no OCR runs but the map is still filled.
        List<File> ocrInFile = pconvertEngine.convert(input);

        File outputDirFile = FileUtils.getTempDirectory();
        String ocrFileName = FilenameUtils.getBaseName(input.getName());
        String languages = localToTesseractLanguagesArg(currentLocals);

        for (int i = 0; i < outputs.length; i++) {
            OUTPUT output = outputs[i];
            // Names carry a three-digit page placeholder, and TXT names get an extra -txt so they
            // do not clash with HOCR results. For scan.pdf, page 1 gives scan-001 for HOCR and
            // scan-txt-001 for TXT.
            String outputFileName = ocrFileName + (output == OUTPUT.TXT ? "-txt" : "") + "-%03d";

            if (ocrInFile != null) {
                // --- run ocr for each page of input document (pdf for example)
                for (int page = 0; page < ocrInFile.size(); page++) {
                    if (null != ocrInFile.get(page)) {
                        // Pages are numbered from 1, so list index 0 becomes 001.
                        String outputFileNamePage = outputFileName.replace("%03d", String.format("%03d", (page + 1)));
                        File outputFile = new File(outputDirFile, outputFileNamePage);
                        runTesseract(ocrInFile.get(page), outputFile, languages, output);
                        renameIfNotGoodOutput(output, outputFile);
                    }
                }
            }

            // The map value is built from the unexpanded name, so it still holds the -%03d
            // placeholder rather than one page's file.
            File file = new File(outputDirFile, outputFileName);
            res.put(output, file);
        }

        if (ocrInFile != null && !ocrInFile.equals(input)) {
            // A null configuration, or tools.ocr.keepTmpFile set to true, keeps the images until
            // JVM exit; otherwise they are deleted now.
            if (conf != null && !conf.getBoolean("tools.ocr.keepTmpFile")) {
                ocrInFile.forEach((ocrFile) -> {
                    if (ocrFile.exists()) ocrFile.delete();
                });

                ocrInFile.clear();
            } else {
                ocrInFile.forEach((ocrFile) -> {
                    if (ocrFile.exists()) ocrFile.deleteOnExit();
                });

                ocrInFile.clear();
            }
        }

        return res;
    }

    /**
     * Only HOCR is handled. If the expected file is missing but the same name plus .hocr exists,
     * that file is moved onto the expected name.
     */
    private void renameIfNotGoodOutput(OUTPUT output, File outputFile) {

        switch (output) {
            case HOCR:
                File doubleExtension = new File(outputFile.getAbsolutePath() + ".hocr");
                if (!outputFile.exists() && doubleExtension.exists()) {
                    doubleExtension.renameTo(outputFile);
                }
                break;
            default:
        }
    }

    /**
     * Joins each locale's three-letter ISO 639-2 code with '+', the form the -l option takes. Null
     * or empty locales use the configured string as it is.
     */
    private String localToTesseractLanguagesArg(List<Locale> locales) {
        StringBuilder languagesBuilder = new StringBuilder();

        if (locales == null || locales.isEmpty()) {
            String defaultLanguages = conf.getString("tools.ocr.languages.iso639");
            languagesBuilder.append(defaultLanguages);
        } else {
            for (Locale locale : locales) {
                languagesBuilder.append(locale.getISO3Language());
                languagesBuilder.append("+");
            }
            // Drops the trailing separator: FRANCE and ENGLISH give "fra+eng".
            if (languagesBuilder.length() > 0) languagesBuilder.deleteCharAt(languagesBuilder.length() - 1);
        }
        return languagesBuilder.toString();
    }

    /**
     * Builds the command "executable -l languages input result format", with the format word
     * matching the output kind. It runs the command with the configured timeout and expected exit
     * code, then moves Tesseract's suffixed file onto resultFile.
     */
    private void runTesseract(File imgInFile, File resultFile, String languages, OUTPUT output) throws InterruptedException, IOException {
        String tesseractCmd = conf.getString("tools.ocr.tesseract.executable");
        CommandLine cmdLine = new CommandLine(tesseractCmd);
        cmdLine.addArgument("-l");
        cmdLine.addArgument("${languages}");
        // Quote handling is off for the two file arguments, so their substituted paths are passed
        // as they are.
        cmdLine.addArgument("${ocrInFile}", false);
        cmdLine.addArgument("${resultFile}", false);
        if (output == OUTPUT.HOCR) {
            cmdLine.addArgument("hocr");
        } else if (output == OUTPUT.TXT) {
            cmdLine.addArgument("txt");
        } else if (output == OUTPUT.PDF) {
            cmdLine.addArgument("pdf");
        }


        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("languages", languages);
        map.put("ocrInFile", imgInFile);
        map.put("resultFile", resultFile);

        cmdLine.setSubstitutionMap(map);

        int watchDogSeconds = conf.getInt("tools.ocr.watchdog.seconds");
        int tesseractExitValue = conf.getInt("tools.ocr.tesseract.exit.value");

        Logger.debug("tesseract > " + cmdLine.toString());
        Executor.execute(cmdLine, watchDogSeconds, tesseractExitValue);

        // tesseract add automatically txt extension...rename to expecting filename
        String tesseractAutoExt = ".txt";
        if (output == OUTPUT.HOCR) {
            tesseractAutoExt = ".html";
        }
        // For result scan-001 with HOCR, Tesseract writes scan-001.html next to it, which is then
        // moved onto scan-001.
        File realTesseractOutput = new File(resultFile.getParentFile(), resultFile.getName() + tesseractAutoExt);
        realTesseractOutput.renameTo(resultFile);
    }

}
