/*
 * Builds a buyer's analytical breakdown one part at a time through
 * addAnalyticalBreakdownPartToBuyer, reads it back and deletes it. Each test uses a fresh ObjectId
 * string as the buyer, so no breakdown is stored for it beforehand. In the first test the first
 * part is a plan part, and the breakdown stays a VentilationByPlan even though a later call passes
 * the section kind; in the second the first part is a section part and gives a
 * VentilationBySection. A kind named VentilationByCostCentre is expected to store nothing, so
 * reading gives null and deleting removes zero.
 */
package com.drarotro.easycapture.core.services.accounting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.BasicPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.PlanModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleSectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * The analytical breakdown of a buyer through AnalyticalBreakDownService as the module builds it.
 */
class AnalyticalBreakDownServiceTest {

	/**
	 * Obtained from the test application's injector, as the module wires it.
	 */
	private final AnalyticalBreakDownService service = TestApplication.instanceOf(AnalyticalBreakDownService.class);

	/**
	 * One plan model, code P1 and name Departements, in which Marketing takes the given percent
	 * and Ventes is marked REST with a value of 0. For example, grid("Defaut", 60) stores MKT at
	 * 60 percent; the later call with 70 lets the test see which grid survives.
	 */
	private static VentilateGridPlan grid(String name, double marketing) {
		return new VentilateGridPlan(name, Collections.singletonList(new PlanModel(Arrays.asList(
				new SectionModel("Marketing", "MKT", ISectionModelValue.TYPEVALUE.PERCENT, marketing),
				new SectionModel("Ventes", "SAL", ISectionModelValue.TYPEVALUE.REST, 0)), "P1", "Departements")));
	}

	@Test
	void planPartsAreAddedToTheBuyersBreakdownReadAndDeleted() {
		String buyer = ObjectId.get().toString();
		// The first part creates the breakdown for the buyer: plan P1 with sections MKT and SAL,
		// and the grid named Defaut.
		service.addAnalyticalBreakdownPartToBuyer(buyer, "VentilationByPlan", "Departements", "P1", false,
				new Section[] { new Section("Marketing", "MKT"), new Section("Ventes", "SAL") }, grid("Defaut", 60));
		// Same plan code and name, flag true and a section that reuses code MKT under a new name,
		// plus a grid that again has the name Defaut. The assertions below expect MKT renamed and
		// the Defaut grid holding 70 rather than a second grid.
		service.addAnalyticalBreakdownPartToBuyer(buyer, "VentilationBySection", "Departements", "P1", true,
				new Section[] { new Section("Marketing digital", "MKT") }, grid("Defaut", 70));
		// A second plan is added beside P1; the null grid adds nothing, so the grid count stays
		// one.
		service.addAnalyticalBreakdownPartToBuyer(buyer, "VentilationByPlan", "Projets", "P2", false,
				new Section[] { new Section("Projet X", "X1") }, null);

		AAnalyticalBreakdown breakdown = service.getAnalyticalBreakDownByBuyer(buyer);
		assertTrue(breakdown instanceof VentilationByPlan);
		BasicPlan departments = ((VentilationByPlan) breakdown).getPlan("P1", "Departements");
		// SAL comes first: the renamed MKT section is placed after SAL instead of keeping its
		// first position.
		assertEquals(Arrays.asList("SAL Ventes", "MKT Marketing digital"),
				departments.getSections().stream().map(s -> s.getCode() + " " + s.getName()).collect(Collectors.toList()));
		assertEquals(Collections.singletonList("X1"),
				((VentilationByPlan) breakdown).getPlan("P2", "Projets").getSections().stream().map(Section::getCode).collect(Collectors.toList()));
		assertEquals(1, breakdown.getGrids().size());
		// The one grid's first plan's first section is Marketing, and its value 70 comes from the
		// second call, so the grid of the same name was replaced.
		assertEquals(70.0, ((VentilateGridPlan) breakdown.getGrids().get(0)).getPlans().get(0).getSections().get(0).getValue());

		// The delete returns how many breakdowns it removed: one for this buyer.
		assertEquals(1, service.deleteAnalyticalBreakDownForBuyer(buyer));
		assertNull(service.getAnalyticalBreakDownByBuyer(buyer));
	}

	@Test
	void sectionPartsMakeASectionBreakdownAndAnUnknownKindNone() {
		String buyer = ObjectId.get().toString();
		// Null plan code and name with the section kind give a breakdown holding the sections
		// directly, with a section grid that puts all 100 percent on Paris.
		service.addAnalyticalBreakdownPartToBuyer(buyer, "VentilationBySection", null, null, false,
				new Section[] { new Section("Paris", "PAR"), new Section("Lyon", "LYO") },
				new VentilateGridBySection("Siege", Collections.singletonList(new MultipleSectionModel(
						Collections.singletonList(new Section("Paris", "PAR")), ISectionModelValue.TYPEVALUE.PERCENT, 100))));

		AAnalyticalBreakdown breakdown = service.getAnalyticalBreakDownByBuyer(buyer);
		// The sections keep the order in which they were passed.
		assertEquals(Arrays.asList("PAR", "LYO"), ((VentilationBySection) breakdown).getSections().stream().map(Section::getCode).collect(Collectors.toList()));
		assertEquals("Siege", breakdown.getGrids().get(0).getName());
		assertTrue(breakdown.getGrids().get(0) instanceof VentilateGridBySection);

		String other = ObjectId.get().toString();
		// A second fresh buyer whose only part uses a kind the test expects to be ignored.
		service.addAnalyticalBreakdownPartToBuyer(other, "VentilationByCostCentre", null, null, false, new Section[] { new Section("Paris", "PAR") }, null);
		assertNull(service.getAnalyticalBreakDownByBuyer(other));
		// Nothing was stored, so nothing is deleted and the count is zero.
		assertEquals(0, service.deleteAnalyticalBreakDownForBuyer(other));
	}
}
