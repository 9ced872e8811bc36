/*
 * Runs the TesseractEngine taken from the application injector on small generated inputs: a JPEG
 * drawn with AWT and PDFs written with PDFBox. It then reads back the files the engine writes.
 * apply takes the input and the wanted OUTPUT kinds and returns a map from each kind to a path
 * holding a %03d page placeholder. page() turns that path into the file of one page, and words()
 * lists the hOCR words of that page. Outputs land in the system temp folder rather than the JUnit
 * dir, so each input gets a per-instance UUID prefix, and removeOutputs deletes the matching files
 * after each test.
 */
package com.drarotro.common.tools.ocr.tesseract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.OcrEngine.OUTPUT;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.testsupport.TestApplication;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OCR with the real tesseract of the machine: one hOCR file a page, holding the drawn words.
 */
class TesseractEngineTest {

    /**
     * Holds only the generated inputs; JUnit deletes it after each test.
     */
    @TempDir
    Path inputDir;

    /** Base name of the input, unique, so that the outputs written in the temp folder are ours. */
    private final String base = "ocr-" + UUID.randomUUID();

    @AfterEach
    void removeOutputs() {
        // Only names starting with this instance's prefix are deleted, so outputs of other runs
        // are left alone; listFiles returns null when the folder cannot be listed, hence the
        // check.
        File[] outputs = FileUtils.getTempDirectory().listFiles((dir, name) -> name.startsWith(base));
        if (outputs != null) {
            for (File output : outputs) {
                output.delete();
            }
        }
    }

    /**
     * Looked up through TestApplication on each call rather than built directly.
     */
    private OcrEngine engine() {
        return TestApplication.instanceOf(TesseractEngine.class);
    }

    /**
     * Replaces the %03d placeholder with the page number padded to three digits; for example,
     * out-%03d.hocr and page 2 give out-002.hocr.
     */
    private static File page(File pattern, int page) {
        return new File(pattern.getAbsolutePath().replace("%03d", String.format("%03d", page)));
    }

    /**
     * Parses the hOCR page as HTML and returns the texts of all ocrx_word elements as one list
     * string, such as [FACTURE, N, 2024-0042], so contains() can match any single word.
     */
    private static String words(File hocrPage) throws IOException {
        Document hocr = Jsoup.parse(hocrPage, "utf-8");
        return hocr.select(".ocrx_word").eachText().toString();
    }

    @Test
    void imageGivesOneHocrPageAndASeparateText() throws IOException {
        // A white RGB page with black text; the three drawn strings are the words checked after
        // OCR.
        BufferedImage img = new BufferedImage(1240, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        g.drawString("FACTURE N 2024-0042", 80, 150);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        g.drawString("Date : 12/03/2024", 80, 300);
        g.drawString("Total TTC : 120,00 EUR", 600, 700);
        g.dispose();
        // The input sits in the JUnit dir under the unique base name; ImageIO picks the JPEG
        // writer from the format name.
        File input = inputDir.resolve(base + ".jpg").toFile();
        ImageIO.write(img, "jpg", input);

        // Asking for two kinds yields one output path per kind.
        Map<OUTPUT, File> result = engine().apply(input, OUTPUT.HOCR, OUTPUT.TXT);

        // An image has one page, so page 1 holds all three lines and there is no page 2 file.
        File hocr = page(result.get(OUTPUT.HOCR), 1);
        String words = words(hocr);
        assertTrue(words.contains("2024-0042"), words);
        assertTrue(words.contains("12/03/2024"), words);
        assertTrue(words.contains("120,00"), words);
        assertFalse(page(result.get(OUTPUT.HOCR), 2).exists());

        // HOCR and TXT get distinct paths, and the text file holds the plain line without any of
        // the hOCR class names.
        assertNotEquals(result.get(OUTPUT.HOCR), result.get(OUTPUT.TXT));
        String text = FileUtils.readFileToString(page(result.get(OUTPUT.TXT), 1), StandardCharsets.UTF_8);
        assertTrue(text.contains("FACTURE N 2024-0042"), text);
        assertFalse(text.contains("ocrx_word"), text);
    }

    @Test
    void twoPagePdfGivesOneHocrFileAPage() throws IOException {
        File input = inputDir.resolve(base + ".pdf").toFile();
        try (PDDocument pdf = new PDDocument()) {
            addPage(pdf, "FACTURE N 2024-0042", "Date : 12/03/2024");
            addPage(pdf, "Total HT : 100,00 EUR", "Total TTC : 120,00 EUR");
            pdf.save(input);
        }

        // Only HOCR is asked for, so the map has a single entry, checked last.
        Map<OUTPUT, File> result = engine().apply(input, OUTPUT.HOCR);

        File pattern = result.get(OUTPUT.HOCR);
        // Each PDF page gets its own hOCR file: the total drawn on page 2 must not show among page
        // 1's words.
        String first = words(page(pattern, 1));
        String second = words(page(pattern, 2));
        assertTrue(first.contains("2024-0042") && first.contains("12/03/2024"), first);
        assertFalse(first.contains("120,00"), first);
        assertTrue(second.contains("120,00"), second);
        assertFalse(page(pattern, 3).exists());
        assertEquals(1, result.size());
    }

    @Test
    void textRunWritesNoPdf() throws IOException {
        File input = inputDir.resolve(base + ".pdf").toFile();
        try (PDDocument pdf = new PDDocument()) {
            addPage(pdf, "FACTURE N 2024-0042", "Date : 12/03/2024");
            pdf.save(input);
        }

        Map<OUTPUT, File> result = engine().apply(input, OUTPUT.TXT);

        String text = FileUtils.readFileToString(page(result.get(OUTPUT.TXT), 1), StandardCharsets.UTF_8);
        assertTrue(text.contains("2024-0042"), text);
        // No file with the unique prefix and a .pdf suffix is left in the temp folder, so a
        // TXT-only run wrote no PDF; the input itself lives in the JUnit dir and is not listed.
        File[] pdfs = FileUtils.getTempDirectory().listFiles((dir, name) -> name.startsWith(base) && name.endsWith(".pdf"));
        assertEquals(0, pdfs.length);
    }

    @Test
    void unreadableInputIsRefused() {
        // Nothing is written to this path, so the input does not exist and apply must throw
        // OcrException.
        File missing = inputDir.resolve(base + ".pdf").toFile();
        assertThrows(OcrException.class, () -> engine().apply(missing, OUTPUT.HOCR));
    }

    /**
     * Adds an A4 page with two lines in 20 pt Helvetica Bold. The first line starts 760 points
     * above the bottom edge; newLineAtOffset is relative, so the second line sits 40 points below
     * it.
     */
    private static void addPage(PDDocument pdf, String line1, String line2) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        pdf.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
            content.beginText();
            content.setFont(PDType1Font.HELVETICA_BOLD, 20);
            content.newLineAtOffset(60, 760);
            content.showText(line1);
            content.newLineAtOffset(0, -40);
            content.showText(line2);
            content.endText();
        }
    }
}
