/*
 * Models one accounting entry: its debit and credit lines plus references to the buyer, bundle,
 * source document, source entry, date, export flag, financial period and ledger. Objects come from
 * Jackson through the annotated constructor or from the deep-copying copy constructor. Query
 * methods read the line list to find a line by account, count matching debit/credit pairs and test
 * ledger and period membership. setVatAccountFromTemplateAccountEntries clears each line's VAT
 * account, then uses getVatAccounts to choose between a single-VAT pass and an index-binding pass
 * that finds lines through getBindedLineFromOrdre.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Ecriture comptable
 */
public class AccountEntry {

	/**
	 * l'id mongodb de l'écriture.
	 */
	@MongoObjectId
	@MongoId
	private String id;

	/**
	 * Liste des débits ou crédit ajoutés sur cette écriture
	 */
	private List<AccountEntryLine> lineAccountEntries;
	
	/**
	 * Id de l'acheteur lié à cette écriture
	 */
	private String buyerID;
	/**
	 * Prend l'id du bundle si cette écriture fait partie d'un bundle. Une écriture
	 * ne peut appartenir au maximum qu'à un seul bundle.
	 */
	private String bundleID;

	/**
	 * Id du document qui a déclenché cette écriture.
	 */
	private String documentBeanId;

	/**
	 * Prend l'id de l'account entry source si cette écriture résulte de l'impact d'une écriture "source".
	 */
	private String accountEntrySourceIfModified;
	/**
	 * Date de l'écriture
	 */
	private Date date;
	private boolean export = false;
	private FinancialPeriod financialPeriod;
	private Ledger ledger;


	/**
	 * Each JSON property maps straight to a field with no checks, so a missing property leaves its
	 * field null (false for export); the id is read from the property spelled "Id".
	 */
	@JsonCreator
	public AccountEntry(@JsonProperty("Id") String id, @JsonProperty("lineAccountEntries") List<AccountEntryLine> lineAccountEntries, @JsonProperty("documentBeanId") String documentBeanId,
						@JsonProperty("buyerID") String buyerID, @JsonProperty("bundleID") String bundleID, @JsonProperty("accountEntrySourceIfModified") String accountEntrySourceIfModified,
						@JsonProperty("date") Date date, @JsonProperty("export") boolean export, @JsonProperty("financialPeriod") FinancialPeriod financialPeriod
						, @JsonProperty("ledger") Ledger ledger) {
		this.id = id;
		this.lineAccountEntries = lineAccountEntries;
		this.buyerID = buyerID;
		this.bundleID = bundleID;
		this.accountEntrySourceIfModified = accountEntrySourceIfModified;
		this.date = date;
		this.documentBeanId = documentBeanId;
		this.export = export;
		this.financialPeriod = financialPeriod;
		this.ledger = ledger;
	}

	/**
	 * Deep copy: lines go through the AccountEntryLine copy constructor, the date is rebuilt from
	 * its millisecond time, and the period and ledger use their own copy constructors, so editing
	 * the copy leaves the source intact; null members stay null and the id is kept.
	 */
	public AccountEntry(AccountEntry pAccountEntry) {
		this(pAccountEntry.getId()
				, pAccountEntry.getLineAccountEntries() != null ? pAccountEntry.getLineAccountEntries().stream().map(e -> new AccountEntryLine(e)).collect(Collectors.toList()) : null
				, pAccountEntry.documentBeanId
				, pAccountEntry.getBuyerID()
				, pAccountEntry.getBundleID()
				, pAccountEntry.getAccountEntrySourceIfModified()
				, pAccountEntry.getDate() != null ? new Date(pAccountEntry.getDate().getTime()) : null
				, pAccountEntry.isExport()
				, pAccountEntry.getFinancialPeriod() != null ? new FinancialPeriod(pAccountEntry.getFinancialPeriod()) : null
				, pAccountEntry.getLedger() != null ? new Ledger(pAccountEntry.getLedger()) : null);
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	public FinancialPeriod getFinancialPeriod() {
		return financialPeriod;
	}

	public void setFinancialPeriod(FinancialPeriod financialPeriod) {
		this.financialPeriod = financialPeriod;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean selectedToExport) {
		this.export = selectedToExport;
	}

	public String getDocumentBeanId() {
		return documentBeanId;
	}

	public void setDocumentBeanId(String documentBeanId) {
		this.documentBeanId = documentBeanId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<AccountEntryLine> getLineAccountEntries() {
		return lineAccountEntries;
	}

	public void setLineAccountEntries(List<AccountEntryLine> lineAccountEntries) {
		this.lineAccountEntries = lineAccountEntries;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getBundleID() {
		return bundleID;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public String getAccountEntrySourceIfModified() {
		return accountEntrySourceIfModified;
	}

	public void setAccountEntrySourceIfModified(String accountEntrySourceIfModified) {
		this.accountEntrySourceIfModified = accountEntrySourceIfModified;
	}

	/**
	 * Returns the first line whose account number equals the account's, or null if there are no
	 * lines, the account is null or nothing matches; unlike AccountEntryLine.matchAccount it
	 * ignores personal account numbers, and each line needs a non-null account number.
	 */
	@JsonIgnore
	public AccountEntryLine getLineFromAccount(Account account){
		AccountEntryLine lineAccountEntry = null;
		if(getLineAccountEntries() != null && account != null){
			for (AccountEntryLine currentAccountEntryLine : getLineAccountEntries()) {
				if(currentAccountEntryLine.getAccountNumber().equals(account.getAccountNumber())){
					lineAccountEntry = currentAccountEntryLine;
					break;
				}
			}
		}
		return lineAccountEntry;
	}
	/**
	 * Compter le nombre de paire de débit et crédit de même valeur
	 * @return le nombre de paire
	 */
	@JsonIgnore
	public int getNumberOfCancelledPair(){
		if(getLineAccountEntries() != null && !getLineAccountEntries().isEmpty()) {

			List<Double> valueDebit = getValuesFromMeaning(Meaning.DEBIT);
			List<Double> valueCredit = getValuesFromMeaning(Meaning.CREDIT);

			int pairCount  = 0;
			// Greedy matching: each strictly positive debit consumes the first credit of exactly
			// equal value, so no credit counts twice. Example: debits [100, 50, 100] and credits
			// [100, 20] give 1, because the second 100 finds no credit left; null, zero and
			// negative debits match nothing.
			while(!valueDebit.isEmpty()){
				Double value =  valueDebit.remove(0);
				if(value != null && value.compareTo(0.0) > 0) { // si >0 -> on cherche une valeur de credit de prix égale
					for(int i = 0; i < valueCredit.size(); i++) {
						Double creditValue = valueCredit.get(i);
						if(creditValue != null && creditValue.compareTo(value) == 0){
							valueCredit.remove(i);
							pairCount++;
							break;
						}
					}
				}
			}
			return pairCount;
		}
		return 0;
	}

	/**
	 * Returns a fresh list of the amounts of lines with this meaning, null amounts included, which
	 * getNumberOfCancelledPair consumes by removal; every line needs a non-null meaning.
	 */
	private List<Double> getValuesFromMeaning(Meaning meaning){
		if(getLineAccountEntries() != null){
			return getLineAccountEntries()
					.stream()
					.filter(a -> a.getMeaning().equals(meaning))
					.map(AccountEntryLine::getAmount)
					.collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	/**
	 * A null pLedger matches only an entry whose ledger equals none of pAvailableLedgers, so null
	 * means "any other ledger"; otherwise the ledgers must be equal by values. The period is then
	 * checked the same way, only if the ledger passed. Example: pLedger null, available [A, B],
	 * entry on C with a period equal to pFinancialPeriod gives true.
	 */
	public boolean belongToLedgerAndFinancialPeriod(Ledger pLedger, FinancialPeriod pFinancialPeriod, List<Ledger> pAvailableLedgers, List<FinancialPeriod> pFinancialPeriods) {
		boolean finalBool;
		if(pLedger == null) {
			finalBool = pAvailableLedgers.stream().noneMatch(l -> l.isEqualsValues(getLedger()));
		} else {
			finalBool = pLedger.isEqualsValues(getLedger());
		}
		if(finalBool) {
			if(pFinancialPeriod == null) {
				finalBool = pFinancialPeriods.stream().noneMatch(l -> l.isEqualsValues(getFinancialPeriod()));
			} else {
				finalBool = pFinancialPeriod.isEqualsValues(getFinancialPeriod());
			}
		}
		return finalBool;
	}

	public void cleanEntries() {
		// Removes null-amount lines in place; the list must be non-null and modifiable.
		this.lineAccountEntries.removeIf(AccountEntryLine::isNullLine);
	}

	/**
	 * Counts only non-generated lines, so lines [NONE, INDEX_BINDING, NONE] with ordre 1 return
	 * the third line; an absent list or out-of-range ordre gives null.
	 */
	private AccountEntryLine getBindedLineFromOrdre(int ordre) {
		if(getLineAccountEntries() != null) {
			int count = 0;
			// l'ordre ne compte que les lignes non générées
			for(AccountEntryLine ael : getLineAccountEntries()) {
				if(ael.isNotAGeneratedLine()){
					if (count == ordre) {
						return ael;
					}
					count++;
				}
			}
		}
		return null;
	}

	/**
	 * Set les account vat de façon intelligente en fonction des index id de la vat et du binding
	 */
	public void setVatAccountFromTemplateAccountEntries(TemplateAccountEntry newTemplateAccountEntry) {
		if(getLineAccountEntries() == null || newTemplateAccountEntry == null || newTemplateAccountEntry.getListAccountOrdered() == null) { return ;}
		// Clearing first means a line left unmatched below keeps no VAT account from an earlier
		// template.
		getLineAccountEntries().forEach(a -> a.setVatAccountAssociated(null)); //clean each lines first
		// One entry is added per VAT line, so two lines on the same VAT account count as two and
		// take the binding branch; with none, every line stays cleared.
		List<BindingAccount> vatAccounts = getVatAccounts(newTemplateAccountEntry);

		if(vatAccounts.size() == 1) { //if only one Vat, then all set this one everywhere
			getLineAccountEntries().forEach(a -> setVATAccountToEntryLine(vatAccounts.get(0), a, newTemplateAccountEntry));
		} else if (vatAccounts.size() > 1) { //if we have more than one then apply the binding and idUnit of non null line to find the right vat account
			List<BindingAccount> accountsWithBinding = newTemplateAccountEntry.getBindingAccount();
			if(accountsWithBinding.isEmpty()) { return;}
			for(BindingAccount vatAccount : vatAccounts) {
				// Each binding account sharing an index unit with a VAT binding points, through
				// its ordre, at a non-generated line to tag. A tagged line keeps its first VAT
				// account unless it is the current VAT account's own line, so vatAccounts order
				// settles conflicts; generated lines are never reached.
				vatAccount.getIndexIdUnit().forEach(idUnit -> {
					accountsWithBinding
							.stream()
							.filter(a -> a.getIndexIdUnit().contains(idUnit))
							.forEach(bindAcc -> {
								AccountEntryLine ael = getBindedLineFromOrdre(bindAcc.getOrdre());
								if(ael != null && (ael.getVatAccountAssociated() == null || ael.getAccountNumber().equals(vatAccount.getAccount().getAccountNumber()))) {
									setVATAccountToBindingLine(vatAccount, ael, newTemplateAccountEntry);
								}
							});
				});
			}
		}
	}

	private void setVATAccountToEntryLine(BindingAccount vatAccount, AccountEntryLine ael,
										  TemplateAccountEntry newTemplateAccountEntry) {
		if(ael.isNotAGeneratedLine()) {
			setVATAccountToBindingLine(vatAccount, ael, newTemplateAccountEntry);
		} else { // ligne générée : la tva est associée directement
			ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
		}
	}

	/**
	 * Assigns only when the template knows the line's account by number or generic number and it
	 * is not a personal account; the cast holds because getVatAccounts keeps only VATAccount
	 * bindings.
	 */
	private void setVATAccountToBindingLine(BindingAccount vatAccount, AccountEntryLine ael,
										   TemplateAccountEntry newTemplateAccountEntry) {
		BindingAccount accountLine = newTemplateAccountEntry.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
		if(accountLine != null && accountLine.getAccount() != null && !(accountLine.getAccount() instanceof PersonalAccount)) { // pas de tva sur les comptes personnels
			ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
		}
	}

	/**
	 * Keeps, in line order and with duplicates, the template binding of each non-null line whose
	 * account is a VATAccount; the caller has already checked the list is non-null.
	 */
	private List<BindingAccount> getVatAccounts(TemplateAccountEntry newTemplateAccountEntry) {
		List<BindingAccount> vatAccounts = new ArrayList<>();
		for (AccountEntryLine ael : getLineAccountEntries()) {
			if (!ael.isNullLine()) {
				BindingAccount bindAccount = newTemplateAccountEntry.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
				if (bindAccount != null && bindAccount.getAccount() instanceof VATAccount) {
					vatAccounts.add(bindAccount);
				}
			}
		}
		return vatAccounts;
	}
}
