/*
 * Exercises the rules of the invoice extractors: whether a combination of candidates is accepted,
 * how a missing value is deduced, how a default value is computed, operator precedence, zone
 * containment and ordering rules. The invoice page is read once in readThePage. Tests then pick
 * candidates from it by index id and text. Other tests build IndexInfo values through the decimal,
 * date and boxed helpers, and rule expressions through index and op, so they do not depend on the
 * page. Each test checks its verdicts through isRuleValid, validRule, deduce, getDefaultValue or
 * the canDeduce/canCalculDefault checks.
 */
package com.drarotro.easycapture.core.business.document.builder.rules;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.byId;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.candidate;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ExpressionRuleComparator;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.FakeIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the default invoice extractors, on the candidates read from the invoice page.
 */
class RulesTest {

    /**
     * Shared by every test; readThePage sets it once and the tests only read it.
     */
    private static List<DocIndexExtractorImpl> extractors;
    private static List<IndexInfo> candidates;

    /**
     * Runs once before all tests of the class, so every test sees the same reading of the invoice.
     */
    @BeforeAll
    static void readThePage() throws Exception {
        extractors = invoiceExtractors();
        // get(1) picks the entry of the result that holds the candidates looked up by candidate();
        // no other entry is used here.
        candidates = TemplateEngine.getIndexInfos(extractors, readInvoice()).get(1);
    }

    @Test
    void decimalAndDateRulesValidateTheRightCombination() {
        // A consistent set: 20 % of 100.00 is 20.00, 100.00 + 20.00 is 120.00, and the date lies
        // in the past.
        List<IndexInfo> combination = Arrays.asList(candidate(candidates, "AMOUNT_EX_VAT_INDEX", "100.00"),
                candidate(candidates, "VAT_RATE_INDEX", "20"), candidate(candidates, "VAT_AMOUNT_INDEX", "20.00"),
                candidate(candidates, "AMOUNT_INCLUDING_VAT_INDEX", "120.00"), candidate(candidates, "DATE_INDEX", "12/03/2024"));

        for (String id : Arrays.asList("AMOUNT_EX_VAT_INDEX", "VAT_RATE_INDEX", "VAT_AMOUNT_INDEX", "AMOUNT_INCLUDING_VAT_INDEX", "DATE_INDEX")) {
            // Each extractor judges the whole combination; the id is passed as the assertion
            // message so a failure names the index that rejected it.
            assertTrue(byId(extractors, id).isRuleValid(combination, false, null), id);
        }
    }

    @Test
    void aRuleThatFailsRejectsTheValue() {
        // 100.00 + 20.00 is not 20.00
        List<IndexInfo> wrongTotal = Arrays.asList(candidate(candidates, "AMOUNT_EX_VAT_INDEX", "100.00"),
                candidate(candidates, "VAT_AMOUNT_INDEX", "20.00"), candidate(candidates, "AMOUNT_INCLUDING_VAT_INDEX", "20.00"));
        // Only the total's extractor is asked, and it must reject the set.
        assertFalse(byId(extractors, "AMOUNT_INCLUDING_VAT_INDEX").isRuleValid(wrongTotal, false, null));

        // an invoice date in the future
        List<IndexInfo> futureDate = Arrays.asList(date("DATE_INDEX", DateTime.now().plusDays(2)));
        // Two days ahead keeps the date in the future for the whole run; date() writes it as
        // dd/MM/yyyy, the same form as the page's dates.
        assertFalse(byId(extractors, "DATE_INDEX").isRuleValid(futureDate, false, null));
    }

    @Test
    void aMissingValueIsDeducedAndADefaultValueComputed() {
        List<IndexInfo> found = Arrays.asList(candidate(candidates, "AMOUNT_EX_VAT_INDEX", "100.00"),
                candidate(candidates, "VAT_AMOUNT_INDEX", "20.00"), candidate(candidates, "DATE_INDEX", "12/03/2024"));

        DocIndexExtractorImpl total = byId(extractors, "AMOUNT_INCLUDING_VAT_INDEX");
        // Deduction is only tried on an extractor that reports itself deductible.
        assertTrue(total.isDeductible());
        // the deduced text must also be accepted by the value extractor of the index
        assertEquals("120.0", total.deduce(found));
        // 20.00 out of 100.00 gives a rate of 20.0.
        assertEquals("20.0", byId(extractors, "VAT_RATE_INDEX").deduce(found));
        // the due date is the invoice date plus 30 days
        assertEquals("11/04/2024", byId(extractors, "DUE_DATE_INDEX").getDefaultValue(found));
    }

    @Test
    void aDivisionByZeroIsReportedAndGivesNoValue() {
        // Both operators throw on a zero divisor instead of yielding infinity or NaN.
        assertThrows(OBDivisionByZeroException.class, () -> RuleOperators.Divide.calculate(20, 0));
        assertThrows(OBDivisionByZeroException.class, () -> RuleOperators.Modulo.calculate(20, 0));

        // AMOUNT_EX_VAT_INDEX = VAT_AMOUNT_INDEX * 100 / VAT_RATE_INDEX with a rate of 0
        List<IndexInfo> zeroRate = Arrays.asList(decimal("VAT_AMOUNT_INDEX", "20.00"), decimal("VAT_RATE_INDEX", "0.00"));
        // With 20.00 * 100 / 0, deduce reports the failure as an empty string instead of letting
        // the exception escape.
        assertEquals("", byId(extractors, "AMOUNT_EX_VAT_INDEX").deduce(zeroRate));
    }

    @Test
    void operatorsAreAppliedByPriorityFromLeftToRight() {
        // A = 10, B = 3, C = 2 in every expression below.
        List<IndexInfo> values = Arrays.asList(decimal("A", "10.00"), decimal("B", "3.00"), decimal("C", "2.00"));

        // Left to right: (10 - 3) - 2 = 5; grouping from the right would give 10 - (3 - 2) = 9.
        assertEquals("5.0", expression(index("A"), op(RuleOperators.Minus), index("B"), op(RuleOperators.Minus), index("C")).deduce(values));
        // Multiplication first: 10 + 3 * 2 = 16, not (10 + 3) * 2 = 26.
        assertEquals("16.0", expression(index("A"), op(RuleOperators.Plus), index("B"), op(RuleOperators.Multiplier), index("C")).deduce(values));
        // 10 - 3 * 2 = 4, so the higher priority also holds after a minus.
        assertEquals("4.0", expression(index("A"), op(RuleOperators.Minus), index("B"), op(RuleOperators.Multiplier), index("C")).deduce(values));
        // The braces force (10 + 3) * 2 = 26.
        assertEquals("26.0", expression(op(RuleOperators.OpeningBrace), index("A"), op(RuleOperators.Plus), index("B"),
                op(RuleOperators.ClosingBrace), op(RuleOperators.Multiplier), index("C")).deduce(values));
        // Equal priority runs left to right: 10 * 3 = 30, then 30 / 2 = 15.
        assertEquals("15.0", expression(index("A"), op(RuleOperators.Multiplier), index("B"), op(RuleOperators.Divide), index("C")).deduce(values));
    }

    @Test
    void aBraceGroupFollowedByAValueIsMultipliedByIt() {
        List<IndexInfo> values = Arrays.asList(decimal("A", "10.00"), decimal("B", "3.00"), decimal("C", "2.00"));

        // (A + B) C, as C (A + B)
        assertEquals("26.0", expression(op(RuleOperators.OpeningBrace), index("A"), op(RuleOperators.Plus), index("B"),
                op(RuleOperators.ClosingBrace), index("C")).deduce(values));
        // A value before the group multiplies it too: 2 * (10 + 3) = 26.
        assertEquals("26.0", expression(index("C"), op(RuleOperators.OpeningBrace), index("A"), op(RuleOperators.Plus), index("B"),
                op(RuleOperators.ClosingBrace)).deduce(values));
    }

    @Test
    void zonesThatContainOneAnotherAreRejectedInEitherOrder() {
        // The rule is on index A and compares it with the zone of index B.
        ZoneDifferentRule rule = new ZoneDifferentRule("zones", "A", Collections.singletonList(new IndexElement("B")), false);
        // The small box lies within the large one on both axes, so the zones contain one another.
        IndexInfo small = boxed("A", new Rectangle(110, 110, 190, 130));
        IndexInfo large = boxed("B", new Rectangle(100, 100, 400, 140));

        // The verdict must not depend on which of the two comes first in the list.
        assertFalse(rule.isRuleValid(Arrays.asList(large, small)));
        assertFalse(rule.isRuleValid(Arrays.asList(small, large)));
        // A B box placed lower on the page, which does not contain A, is accepted.
        assertTrue(rule.isRuleValid(Arrays.asList(small, boxed("B", new Rectangle(100, 200, 400, 240)))));
    }

    @Test
    void anOrderingRuleGivesTheSameVerdictOnTheCandidatesAndOnTheIndexSet() {
        // A must be lower than B
        RuleDecimalExpression lower = new RuleDecimalExpression("test", "A", new ArrayList<>(Arrays.asList(index("B"))), false,
                ExpressionRuleComparator.Lower, ValidationLevel.Mandatory, SearchConstraint.DeductionDisable, 0.01);
        List<IndexInfo> values = Arrays.asList(decimal("A", "3.00"), decimal("B", "10.00"));
        // A template with no extractors is enough for validRule here.
        Template template = new Template(new ArrayList<>(), DocumentType.INVOICE, "test", CustomType.BUYER, false, null);

        // 3 < 10, so the rule holds on the candidates alone.
        assertTrue(lower.isRuleValid(values, false));
        // The first list holds only A; B must be found in the full set given as the second
        // argument, and the verdict must match the line above.
        assertTrue(lower.validRule(values.subList(0, 1), values, template));
    }

    @Test
    void aRuleWithoutElementsOrSourceIsReadAsEmpty() {
        // A null element list instead of an empty one.
        RuleDecimalExpression noElements = new RuleDecimalExpression("test", "X", null, false, ExpressionRuleComparator.Equal,
                ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.01);
        List<IndexInfo> values = Arrays.asList(decimal("A", "10.00"));

        // Neither check may fail on the null list; both report true, as for an empty rule.
        assertTrue(noElements.canCalculDefault(values));
        assertTrue(noElements.canDeduce(values));
        // A value built directly from a detection source is not marked as deduced.
        assertFalse(new FakeIndexInfo(new DetectionUnitSource("10.00")).isDeduced());
    }

    /**
     * Every box carries the same text, 1.00, so only its rectangle differs between the zones
     * compared.
     */
    private static IndexInfo boxed(String id, Rectangle rectangle) {
        return new DocIndexExtractorImpl(id, id, DocIndexType.DECIMAL, false)
                .buildIndexInfo(1, IndexInfoSource.DOCUMENT, new DetectionUnitSource(), new DetectionUnitSource("1.00", rectangle, "1.00"));
    }

    /**
     * Every expression targets index X with the Equal comparator and deduction enabled, so deduce
     * returns the computed value of its elements.
     */
    private static RuleDecimalExpression expression(AElementRule... elements) {
        return new RuleDecimalExpression("test", "X", new ArrayList<>(Arrays.asList(elements)), false, ExpressionRuleComparator.Equal,
                ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.01);
    }

    /**
     * The element reads the decimal value of the index with this id.
     */
    private static AElementRule index(String id) {
        return new DecimalIndexElement(id);
    }

    private static AElementRule op(RuleOperators operator) {
        return new OperatorElement(operator);
    }

    /**
     * A fresh extractor named after the id, so the built value belongs to index id and its text is
     * read as a decimal.
     */
    private static IndexInfo decimal(String id, String text) {
        return new DocIndexExtractorImpl(id, id, DocIndexType.DECIMAL, false)
                .buildIndexInfo(1, IndexInfoSource.DOCUMENT, new DetectionUnitSource(), new DetectionUnitSource(text));
    }

    /**
     * The date is written as dd/MM/yyyy before being read back by a DATE extractor.
     */
    private static IndexInfo date(String id, DateTime date) {
        return new DocIndexExtractorImpl(id, id, DocIndexType.DATE, false)
                .buildIndexInfo(1, IndexInfoSource.DOCUMENT, new DetectionUnitSource(), new DetectionUnitSource(date.toString("dd/MM/yyyy")));
    }
}
