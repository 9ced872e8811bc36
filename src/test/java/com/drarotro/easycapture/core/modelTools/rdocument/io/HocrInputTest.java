/*
 * Writes two hOCR files to a temporary folder, reads them into a document through one numbered
 * file pattern, and then builds a second document on the same bean id to check that pages, areas,
 * lines and words come back from the detection DAO. The first file holds one page with two text
 * areas and the second holds two pages, so numbering has to run on across files to reach three.
 * The last checks cover page order when reading by bean id and a text search that should find the
 * bean.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io;

import org.bson.types.ObjectId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RCArea;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.model.rdocument.RWord;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * hOCR page files (as tesseract writes them) read into a document whose pages are stored in the
 * database and read back.
 */
class HocrInputTest {

    /**
     * One 2122 by 3000 page with a header area of two lines and a total line near the bottom; the
     * image path, baseline and confidence values in the titles are not checked by any assertion.
     */
    private static final String PAGE_1 = "<html><body><div class='ocr_page' id='page_1' title='image \"/tmp/f-001.png\"; bbox 0 0 2122 3000; ppageno 0'>"
            + "<div class='ocr_carea' id='block_1_1' title='bbox 200 150 1100 320'>"
            + "<p class='ocr_par' id='par_1_1' title='bbox 200 150 1100 320'>"
            + "<span class='ocr_line' id='line_1_1' title='bbox 200 150 1100 200; baseline 0 -5'>"
            + "<span class='ocrx_word' id='word_1_1' title='bbox 200 150 480 200; x_wconf 95'>FACTURE</span> "
            + "<span class='ocrx_word' id='word_1_2' title='bbox 500 150 540 200; x_wconf 95'>N</span> "
            + "<span class='ocrx_word' id='word_1_3' title='bbox 560 150 1100 200; x_wconf 93'>2024-0042</span></span>"
            + "<span class='ocr_line' id='line_1_2' title='bbox 200 270 800 320'>"
            + "<span class='ocrx_word' id='word_1_4' title='bbox 200 270 330 320'>Date</span> "
            + "<span class='ocrx_word' id='word_1_5' title='bbox 350 270 370 320'>:</span> "
            + "<span class='ocrx_word' id='word_1_6' title='bbox 390 270 800 320'>12/03/2024</span></span></p></div>"
            + "<div class='ocr_carea' id='block_1_2' title='bbox 1200 2500 1900 2560'>"
            + "<p class='ocr_par' id='par_1_2' title='bbox 1200 2500 1900 2560'>"
            + "<span class='ocr_line' id='line_1_3' title='bbox 1200 2500 1900 2560'>"
            + "<span class='ocrx_word' id='word_1_7' title='bbox 1200 2500 1380 2560'>Total</span> "
            + "<span class='ocrx_word' id='word_1_8' title='bbox 1400 2500 1520 2560'>TTC</span> "
            + "<span class='ocrx_word' id='word_1_9' title='bbox 1600 2500 1900 2560'>120,00</span></span></p></div>"
            + "</div></body></html>";

    /**
     * Its page ids start again at page_1, like the first file's, so the expected numbers 2 and 3
     * can only come from counting pages across files.
     */
    private static final String PAGE_2 = "<html><body><div class='ocr_page' id='page_1' title='bbox 0 0 2122 3000'>"
            + "<div class='ocr_carea' id='block_1_1' title='bbox 300 400 900 460'>"
            + "<p class='ocr_par' id='par_1_1' title='bbox 300 400 900 460'>"
            + "<span class='ocr_line' id='line_1_1' title='bbox 300 400 900 460'>"
            + "<span class='ocrx_word' id='word_1_1' title='bbox 300 400 560 460'>Conditions</span> "
            + "<span class='ocrx_word' id='word_1_2' title='bbox 600 400 900 460'>générales</span></span></p></div>"
            + "</div><div class='ocr_page' id='page_2' title='bbox 0 0 2122 3000'>"
            + "<div class='ocr_carea' id='block_2_1' title='bbox 300 400 900 460'>"
            + "<p class='ocr_par' id='par_2_1' title='bbox 300 400 900 460'>"
            + "<span class='ocr_line' id='line_2_1' title='bbox 300 400 900 460'>"
            + "<span class='ocrx_word' id='word_2_1' title='bbox 300 400 900 460'>Annexe</span></span></p></div>"
            + "</div></body></html>";

    /**
     * JUnit makes a new folder for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void hocrPagesAreReadStoredAndReadBack() throws IOException {
        DocumentDetectionDao dao = TestApplication.instanceOf(DocumentDetectionDao.class);
        // A fresh ObjectId keeps this test's pages apart from anything else stored in the same
        // database.
        String beanID = new ObjectId().toHexString();
        File page1 = dir.resolve("f-001").toFile();
        File page2 = dir.resolve("f-002").toFile();
        // Written as UTF-8 so that the accented word in the second file survives and matches the
        // text check later.
        FileUtils.writeStringToFile(page1, PAGE_1, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(page2, PAGE_2, StandardCharsets.UTF_8);
        // Starts with an empty rectangle and zero pages; reading the files is expected to set
        // both, as the assertions after the call show.
        RDocument document = new RDocument(new Rectangle(), beanID, 0);
        // Set before reading; the stored copy checked below is fetched through this same DAO.
        document.setDocumentDetectionDao(dao);

        // A single path with a %03d pattern stands for f-001, f-002 and so on in the folder.
        HocrInput.fromHocrFile(dir.resolve("f-%03d").toFile(), document);

        // The second file holds two pages (a two-page TIFF): pages are numbered across files.
        assertEquals(3, document.getNbPage());
        // The document takes its size from its pages, here 2122 by 3000.
        assertEquals(new Rectangle(0, 0, 2122, 3000), document.getRectangle());
        assertFalse(page1.exists() || page2.exists(), "page files are consumed");

        // A new document on the same bean reads its pages from the database.
        RDocument stored = new RDocument(document.getRectangle(), beanID, 3);
        stored.setDocumentDetectionDao(dao);
        RPage first = stored.getPage(1);
        assertNotNull(first);
        assertEquals(1, first.getNumPage());
        assertNotNull(first.getId());
        assertEquals(new Rectangle(0, 0, 2122, 3000), first.getRectangle());
        List<RCArea> areas = first.getElement();
        assertEquals(2, areas.size());
        // The second area is the total line, so areas keep the order they have in the file.
        assertEquals(new Rectangle(1200, 2500, 1900, 2560), areas.get(1).getRectangle());
        List<RLine> lines = first.getLines();
        // Lines are gathered across both areas: two from the header and one from the total.
        assertEquals(3, lines.size());
        assertEquals("Date : 12/03/2024", lines.get(1).text());
        // Third word of the third line, the amount, whose box is kept from its hOCR bbox.
        RWord total = lines.get(2).getElement().get(2);
        assertEquals("120,00", total.text());
        assertEquals(new Rectangle(1600, 2500, 1900, 2560), total.getRectangle());
        assertEquals("Conditions générales", stored.getPage(2).text());
        assertEquals("Annexe", stored.getPage(3).text());
        assertPagesInOrder(dao.getById(beanID));

        List<String> found = new ArrayList<>();
        // Other tests may have stored pages containing the same text, so only membership is
        // asserted, not the whole result.
        dao.getDocumentIfContains("2024-0042").forEach(found::add);
        assertTrue(found.contains(beanID), found.toString());
    }

    /**
     * Drains the iterator and expects page numbers 1, 2, 3 in that order, so pages must come back
     * sorted by number.
     */
    private static void assertPagesInOrder(Iterator<RPage> pages) {
        List<Integer> numbers = new ArrayList<>();
        pages.forEachRemaining(p -> numbers.add(p.numPage));
        assertEquals(List.of(1, 2, 3), numbers);
    }
}
