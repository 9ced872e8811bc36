/*
 * Models one debit or credit line of an entry: account number, optional generic account number,
 * amount, meaning, custom key/value pairs, analytical breakdown, generation metadata and an
 * associated VAT account. Two shorter constructors chain into the Jackson constructor, and the
 * copy constructor deep-copies each mutable member. A null amount marks a null line that
 * AccountEntry removes or skips, and a null or NONE generation type marks a line as entered rather
 * than generated, which AccountEntry relies on when counting line positions. invertLine moves a
 * line to the opposite side.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Une ligne d'écriture comptable qui comprend un total au débit ou crédit et peut contenir une ventilation analytique
 */
public class AccountEntryLine {
	
	/**
	 * Ventilation analytique de la ligne
	 */
	private IVentilated analyticalBreakdown;

	/**
	 * Nom de la ligne à afficher
	 */
	private String labelLine;
	
	/**
	 * Numero de l'account
	 */
	private String accountNumber;

	/**
	 * Pour les generics uniquement, sinon vaut null
	 */
	private String genericAccountNumber;

	/**
	 * Valeur du débit ou crédit
	 */
	private Double amount;
	
	/**
	 * Meaning {@link Meaning}
	 */
	private Meaning meaning;

	/**
	 * permet d'ajouter de 0 à n informations personnalisées sur une ligne d'écriture
	 */
	private List<OBPairValue<String, String>> customInformations = new ArrayList<OBPairValue<String, String>>();

	/**
	 * Set the generation type
	 */
	private GenerationType generationType = GenerationType.NONE;

	/**
	 * specify, if the line is automatically generated with the template index, the id of the index used.
	 */
	private String generatedFromIndexID;

	/**
	 * specify, if the line is automatically generated with the period index and the division with the period
	 */
	private DivisionLineByPeriod autoDivision;

	/**
	 * Filled in by AccountEntry's VAT assignment, which clears it on every line first and then
	 * sets it per line.
	 */
	private VATAccount vatAccountAssociated;


	public AccountEntryLine(String pLabel, String pAccountNumber, String pGenericAccountNumber, Double pAmount, Meaning pMeaning,
							List<OBPairValue<String, String>> pCustomInformations,
							IVentilated pAnalyticalBreakdown) {
		// Passes a null generation type, which replaces the NONE initializer; isNotAGeneratedLine
		// treats null like NONE.
		this(pLabel, pAccountNumber, pGenericAccountNumber, pAmount, pMeaning, pCustomInformations, pAnalyticalBreakdown, null);
	}

	public AccountEntryLine(String pLabel, String pAccountNumber, String pGenericAccountNumber, Double pAmount, Meaning pMeaning,
			List<OBPairValue<String, String>> pCustomInformations,
			IVentilated pAnalyticalBreakdown, GenerationType pGenerationType) {
		this(pLabel, pAccountNumber, pGenericAccountNumber, pAmount, pMeaning, pCustomInformations, pAnalyticalBreakdown, pGenerationType, null, null, null);
	}

	/**
	 * The parameters overwrite the field initializers, so a JSON object lacking customInformations
	 * or generationType yields null for them rather than an empty list or NONE.
	 */
	@JsonCreator
	public AccountEntryLine(@JsonProperty("labelLine") String pLabel,
							@JsonProperty("accountNumber") String pAccountNumber,
							@JsonProperty("genericAccountNumber") String pGenericAccountNumber,
							@JsonProperty("amount") Double pAmount,
							@JsonProperty("meaning") Meaning pMeaning,
							@JsonProperty("customInformations") List<OBPairValue<String, String>> pCustomInformations,
							@JsonProperty("analyticalBreakdown") IVentilated pAnalyticalBreakdown,
							@JsonProperty("generationType") GenerationType pGenerationType,
							@JsonProperty("generatedFromIndexID") String pGeneratedFromIndexID,
							@JsonProperty("autoDivision") DivisionLineByPeriod pAutoDivision,
							@JsonProperty("vatAccountAssociated") VATAccount pVatAccountAssociated){
		labelLine = pLabel;
		amount = pAmount;
		meaning = pMeaning;
		accountNumber = pAccountNumber;
		genericAccountNumber = pGenericAccountNumber;
		customInformations = pCustomInformations;
		analyticalBreakdown = pAnalyticalBreakdown;
		this.generationType = pGenerationType;
		generatedFromIndexID = pGeneratedFromIndexID;
		autoDivision = pAutoDivision;
		vatAccountAssociated = pVatAccountAssociated;
	}

	/**
	 * Deep copy: custom pairs are rebuilt one by one, with a null source list becoming an empty
	 * list, the breakdown is cloned, and the auto-division and VAT account use their copy
	 * constructors, so editing the copy leaves the source untouched.
	 */
	public AccountEntryLine(AccountEntryLine pAccountEntryLine) {
		this(pAccountEntryLine.getLabelLine()
				, pAccountEntryLine.getAccountNumber()
				, pAccountEntryLine.getGenericAccountNumber()
				, pAccountEntryLine.getAmount()
				, pAccountEntryLine.getMeaning()
				// Custom Informations
				, pAccountEntryLine.getCustomInformations() != null ? pAccountEntryLine.getCustomInformations().stream()
				.map(customInformations -> new OBPairValue<String, String>(customInformations.getKey() , customInformations.getValue()))
				.collect(Collectors.toList()) : new ArrayList<OBPairValue<String, String>>()
				, pAccountEntryLine.getAnalyticalBreakdown() != null ? pAccountEntryLine.getAnalyticalBreakdown().clone() : null
				, pAccountEntryLine.getGenerationType()
				, pAccountEntryLine.getGeneratedFromIndexID()
				, pAccountEntryLine.getAutoDivision() != null ? new DivisionLineByPeriod(pAccountEntryLine.getAutoDivision()) : null
				, pAccountEntryLine.getVatAccountAssociated() != null ? new VATAccount(pAccountEntryLine.getVatAccountAssociated()) : null);
	}

	public boolean matchAccount(Account pAccount) {
		// Matches on equal account numbers, or when the account is a PersonalAccount whose
		// personal account number equals this line's number; this line's account number and
		// pAccount must both be non-null.
		if(!accountNumber.equals(pAccount.getAccountNumber()) && !(pAccount instanceof PersonalAccount && accountNumber.equals(((PersonalAccount)pAccount).getPersonalAccountNumber())) ){ //personal exception
			return false;
		}
		return true;
	}

	public DivisionLineByPeriod getAutoDivision() {
		return autoDivision;
	}

	public void setAutoDivision(DivisionLineByPeriod autoDivision) {
		this.autoDivision = autoDivision;
	}

	public String getGenericAccountNumber() {
		return genericAccountNumber;
	}

	public void setGenericAccountNumber(String genericAccountNumber) {
		this.genericAccountNumber = genericAccountNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getLabelLine() {
		return labelLine;
	}
	public void setLabelLine(String labelLine) {
		this.labelLine = labelLine;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public Meaning getMeaning() {
		return meaning;
	}
	public void setMeaning(Meaning meaning) {
		this.meaning = meaning;
	}
	
	public List<OBPairValue<String, String>> getCustomInformations() {
		// Returns the live list, not a copy; addCustomInformations swaps in a new list, so a
		// reference taken here stops tracking the line after that call.
		return customInformations;
	}

	/**
	 * supprimer une custom information
	 * retourne true si la suppression semble ok
	 */
	public boolean removeCustomInformations(Object pCustomInformations) {
		return this.customInformations.remove(pCustomInformations);
	}
	/**
	 * ajout d'une custom information
	 * si elle a une clef identique => alors l'ancienne est supprimée
	 */
	public boolean addCustomInformations(OBPairValue<String, String> pOBPairValue) {
		// suppression préalable des infos du meme nom
		this.customInformations = this.customInformations.parallelStream().filter(p -> !p.getKey().equals(pOBPairValue.getKey())).collect(Collectors.toList());
		// The filter above rebuilt the list without pairs of the same key, so the new pair goes
		// last: [(a,1),(b,2)] plus (a,3) gives [(b,2),(a,3)]. The list and every existing key must
		// be non-null.
		return this.customInformations.add(pOBPairValue);
	}

	/**
	 * recherche sur la clef passée en paramètre
	 */
	public String getCustomInformation(String pKey) {
		// Returns the first pair's value for an equal key, or null when the list is null or no key
		// matches, so null cannot tell a missing key from a null value.
		if(this.customInformations != null) {
			for (OBPairValue<String,String> pair : this.customInformations) {
				if(pair.getKey().equals(pKey)) {
					return pair.getValue();
				}
			}
		}
		return null;
	}
	/**
	 * Clear des customInformations
	 */
	public void clearCustomInformations() {
		// The list must be non-null here, unlike in getCustomInformation.
		this.customInformations.clear();
	}
	public void setCustomInformations(List<OBPairValue<String, String>> customInformations) {
		this.customInformations = customInformations;
	}

	public IVentilated getAnalyticalBreakdown() {
		return analyticalBreakdown;
	}

	public void setAnalyticalBreakdown(IVentilated analyticalBreakdown) {
		this.analyticalBreakdown = analyticalBreakdown;
	}

	public boolean isNullLine() {
		// Used by AccountEntry.cleanEntries to drop such lines and by getVatAccounts to skip them.
		return this.amount == null;
	}

	public GenerationType getGeneratedFromIndexValues() {
		// Returns the same field as getGenerationType.
		return generationType;
	}

	public void setGenerationType(GenerationType generationType) {
		this.generationType = generationType;
	}

	public String getGeneratedFromIndexID() {
		return generatedFromIndexID;
	}

	public void setGeneratedFromIndexID(String generatedFromIndexID) {
		this.generatedFromIndexID = generatedFromIndexID;
	}

	public GenerationType getGenerationType() {
		return generationType;
	}

	public VATAccount getVatAccountAssociated() {
		return vatAccountAssociated;
	}

	public void setVatAccountAssociated(VATAccount vatAccountAssociated) {
		this.vatAccountAssociated = vatAccountAssociated;
	}

	@JsonIgnore
	public boolean isIndexBindingGeneration() {
		return generationType != null && generationType == GenerationType.INDEX_BINDING;
	}

	@JsonIgnore
	public boolean isDivisionByPeriodGeneration() {
		return generationType != null && generationType == GenerationType.PERIOD_DIVISION;
	}

	@JsonIgnore
	public boolean isNotAGeneratedLine() {
		// Null counts as not generated, so lines built with a null type take part in
		// AccountEntry's ordre count and single-VAT template check.
		return generationType == null || generationType == GenerationType.NONE;
	}

	public void invertLine() {
	    // A null amount leaves the line unchanged; otherwise meaning must be non-null. Example:
	    // 100 on DEBIT becomes -100 with DEBIT's getOpposite() as meaning.
	    if(getAmount() == null) {return;}
	    this.amount = this.amount * -1;
	    this.meaning = this.meaning.getOpposite();
    }
}
