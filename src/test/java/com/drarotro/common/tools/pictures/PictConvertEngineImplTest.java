/*
 * Checks PictConvertEngineImpl, taken from the injector, on generated PDFs and a JPEG. convert
 * turns a PDF into one grayscale PNG per page, turns a picture into a PNG, and gives null for
 * other files. pdfToImages renders every page and falls back to a default image for a page too
 * thin to preview. Inputs are written to the JUnit dir under a per-instance UUID base name. Every
 * returned image is deleted by the test itself in a finally block.
 */
package com.drarotro.common.tools.pictures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.testsupport.TestApplication;
import com.typesafe.config.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import play.Environment;
import play.Mode;

/**
 * Page images of a PDF or a picture, as the OCR and the thumbnails ask for them.
 */
class PictConvertEngineImplTest {

    @TempDir
    Path dir;

    private final String base = "pict-" + UUID.randomUUID();

    private PictConvertEngine engine() {
        return TestApplication.instanceOf(PictConvertEngineImpl.class);
    }

    /**
     * Two blank A4 pages, so every rendered pixel is background.
     */
    private File twoPagePdf() throws IOException {
        File pdf = dir.resolve(base + ".pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(pdf);
        }
        return pdf;
    }

    @Test
    void pdfGivesOneBlackAndWhiteImageAPageForOcr() throws IOException {
        List<File> images = engine().convert(twoPagePdf());
        try {
            assertEquals(2, images.size());
            // Output names end with a three-digit page number, for example -002.png for the second
            // page.
            assertTrue(images.get(1).getName().endsWith("-002.png"), images.get(1).getName());
            BufferedImage page = ImageIO.read(images.get(0));
            // rendered, then scaled so that its longest side is 3000 px
            assertEquals(3000, page.getHeight());
            // The OCR image has a single gray band, TYPE_BYTE_GRAY.
            assertEquals(BufferedImage.TYPE_BYTE_GRAY, page.getType());
            // Band 0 at the page centre: a blank page renders white, 255.
            int center = page.getRaster().getSample(page.getWidth() / 2, page.getHeight() / 2, 0);
            assertEquals(255, center);
        } finally {
            images.forEach(File::delete);
        }
    }

    @Test
    void pdfToImagesRendersEveryPage() throws IOException {
        // Even at 72 the longest side ends at 3000 px (842 pt for A4), so the image is scaled up
        // after rendering.
        List<File> images = engine().pdfToImages(twoPagePdf(), 72, true);
        try {
            assertEquals(2, images.size());
            BufferedImage page = ImageIO.read(images.get(0));
            assertEquals(3000, Math.max(page.getWidth(), page.getHeight()));
        } finally {
            images.forEach(File::delete);
        }

        // A page too thin for a preview gets the default image of the conf folder, as the server
        // (prod mode) finds it.
        File thin = dir.resolve(base + "-thin.pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            // A page of 1000 by 20 points, the thin case.
            document.addPage(new PDPage(new PDRectangle(1000, 20)));
            document.save(thin);
        }
        // A prod-mode environment rooted at the working folder, so the engine finds the default
        // image under conf/ as the server does.
        ConfigurationFactory.getInstance().setEnvironnement(TestApplication.instanceOf(Config.class),
                new Environment(new File("."), getClass().getClassLoader(), Mode.PROD));
        try {
            images = engine().pdfToImages(thin, 72, true);
        } finally {
            // Puts back the test environment even on failure, since ConfigurationFactory is a
            // shared singleton.
            ConfigurationFactory.getInstance().setEnvironnement(TestApplication.instanceOf(Config.class), TestApplication.instanceOf(Environment.class));
        }
        assertEquals(1, images.size());
        // The returned file must be a byte-for-byte copy of conf/preview_default.png.
        assertArrayEquals(Files.readAllBytes(Path.of("conf/preview_default.png")), Files.readAllBytes(images.get(0).toPath()));
        images.get(0).delete();
    }

    @Test
    void pictureIsConvertedAndOtherFilesAreNot() throws IOException {
        // A 200x100 white picture; convert keeps its width and names the PNG after the input's
        // base name.
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 100);
        g.dispose();
        File jpg = dir.resolve(base + ".jpg").toFile();
        ImageIO.write(img, "jpg", jpg);

        List<File> images = engine().convert(jpg);
        try {
            assertEquals(1, images.size());
            assertEquals(base + ".png", images.get(0).getName());
            assertEquals(200, ImageIO.read(images.get(0)).getWidth());
        } finally {
            images.forEach(File::delete);
        }
        File text = dir.resolve(base + ".txt").toFile();
        assertTrue(text.createNewFile());
        // A file of another type is not converted, and convert gives null rather than an empty
        // list.
        assertNull(engine().convert(text));
    }
}
