/*
 * Reads a run of numbered hOCR files into an RDocument, parsing each with jsoup and walking the
 * nested ocr_page, ocr_carea, ocr_par, ocr_line and ocrx_word classes. Each level is built by its
 * own extract method, which first builds the level below and then reads the element's bbox from
 * its title attribute. Pages from all files are appended in file order with document-wide numbers,
 * and each file is deleted once read. The page count and the document rectangle are set at the
 * end.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RCArea;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.model.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.rdocument.RWord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HocrInput {
        private final static String TITLE = "title";

        /**
         * All members are static, so the private constructor keeps callers from creating
         * instances.
         */
        private HocrInput(){}

        /**
         * Create an RD model from a hocr file representation
         * @param hocrFile  a .hocr file path pattern containing "%03d" for the page number
         * @param newRDocument  the document to fill with the read pages
         * @return  the filled document
         */
        public static RDocument fromHocrFile(File hocrFile, RDocument newRDocument) throws IOException {

            // nbpPage counts files and starts at 1 to match the first number substituted; numPage
            // counts pages across all files.
            int nbpPage = 1;
            int numPage = 0;
            // For a path like out_%03d.hocr the first file read is out_001.hocr, then
            // out_002.hocr, and so on.
            File pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", nbpPage)));
            // Reading stops at the first missing number, so with files 001, 002 and 004 only the
            // first two are read.
            while(pageFile.exists()){
                // open file
                Document doc = Jsoup.parse(pageFile, "utf-8");

                // extract elements from the first level
                Elements ocrPages = doc.select(".ocr_page");

                //For each element add a document
                List<RPage> ocrPagesFromFile = extractPages(ocrPages);

                //put pages in the right order in the document
                for(RPage page : ocrPagesFromFile)
                {
                    // extractPages numbers pages from 1 within every file. The pre-increment
                    // overwrites that with a running number, so a file of two pages followed by a
                    // file of one gives pages 1, 2 and 3.
                    page.numPage = ++numPage;
                    newRDocument.addNewRPage(page);
                }

                nbpPage ++;

                // Each input file is removed after parsing, so a second call with the same pattern
                // reads nothing.
                pageFile.delete();
                pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", nbpPage)));
            }
            // Stays zero when no first file exists; the null check below then leaves the all-zero
            // rectangle on the document.
            newRDocument.setNbPage(numPage);
            Rectangle rectDoc = new Rectangle(0.0,0.0,0.0,0.0);
            RPage firstPage = newRDocument.getPage(1);
            if(firstPage != null){
                rectDoc = firstPage.getRectangle();
            }
            newRDocument.setRectangle(rectDoc);

            return newRDocument;
        }

        private static List<RPage> extractPages(Elements ocrPages) {
            List<RPage> rpages = new ArrayList<>(ocrPages.size());

            // Holds the page's position within this file and is passed both as a 1-based number
            // and as its zero-based value nbPage - 1.
            int nbPage = 0;
            for(Element ocrPage : ocrPages) {
                nbPage = nbPage +1;
                Elements ocrAreas = ocrPage.select(".ocr_carea");
                List<RCArea> careas = extractCAreas(ocrAreas);

                // extract metafile
                String title = ocrPage.attr(TITLE);
                // Null when the title has no image entry, whereas the bbox must be present.
                String imagePath = getImagePathFromTitle(title);
                Rectangle rect = getRectangleFromTitle(title);

                // build
                RPage rpage = new RPage(nbPage, rect, careas, imagePath, nbPage - 1);
                rpages.add(rpage);
            }

            return rpages;
        }

        private static String getImagePathFromTitle(String title){

            String image = null;

            // Captures the text between the quotes after "image": title 'image "scan.png"; bbox 0
            // 0 2480 3508' gives scan.png. Only the first match is used.
            Pattern imageRgx =  Pattern.compile("image \"([^\"]*)\"");
            Matcher matcher = imageRgx.matcher(title);

            // Check patterns
            if(matcher.find()) {
                image=matcher.group(1);
            }

            return image;
        }

        private static List<RCArea> extractCAreas(Elements ocrAreas) {
            List<RCArea> careas = new ArrayList<>(ocrAreas.size());

            for(Element ocrAre : ocrAreas) {
                Elements ocrPars = ocrAre.select(".ocr_par");
                List<RParagraph> pars = extractParagraphs(ocrPars);

                // extract metafile
                String title = ocrAre.attr(TITLE);
                Rectangle rect = getRectangleFromTitle(title);

                RCArea carea = new RCArea(rect, pars);
                careas.add(carea);
            }

            return careas;
        }

        private static List<RParagraph> extractParagraphs(Elements ocrPars) {
            List<RParagraph> pars = new ArrayList<>(ocrPars.size());

            for(Element ocrPar : ocrPars) {
                Elements ocrLines = ocrPar.select(".ocr_line");
                List<RLine> rlines = extractLines(ocrLines);

                // extract metafile
                String title = ocrPar.attr(TITLE);
                Rectangle rect = getRectangleFromTitle(title);

                RParagraph par = new RParagraph(rect, rlines);
                pars.add(par);
            }

            return pars;
        }

        private static List<RLine> extractLines(Elements ocrLines) {
            List<RLine> rlines = new ArrayList<>(ocrLines.size());

            for(Element ocrLine : ocrLines) {
                Elements ocrxWords = ocrLine.select(".ocrx_word");
                // The Element overload builds the RLine itself from the line's title and the words
                // found inside it.
                RLine rline = extractWords(ocrLine, ocrxWords);

                rlines.add(rline);
            }

            return rlines;
        }

        private static RLine extractWords(Element ocrLine, Elements ocrxWords) {
            List<RWord> rwords = extractWords(ocrxWords);

            // extract metafile
            String title = ocrLine.attr(TITLE);
            Rectangle rect = getRectangleFromTitle(title);

            return new RLine(rect, rwords);
        }

        private static List<RWord> extractWords(Elements ocrxWords) {
            List<RWord> rwords = new ArrayList<>(ocrxWords.size());

            for(Element ocrxWord : ocrxWords) {
                String text = ocrxWord.text();

                // extract metafile
                String title = ocrxWord.attr(TITLE);
                Rectangle rect = getRectangleFromTitle(title);

                // create rword
                RWord rword = new RWord(rect, text);
                rwords.add(rword);
            }

            return rwords;
        }

        /**
         * Search and instanciate a rectangle in a string
         * @param title  the hocr title attribute holding the bbox
         * @return the rectangle
         */
        private static Rectangle getRectangleFromTitle(String title) {

            // Regexp to get rect position
            Pattern reg = Pattern.compile("bbox (\\d+) (\\d+) (\\d+) (\\d+)");
            Matcher match = reg.matcher(title);
            // Every title must contain a bbox: if find fails, match.group below throws
            // IllegalStateException and the whole read stops.
            match.find();

            // Get elements
            int[] pos = new int[4];
            for (int i=1;i<=4;i++){
                // Groups 1 to 4 fill pos in order, so "bbox 10 20 110 45" gives 10, 20, 110, 45.
                // Only non-negative digit runs match.
                pos[i-1] = Integer.parseInt(match.group(i));
            }

            // Create rectangle
            return new Rectangle(pos[0], pos[1], pos[2], pos[3]);
        }
    }
