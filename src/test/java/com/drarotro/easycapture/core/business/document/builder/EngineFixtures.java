package com.drarotro.easycapture.core.business.document.builder;

import org.bson.types.ObjectId;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.HocrInput;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The invoice page of the engine tests (invoice.hocr, A4 at 300 dpi: invoice number 1234, date
 * 12/03/2024, buyer ACME SARL, two article lines, totals 100.00 + 20 % 20.00 = 120.00 €) and the
 * default extractors as the module builds them.
 */
public final class EngineFixtures {

    private EngineFixtures() {
    }

    /**
     * A new document read from the hOCR page, its pages stored through the module's DAO.
     */
    public static RDocument readInvoice() throws IOException {
        Path dir = Files.createTempDirectory("engine-hocr");
        try (InputStream in = EngineFixtures.class.getResourceAsStream("invoice.hocr")) {
            Files.copy(in, dir.resolve("doc-001.hocr"));
        }
        RDocument document = new RDocument(new Rectangle(), new ObjectId().toHexString(), 0);
        document.setDocumentDetectionDao(TestApplication.instanceOf(DocumentDetectionDao.class));
        HocrInput.fromHocrFile(new File(dir.toFile(), "doc-%03d.hocr"), document);
        dir.toFile().delete();
        return document;
    }

    public static ExtractorsProvider provider() {
        return TestApplication.instanceOf(ExtractorsProvider.class);
    }

    /**
     * The default invoice extractors, with the members of the groups, as a flat list.
     */
    public static List<DocIndexExtractorImpl> invoiceExtractors() {
        List<DocIndexExtractorImpl> extractors = new ArrayList<>();
        for (DocIndexExtractor extractor : provider().provideDocIndexExtractorInvoiceIndexes()) {
            if (extractor instanceof DocIndexExtractorImpl) {
                extractors.add((DocIndexExtractorImpl) extractor);
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                extractors.addAll(((DocIndexGroupedExtractor) extractor).getDocIndexExtractorImplsActivated());
            }
        }
        return extractors;
    }

    public static DocIndexExtractorImpl byId(List<DocIndexExtractorImpl> extractors, String id) {
        return extractors.stream().filter(e -> e.getId().equals(id)).findFirst().orElseThrow(IllegalArgumentException::new);
    }

    public static List<String> texts(List<IndexInfo> infos, String id) {
        return infos.stream().filter(i -> i.getId().equals(id)).map(i -> i.getValue().getText()).collect(Collectors.toList());
    }

    /**
     * The candidate of an index whose value reads as text.
     */
    public static IndexInfo candidate(List<IndexInfo> infos, String id, String text) {
        return infos.stream().filter(i -> i.getId().equals(id) && i.getValue().getText().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no candidate " + text + " for " + id));
    }
}
