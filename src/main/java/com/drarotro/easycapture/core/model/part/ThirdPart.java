/*
 * Holds a persisted third party: the name, corporate number, type and values kept by the base
 * class, plus detail templates keyed by parent ID, accounting template entries, a status, a buyer
 * ID and a sharable flag. Both template lists may be null; the add methods create them on first
 * use, and the lookups return null, false or an empty list instead of failing. Accounting entries
 * are matched with isSameTemplate when adding, replacing or keeping, but by ID in
 * addMissingTemplateAccountEntry. Detail templates are kept to at most one per parent ID by
 * addAssociatedTemplate.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.template.override.OverrideTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Represent the ThirdPart object in database.
 */
public class ThirdPart extends AThirdPart<ValueInfo> {

	/**
	 * Jongo maps this String as the document's ObjectId key.
	 */
	@MongoObjectId
	@MongoId
	private String id;

	/**
	 * Null until addAssociatedTemplate or a setter fills it.
	 */
	private List<DetailTemplate> detailsTemplates;

	private STATUS_CORPORATE status;

	/**
	 * Null until one of the add methods or the setter creates it.
	 */
	private List<TemplateAccountEntry> templateAccountEntry;

	private String buyerID;

	private boolean sharable;

	public ThirdPart(){
		// Defaults give a blank name and corporate number, so knowIfEmpty returns true on a fresh
		// instance.
		super("", "", THIRD_PART_TYPE.SUPPLIER, new ArrayList<>());
		this.detailsTemplates = null;
		this.status = STATUS_CORPORATE.ACTIVE;
		this.templateAccountEntry = null;
		this.buyerID = "";
		this.sharable = false;
	}

	/**
	 * Reads the id from the JSON property "Id" with a capital letter. A null status falls back to
	 * ACTIVE, while null lists are stored as null.
	 */
	@JsonCreator
	public ThirdPart(
			@JsonProperty("Id") final String id,
			@JsonProperty("name") final String name,
			@JsonProperty("detailsTemplates") final List<DetailTemplate> detailsTemplates,
			@JsonProperty("partType") final THIRD_PART_TYPE partType,
			@JsonProperty("values") final List<ValueInfo> values,
			@JsonProperty("corporateNumber") final String corporateNumber,
			@JsonProperty("templateAccountEntry") final List<TemplateAccountEntry> templateAccountEntry,
			@JsonProperty("status") final STATUS_CORPORATE status,
			@JsonProperty("buyerID") final String buyerID,
			@JsonProperty("sharable")  boolean sharable) {
		super(name, corporateNumber, partType, values);
		this.id = id;
		if (status==null) {
			this.status = STATUS_CORPORATE.ACTIVE;
		} else {
			this.status = status;
		}
		this.detailsTemplates = detailsTemplates;
		this.templateAccountEntry = templateAccountEntry;
		this.buyerID = buyerID;
		this.sharable = sharable;
	}

	// === GETTER SETTER

	public String getBuyerID() {
		return this.buyerID;
	}

	public void setBuyerID(final String pBuyerID) {
		this.buyerID = pBuyerID;
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public STATUS_CORPORATE getStatus() {
		return this.status;
	}

	public void setStatus(STATUS_CORPORATE pStatus) {
		this.status = pStatus;
	}

	public boolean getSharable() {
		return this.sharable;
	}

	public void setSharable(boolean pSharable) {
		this.sharable = pSharable;
	}

	public List<TemplateAccountEntry> getTemplateAccountEntry() {
		return this.templateAccountEntry;
	}

	public void setTemplateAccountEntry(List<TemplateAccountEntry> pTemplateAccountEntry) {
		this.templateAccountEntry = pTemplateAccountEntry;
	}

	public List<DetailTemplate> getDetailsTemplates() {
		return this.detailsTemplates;
	}

	public void setDetailsTemplates(List<DetailTemplate> templates) {
		this.detailsTemplates = templates;
	}

	// === BUSINESS METHODES

	public void addTemplateAccountEntry(TemplateAccountEntry pTemplateAccountEntry) {
		if (pTemplateAccountEntry == null) return;
		if (this.templateAccountEntry == null) {
			this.templateAccountEntry = new ArrayList<>();
		}
		// Removing every matching entry before appending leaves one match, placed at the end of
		// the list.
		this.templateAccountEntry.removeIf(t-> t.isSameTemplate(pTemplateAccountEntry));
		this.templateAccountEntry.add(pTemplateAccountEntry);
	}

	public void keepTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
		if (newTemplateAccountEntry != null && this.templateAccountEntry != null) {
			// Removes each current entry with no isSameTemplate match in the given list and never
			// adds entries. An empty given list clears every entry, and a null on either side
			// leaves the list unchanged.
			this.templateAccountEntry.removeIf(t-> newTemplateAccountEntry.stream().noneMatch(tt->tt.isSameTemplate(t)));
		}
	}

	public void replaceOrAddTemplateAccountEntry(TemplateAccountEntry newTemplateAccountEntry) {
		if (newTemplateAccountEntry == null) return;
		if (this.templateAccountEntry == null) {
			this.templateAccountEntry = new ArrayList<>();
		}
		this.templateAccountEntry.removeIf(t->t.isSameTemplate(newTemplateAccountEntry));
		this.templateAccountEntry.add(newTemplateAccountEntry);
	}

	public void setDefaultTemplate(TemplateAccountEntry pDefaultTemplateAccountEntry) {
		if (this.templateAccountEntry == null) return;
		// Sets the flag to true on each matching entry and to false on every other entry, so the
		// previous default is cleared.
		this.templateAccountEntry.forEach(t -> t.setDefaultTemplate(t.isSameTemplate(pDefaultTemplateAccountEntry)));
	}

	public void addMissingTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
		if (newTemplateAccountEntry == null) return;
		if (this.templateAccountEntry == null) {
			this.templateAccountEntry = new ArrayList<>();
		}
		newTemplateAccountEntry.forEach(t->{
			// Matches by ID only, so an incoming entry whose ID is null is always appended,
			// because the lookup skips entries without an ID.
			if (getTemplateAccountEntryByID(t.getId()) == null) {
				this.templateAccountEntry.add(t);
			}
		});
	}

	public void updateTemplateAccountEntryAccount(final Account oldAccount, final Account newAccount) {
		if (this.templateAccountEntry == null) return;
		this.templateAccountEntry.forEach(t -> t.updateAccountTemplate(oldAccount, newAccount));
	}

	public TemplateAccountEntry getTemplateAccountEntryByID(final String pID) {
		if (this.templateAccountEntry == null) return null;
		for (TemplateAccountEntry templateAccountEntry: this.templateAccountEntry) {
			// Entries with a null ID never match, so looking up a null ID returns null.
			if (templateAccountEntry.getId()!=null && templateAccountEntry.getId().equals(pID)) {
				return templateAccountEntry;
			}
		}
		return null;
	}

	public boolean thereIsNoRelevantTemplateAccountEntry() {
		// True when the list is null or empty, or when no entry reports templateIsRelevant.
		return (this.templateAccountEntry == null
				|| this.templateAccountEntry.isEmpty()
				|| this.templateAccountEntry.stream().noneMatch(TemplateAccountEntry::templateIsRelevant));
	}

	public boolean alreadyExistDefaultAccountTemplate() {
		if (templateAccountEntry!=null) {
			return templateAccountEntry.stream().anyMatch(TemplateAccountEntry::getDefaultTemplate);
		} else {
			return false;
		}
	}

	@JsonIgnore
	public TemplateAccountEntry getDefaultAccountTemplate() {
		if (this.templateAccountEntry!=null) {
			for (TemplateAccountEntry templateAccountEntry: this.templateAccountEntry) {
				// Returns the first flagged entry in list order when more than one is flagged.
				if (templateAccountEntry.getDefaultTemplate()) {
					return templateAccountEntry;
				}
			}
		}
		return null;
	}

	public void createTemplateIDIfNecessary() {
		if (this.templateAccountEntry != null) {
			this.templateAccountEntry.forEach(TemplateAccountEntry::createIdIfNecessary);
		}
	}

	public boolean knowIfEmpty() {
		// True when either field is null or blank; a name of "Foo" with a corporate number of "  "
		// gives true.
		return (this.getName() == null || this.getName().trim().isEmpty())
				|| (this.getCorporateNumber() == null || this.getCorporateNumber().trim().isEmpty());
	}

	public ValueInfo getValueInfo(final String id) {
		if (this.getValues() != null) {
			for (ValueInfo v : this.getValues()) {
				if (v.getId().equals(id)) {
					return v;
				}
			}
		}
		return null;
	}

	public OverrideTemplate getOverrideTemplate(String parentID) {
		final DetailTemplate detailTemplate = this.getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return detailTemplate.getOverrideTemplate();
		}
		return null;
	}

	public void addAssociatedTemplate(final DetailTemplate detailTemplate) {
		addAssociatedTemplate(detailTemplate, true);
	}

	public void addAssociatedTemplate(final DetailTemplate detailTemplate, boolean useOldOverrideTemplate) {
		if (detailTemplate == null) return;
		if (this.detailsTemplates == null) {
			this.detailsTemplates = new ArrayList<>();
		}
		if (useOldOverrideTemplate) {
			// Carries over the override template of the detail already stored for the same parent
			// ID, or null when there is none, before that detail is replaced.
			detailTemplate.setOverrideTemplate(this.getOverrideTemplate(detailTemplate.getParentID()));
		}
		// Also drops details whose parent ID is null, so afterwards each non-null parent ID has
		// one detail, the one just added at the end.
		this.detailsTemplates.removeIf(t -> t.getParentID() == null 
				|| t.getParentID().equals(detailTemplate.getParentID()));
		this.detailsTemplates.add(detailTemplate);
	}

	public String getTemplateID(String parentID) {
		final DetailTemplate detailTemplate = this.getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return detailTemplate.getId();
		}
		return null;
	}

	public DetailTemplate getDetailTemplateFromParentID(final String parentID) {
		// A null parent ID returns null without scanning, and the first detail with an equal
		// parent ID wins.
		if (this.detailsTemplates == null || parentID == null) return null;
		for (DetailTemplate detailTemplate : this.detailsTemplates) {
			if (detailTemplate.getParentID().equals(parentID)) {
				return detailTemplate;
			}
		}
		return null;
	}

	@JsonIgnore
	public List<String> getTemplatesID() {
		if (this.detailsTemplates != null) {
			// IDs keep the order of the details list.
			return this.detailsTemplates.stream().map(DetailTemplate::getId).collect(Collectors.toList());
		} else {
			// Returns an immutable empty list, so callers cannot add to it.
			return Collections.emptyList();
		}
	}

}
