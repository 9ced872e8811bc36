package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.override.OverrideTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Represent the Buyer object in database: a company whose documents are captured, with its
 * document types, its templates and the input ways (scanned folders) that feed it.
 */
public class Buyer {

	public enum STATUS_CORPORATE {
		ACTIVE, STANDBY;
	}

	@MongoObjectId
	@MongoId
	public String id;

	private String name;

	private STATUS_CORPORATE status;

	/**
	 * Third parties of this buyer may be shared with (suggested to) the other buyers.
	 */
	private boolean thirdPartSharable;

	private List<DocumentType> docTypes;

	/**
	 * One template per parent (generic) template, with the buyer's override.
	 */
	private List<DetailTemplate> detailsTemplates;

	private List<AdditionalInformation> additionalInformations;

	/**
	 * Folders whose scanned files belong to this buyer.
	 */
	private List<String> inputWay;

	private AccountingConfiguration accountingConfiguration;

	private List<FinancialPeriod> financialPeriods;

	private List<Ledger> ledgers;

	/**
	 * A status missing from the JSON falls back to ACTIVE.
	 */
	@JsonCreator
	public Buyer(@JsonProperty("_id") final String id,
			@JsonProperty("name") final String name,
			@JsonProperty("status") final STATUS_CORPORATE status,
			@JsonProperty("thirdPartSharable") final boolean thirdPartSharable,
			@JsonProperty("docTypes") final List<DocumentType> docTypes,
			@JsonProperty("detailsTemplates") final List<DetailTemplate> detailsTemplates,
			@JsonProperty("additionalInformations") final List<AdditionalInformation> additionalInformations,
			@JsonProperty("inputWay") final List<String> inputWay,
			@JsonProperty("accountingConfiguration") final AccountingConfiguration accountingConfiguration,
			@JsonProperty("financialPeriods") final List<FinancialPeriod> financialPeriods,
			@JsonProperty("ledgers") final List<Ledger> ledgers) {
		this.id = id;
		this.name = name;
		this.status = status == null ? STATUS_CORPORATE.ACTIVE : status;
		this.thirdPartSharable = thirdPartSharable;
		this.docTypes = docTypes;
		this.detailsTemplates = detailsTemplates;
		this.additionalInformations = additionalInformations;
		this.inputWay = inputWay;
		this.accountingConfiguration = accountingConfiguration;
		this.financialPeriods = financialPeriods;
		this.ledgers = ledgers;
	}

	// === GETTER SETTER

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean getThirdPartSharable() {
		return this.thirdPartSharable;
	}

	public List<DocumentType> getDocTypes() {
		return this.docTypes;
	}

	public List<DetailTemplate> getDetailsTemplates() {
		return this.detailsTemplates;
	}

	public void setDetailsTemplates(List<DetailTemplate> templates) {
		this.detailsTemplates = templates;
	}

	public List<AdditionalInformation> getAdditionalInformations() {
		return this.additionalInformations;
	}

	public void setAdditionalInformations(List<AdditionalInformation> pAdditionalInformations) {
		this.additionalInformations = pAdditionalInformations;
	}

	public AccountingConfiguration getAccountingConfiguration() {
		return this.accountingConfiguration;
	}

	public List<FinancialPeriod> getFinancialPeriods() {
		return this.financialPeriods;
	}

	public List<Ledger> getLedgers() {
		return this.ledgers;
	}

	// === BUSINESS METHODES

	/**
	 * Keeps one template per parent ID: the stored one for this parent (and any entry without a
	 * parent ID) is replaced by the given one as it is, override included.
	 */
	public void addAssociatedTemplate(final DetailTemplate detailTemplate) {
		if (detailTemplate == null) return;
		if (this.detailsTemplates == null) {
			this.detailsTemplates = new ArrayList<>();
		}
		this.detailsTemplates.removeIf(t -> t.getParentID() == null
				|| t.getParentID().equals(detailTemplate.getParentID()));
		this.detailsTemplates.add(detailTemplate);
	}

	public DetailTemplate getDetailTemplateFromParentID(final String parentID) {
		if (this.detailsTemplates == null || parentID == null) return null;
		for (DetailTemplate detailTemplate : this.detailsTemplates) {
			if (parentID.equals(detailTemplate.getParentID())) {
				return detailTemplate;
			}
		}
		return null;
	}

	public String getTemplateID(String parentID) {
		final DetailTemplate detailTemplate = this.getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return detailTemplate.getId();
		}
		return null;
	}

	public OverrideTemplate getOverrideTemplateByParentID(String parentID) {
		final DetailTemplate detailTemplate = this.getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return detailTemplate.getOverrideTemplate();
		}
		return null;
	}

	/**
	 * Returns an unmodifiable empty list when there are no detail templates.
	 */
	@JsonIgnore
	public List<String> getTemplatesID() {
		if (this.detailsTemplates != null) {
			return this.detailsTemplates.stream().map(DetailTemplate::getId).collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Trims the input ways and drops the blank ones and the repeated ones.
	 */
	public void cleanInputWay() {
		if (this.inputWay != null) {
			this.inputWay = this.inputWay.stream()
					.filter(p -> p != null && !p.trim().isEmpty())
					.map(String::trim)
					.distinct()
					.collect(Collectors.toList());
		}
	}

	/**
	 * True when one of the input ways is this folder. Separators may be '/' or '\' and a trailing
	 * one is ignored: "C:\scan\" matches "C:/scan".
	 */
	public boolean containPath(String path) {
		if (path == null || this.inputWay == null) {
			return false;
		}
		final String folder = normalizePath(path);
		return this.inputWay.stream().anyMatch(p -> p != null && normalizePath(p).equals(folder));
	}

	private static String normalizePath(String path) {
		String normalized = path.trim().replace('\\', '/');
		while (normalized.length() > 1 && normalized.endsWith("/")) {
			normalized = normalized.substring(0, normalized.length() - 1);
		}
		return normalized;
	}
}
