/*
 * Checks that ScriptService runs an index script against the indexes read from the sample invoice
 * and returns the script's result as an IndexInfo. It also checks that a script that does not
 * compile, or that reaches a Java class, gives null. Each test builds its extractor through the
 * script helper, so only the script code changes from one case to the next.
 */
package com.drarotro.easycapture.core.services.scripting;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An index computed by a script from the indexes found on the invoice page.
 */
class ScriptServiceTest {

    @Test
    void aScriptComputesItsIndexFromTheOtherIndexes() throws Exception {
        // Takes the entry at position 1 of the list getIndexInfos returns, copied into a new list,
        // as the indexes the script can read through pParameters.
        List<AIndexInfo> context = new ArrayList<>(TemplateEngine.getIndexInfos(invoiceExtractors(), readInvoice()).get(1));
        // The result joins the invoice number's text, the count of DATE_INDEX entries, and the two
        // variables ID_UNIT and GROUPED_INDEX_ID, all with string concatenation.
        DocIndexScriptExtractor reference = script("return getTextFromIndexInfo(getFirstIndexFromID(pParameters, 'INVOICE_NUMBER_INDEX'))"
                + " + '-' + getIndexesFromID(pParameters, 'DATE_INDEX').length + '-' + ID_UNIT + GROUPED_INDEX_ID;");
        ScriptService scripts = TestApplication.instanceOf(ScriptService.class);

        IndexInfo value = scripts.evaluateScriptedIndex(reference, context);
        // Traced: "1234" + "-" + 1 + "-" + ID_UNIT + GROUPED_INDEX_ID gives "1234-1-1null", so the
        // two-argument call leaves ID_UNIT at 1 and GROUPED_INDEX_ID null.
        assertEquals("1234-1-1null", value.getValue().getText());
        assertEquals(-1, value.getNumPage());

        // The extra arguments set the two variables: 3 and "LINES" turn the end of the result into
        // "3LINES".
        assertEquals("1234-1-3LINES", scripts.evaluateScriptedIndex(reference, context, 3, "LINES").getValue().getText());
    }

    @Test
    void aScriptThatDoesNotCompileGivesNoValue() {
        DocIndexScriptExtractor broken = script("return (;");

        assertNull(TestApplication.instanceOf(ScriptService.class).evaluateScriptedIndex(broken, new ArrayList<>()));
        // The flag is read after the evaluation and is false once the failed compile has been
        // seen.
        assertFalse(broken.isCompilable());
    }

    @Test
    void aScriptReachesNoJavaClass() {
        ScriptService scripts = TestApplication.instanceOf(ScriptService.class);

        // A package path, Java.type and getClass on the parameters each give null, while the
        // script's own Math object still works: Math.max(1, 2) comes back as the text "2".
        assertNull(scripts.evaluateScriptedIndex(script("return java.lang.Math.max(1, 2);"), new ArrayList<>()));
        assertNull(scripts.evaluateScriptedIndex(script("return Java.type('java.lang.Math').max(1, 2);"), new ArrayList<>()));
        assertNull(scripts.evaluateScriptedIndex(script("return pParameters.getClass().getName();"), new ArrayList<>()));
        assertEquals("2", scripts.evaluateScriptedIndex(script("return Math.max(1, 2);"), new ArrayList<>()).getValue().getText());
    }

    private static DocIndexScriptExtractor script(String code) {
        // Only the code argument differs between tests; the other arguments stay fixed.
        return new DocIndexScriptExtractor("REFERENCE_INDEX", "Reference", true, false, DocIndexType.VARCHAR, code, null, null);
    }
}
