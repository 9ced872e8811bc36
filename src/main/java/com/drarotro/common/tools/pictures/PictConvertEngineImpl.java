/*
 * Turns PDFs and common image files into page images in the system temp directory. convertCustom
 * picks a route by file extension: PDF pages are rendered and shrunk until each file fits a size
 * limit, GIF and JPEG files are re-encoded, and TIFF files are copied unchanged. convert uses the
 * configured DPI and then prepares each PNG result for OCR. It turns the image to gray, blurs it
 * and thresholds it to black and white, overwriting the file. The configuration passed in at
 * construction is the only state.
 */
package com.drarotro.common.tools.pictures;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import play.Logger;

public class PictConvertEngineImpl implements PictConvertEngine {
    private Configuration conf;
    /**
     * Target length in pixels for the longer side of each rendered PDF page.
     */
    private static final int ACCEPTABLE_MAX_PREVIEW_SIZE = 3000;
    /**
     * Largest accepted page file size in bytes before pdfToImages shrinks the page again.
     */
    private static final int ACCEPTABLE_MAX_PREVIEW_SPACE = 1200000;

    @Inject
    public PictConvertEngineImpl(Configuration conf) {
        this.conf = conf;
    }

    @Override
    public List<File> convert(File in) throws IOException {
        float dpi = conf.getFloat(Configuration.KEY_TESSERACT_DPI_TOIMAGEOCR);
        List<File> convertedFiles = convertCustom(in, "png", dpi, false);
        // A 3x3 blur whose weights sum to 1 (corners 1/16, edges 1/8, centre 1/4), so overall
        // brightness is kept.
        float[] matrix = {
                0.0625f, 0.125f, .0625f,
                0.125f, 0.25f, 0.125f,
                0.0625f, 0.125f, .0625f,};

        if (convertedFiles != null) {
            //Using blur for images to be treated by Tesseract
            for (File f : convertedFiles) {
                // Only PNG results are processed; copied TIFF files keep their extension and pass
                // through untouched.
                if ("png".equalsIgnoreCase(FilenameUtils.getExtension(f.getName()))) {

                    BufferedImage img = ImageIO.read(f);
                    BufferedImage image = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                    Graphics g = image.getGraphics();
                    g.drawImage(img, 0, 0, null);
                    g.dispose();

                    // With no edge condition given, ConvolveOp zero-fills the one-pixel border,
                    // which the threshold then turns black.
                    BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, matrix));
                    BufferedImage blurredImage = op.filter(image, null);

                    BufferedImage thresholdedImg = thresholdImage(blurredImage, 100);
                    ImageIO.write(thresholdedImg, "png", f);
                }
            }
        }
        return convertedFiles;
    }

    /**
     * Draws the input into a new gray image, so the input is left unchanged. It then rewrites the
     * raster row by row with one buffer of image width: samples below the threshold become 0 and
     * the rest 255. With a threshold of 100, a value of 99 turns black and 100 turns white.
     */
    public static BufferedImage thresholdImage(BufferedImage image, int threshold) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        result.getGraphics().drawImage(image, 0, 0, null);
        WritableRaster raster = result.getRaster();

        int[] pixels = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {

            raster.getPixels(0, y, image.getWidth(), 1, pixels);
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] < threshold) pixels[i] = 0;
                else pixels[i] = 255;
            }
            raster.setPixels(0, y, image.getWidth(), 1, pixels);
        }
        return result;
    }

    @Override
    public List<File> convertCustom(File in, String outputExtension, float dpi, boolean useCompression) throws IOException {
        // Matching ignores case. A file with no extension, or an unknown one, gets null rather
        // than an empty list.
        String extension = FilenameUtils.getExtension(in.getName());
        if (extension != null && "pdf".equalsIgnoreCase(extension)) {
            return pdfToImages(in, dpi, useCompression);
        } else if (extension != null && ("gif".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension))) {
            return convertImgTo(in, outputExtension);
        } else if (extension != null && ("tiff".equalsIgnoreCase(extension) || "tif".equalsIgnoreCase(extension))) {
            return copyFileToTempFolder(in);
        }
        return null;
    }

    private List<File> copyFileToTempFolder(File in) throws IOException {
        // Keeps the original name, so an existing temp file of that name is overwritten.
        File out = FileUtils.getFile(FileUtils.getTempDirectory(), in.getName());
        FileUtils.copyFile(in, out);
        return Lists.newArrayList(out);
    }

    private List<File> convertImgTo(File in, String outputExtension) throws IOException {
        String outputFileName = FilenameUtils.getBaseName(in.getName()) + "." + outputExtension;
        File out = FileUtils.getFile(FileUtils.getTempDirectory(), outputFileName);
        // ImageIO picks the encoder from the format name, so outputExtension must name a format it
        // can write, such as png.
        ImageIO.write(ImageIO.read(in), outputExtension, out);
        return Lists.newArrayList(out);
    }

    @Override
    public List<File> pdfToImages(File in, float imgDPI, boolean useCompression) throws IOException {
        PDDocument document = PDDocument.load(in);
        PDFRenderer pdfRenderer = new PDFRenderer(document);

        String inName = FilenameUtils.getBaseName(in.getName());
        // The base name is taken twice, which drops a second extension too: report.v2.pdf gives
        // report, so the pages become report-001.png, report-002.png and so on.
        String outputFileName = FilenameUtils.getBaseName(inName);
        outputFileName = outputFileName + "-%03d.png";

        List<File> files = new ArrayList<>();
        File out = FileUtils.getFile(FileUtils.getTempDirectory(), outputFileName);

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        // One writer is reused for every page. Its parameters stay null, meaning the writer's
        // defaults, unless compression is asked for; then quality is set to 0.2 where the writer
        // supports it.
        ImageWriter writer = writers.next();
        ImageWriteParam param = null;

        for (int page = 0; page < document.getNumberOfPages(); page++) {
            BufferedImage bim = pdfRenderer.renderImageWithDPI(page, imgDPI, ImageType.RGB);

            // Create a resized copy using Image.SCALE_SMOOTH (slow) 
            float scaleSize
                    = (float) ACCEPTABLE_MAX_PREVIEW_SIZE / (Math.max(bim.getHeight(), bim.getWidth()));
            // scaleSize sets the longer side to 3000 pixels, scaling up or down. An A4 page at 300
            // DPI renders at 2480x3508, giving 0.8552 and a first attempt of about 2121x3000.
            boolean acceptableSpaceSizeFound = false;

            if (useCompression) {
                param = writer.getDefaultWriteParam();

                if (param.canWriteCompressed()) {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionQuality(0.2f);
                }
            }

            // Each pass rewrites the same file. The loop ends once the file is at most 1,200,000
            // bytes, or once a side would fall below 100 pixels.
            while (!acceptableSpaceSizeFound) {
                int newWidth = (int) Math.round(Math.ceil(bim.getWidth() * scaleSize));
                int newHeight = (int) Math.round(Math.ceil(bim.getHeight() * scaleSize));
                File imgFile = new File(out.getAbsolutePath().replace("%03d", String.format("%03d", (page + 1))));

                Image bimImage = bim.getScaledInstance(newWidth, newHeight, BufferedImage.SCALE_SMOOTH);

                // Below 100 pixels the page gets the configured default preview image. If that
                // path cannot be loaded, the page is left out, so the list can be shorter than the
                // page count.
                if (newWidth < 100 || newHeight < 100) {
                    Logger.warn("Impossible to get Image with acceptable size/quality. Set default Preview image.");

                    // Set default image
                    try {
                        Files.copy(new File(ConfigurationFactory.getInstance().getPreviewDefaultImgPath()), imgFile);
                        files.add(imgFile);
                    } catch (ConfigurationException e) {
                        Logger.error("Can not load default preview Image", e);
                    }

                    acceptableSpaceSizeFound = true;
                    break;
                }

                // The scaled Image is drawn into an RGB buffer because IIOImage needs a
                // RenderedImage.
                BufferedImage subImage = new BufferedImage(bimImage.getWidth(null), bimImage.getHeight(null), BufferedImage.TYPE_INT_RGB);

                Graphics2D bGr = subImage.createGraphics();
                bGr.drawImage(bimImage, 0, 0, null);
                bGr.dispose();
                FileImageOutputStream output = new FileImageOutputStream(imgFile);

                try {
                    writer.setOutput(output);
                    writer.write(null, new IIOImage(subImage, null, null), param);

                    output.flush();
                } finally {
                    output.close();
                }

                // A file that is too large shrinks the scale by 10% for the next pass, so 0.8552
                // becomes about 0.7697.
                if (imgFile.length() > ACCEPTABLE_MAX_PREVIEW_SPACE && bim.getWidth() * scaleSize > 1 && bim.getHeight() * scaleSize > 1) {
                    scaleSize = (float) (scaleSize * 0.9);
                } else {
                    acceptableSpaceSizeFound = true;
                    files.add(imgFile);
                }
            }
        }

        document.close();
        return files;
    }
}
