/*
 * Holds the dotted keys that other code uses to look up localized text, as compile-time String
 * constants. They cover mapping and folder labels, log messages for document, third-part, buyer,
 * user, group, index, account and bundle actions, default index template names, and index rule
 * labels. The interface declares no methods, so callers read the constants directly or implement
 * the interface. Each value is a compile-time constant, so javac copies it into every class that
 * references it. A changed value takes effect there only after those classes are recompiled.
 */
package com.drarotro.easycapture.core.configuration;

/**
 * This interface defined all information relations between i18n file
 * properties
 *
 *
 *
 */
public interface MessagesI18nID {

	// properties
	public static final String DEFAULT_TYPEDOC_VALUE = "accounting.configuration.mapping.typedoc.value";
	/**
	 * Interface fields are implicitly public static final, so the modifiers here add nothing. A
	 * key is matched by its exact string value, so renaming a value breaks every lookup that uses
	 * it, even though the constant name stays the same.
	 */
	public static final String BEGINNING_FORMAT_LABEL = "accounting.configuration.beginning.format.label";
	public static final String MAPPING_THIRDPART_NAME = "mapping.thirdPart.name";
	public static final String MAPPING_BUYER_NAME = "mapping.buyer.name";
	/**
	 * The two folder keys sit under a short "folder." prefix rather than the longer "log.message."
	 * or "accounting." prefixes used elsewhere, so a search by prefix must allow for both forms.
	 */
	public static final String ERROR_FOLDER = "folder.error";
	public static final String PROCESS_FOLDER = "folder.process";
	/**
	 * The document log keys that start here are all prefixed "log.message.document.". The value
	 * for the reinterpret entry is spelled "reinterprete", and lookups depend on that exact
	 * spelling.
	 */
	public static final String LOG_DOCUMENT_END_INTERPRET = "log.message.document.end.interpret";
	public static final String LOG_DOCUMENT_REINTERPRET = "log.message.document.reinterprete";
	/**
	 * The send entries split two ways, automatically or manually and DMS or folder, so four keys
	 * cover the four combinations.
	 */
	public static final String LOG_DOCUMENT_ABSORPTION_DMS = "log.message.document.absorption.dms";
	public static final String LOG_DOCUMENT_SEND_AUTOMATICALLY_DMS = "log.message.document.send.automatically.dms";
	public static final String LOG_DOCUMENT_SEND_AUTOMATICALLY_FOLDER = "log.message.document.send.automatically.folder";
	public static final String LOG_DOCUMENT_SEND_MANUALLY_DMS = "log.message.document.send.manually.dms";
	public static final String LOG_DOCUMENT_SEND_MANUALLY_FOLDER = "log.message.document.send.manually.folder";
	public static final String LOG_DOCUMENT_SPLIT = "log.message.document.split";
	public static final String LOG_DOCUMENT_CREATE = "log.message.document.create";
	public static final String LOG_DOCUMENT_MERGE = "log.message.document.merge";
	public static final String LOG_DOCUMENT_VALIDATE = "log.message.document.validate";
	public static final String LOG_DOCUMENT_SAVE = "log.message.document.save";
	public static final String LOG_DOCUMENT_DELETE = "log.message.document.delete";
	public static final String LOG_DOCUMENT_VALIDATE_ACCOUNT_ENTRY = "log.message.document.validate.account.entry";
	/**
	 * The third-part keys use the camel-case segment "thirdPart", while the third-part template
	 * keys further down use lower-case "thirdpart". Keys are matched exactly, so that case must be
	 * kept.
	 */
	public static final String LOG_THIRD_PART_ADD = "log.message.thirdPart.add";
	public static final String LOG_THIRD_PART_ADD_TEMPLATE = "log.message.thirdPart.add.template";
	public static final String LOG_THIRD_PART_UPDATE = "log.message.thirdPart.update";
	public static final String LOG_THIRD_PART_DELETE = "log.message.thirdPart.delete";
	/**
	 * Two reset keys exist for each owner type: one resets every index zone, the other resets a
	 * single one. The buyer pair repeats this pattern.
	 */
	public static final String LOG_THIRD_PART_INDEX_ZONE_RESET = "log.message.thirdPart.index.zone.reset";
	public static final String LOG_THIRD_PART_ONE_INDEX_ZONE_RESET = "log.message.thirdPart.one.index.zone.reset";
	public static final String LOG_BUYER_ADD = "log.message.buyer.add";
	public static final String LOG_BUYER_DELETE = "log.message.buyer.delete";
	public static final String LOG_BUYER_UPDATE = "log.message.buyer.update";
	public static final String LOG_BUYER_EDIT = "log.message.buyer.edit";
	public static final String LOG_BUYER_ADD_TEMPLATE = "log.message.buyer.add.template";
	public static final String LOG_BUYER_ONE_INDEX_ZONE_RESET = "log.message.buyer.one.index.zone.reset";
	public static final String LOG_BUYER_INDEX_ZONE_RESET = "log.message.buyer.index.zone.reset";
	/**
	 * The group and user administration keys follow the same add, update and delete shape as the
	 * buyer and third-part keys above.
	 */
	public static final String LOG_GROUP_ADD = "log.message.group.add";
	public static final String LOG_GROUP_UPDATE = "log.message.group.update";
	public static final String LOG_GROUP_DELETE = "log.message.group.delete";
	public static final String LOG_USER_ADD = "log.message.user.add";
	public static final String LOG_USER_UPDATE = "log.message.user.update";
	public static final String LOG_USER_DELETE = "log.message.user.delete";
	public static final String LOG_ADD_GROUP_TO_USER = "log.message.add.group.to.user";
	/**
	 * The constant name reads "remove group from user", but the value reads
	 * "remove.user.from.group". Lookups use the value, so the value is what a properties entry
	 * must match.
	 */
	public static final String LOG_REMOVE_GROUP_FROM_USER = "log.message.remove.user.from.group";
	public static final String LOG_AUTHENTICATION_ACTIVATED = "log.message.authentication.activated";
	public static final String LOG_AUTHENTICATION_DEACTIVATED = "log.message.authentication.deactivated";
	/**
	 * The keep-connexion pair mirrors the authentication pair: one key for activated and one for
	 * deactivated.
	 */
	public static final String LOG_KEEP_CONNEXION_ACTIVATED = "log.message.keepConnexion.activated";
	public static final String LOG_KEEP_CONNEXION_DEACTIVATED = "log.message.keepConnexion.deactivated";
	/**
	 * The index log keys distinguish single operations (update, delete, add) from bulk ones
	 * (delete.all, update.all), plus a custom variant.
	 */
	public static final String LOG_INDEX_UPDATE = "log.message.index.update";
	public static final String LOG_INDEX_DELETE = "log.message.index.delete";
	public static final String LOG_INDEX_DELETE_ALL = "log.message.index.delete.all";
	public static final String LOG_INDEX_ADD = "log.message.index.add";
	public static final String LOG_INDEX_UPDATE_ALL = "log.message.index.update.all";
	public static final String LOG_INDEX_CUSTOM = "log.message.index.custom";
	public static final String LOG_ADD_LICENCE = "log.message.licence.add";
	public static final String LOG_CHANGE_STANDARD_INPUT = "log.message.change.standard.input";
	/**
	 * The template-field update keys come in four scopes: third-part, buyer, generic and all.
	 */
	public static final String LOG_TEMPLATE_FIELD_UPDATE_THIRDPART = "log.message.template.field.update.thirdpart";
	public static final String LOG_TEMPLATE_FIELD_UPDATE_BUYER = "log.message.template.field.update.buyer";
	public static final String LOG_TEMPLATE_FIELD_UPDATE_GENERIC = "log.message.template.field.update.generic";
	public static final String LOG_TEMPLATE_FIELD_UPDATE_ALL = "log.message.template.field.update.all";
	public static final String LOG_TEMPLATE_UPDATE = "log.message.template.update";
	public static final String LOG_THIRDPART_TEMPLATE_UPDATE_INDEX = "log.message.thirdpart.template.update.index";
	public static final String LOG_THIRDPART_TEMPLATE_DELETE_INDEX = "log.message.thirdpart.template.delete.index";
	/**
	 * The accounting keys that start here do not share one prefix. Some use
	 * "log.message.<action>.account", others "log.message.accounting.<action>.<object>". Each
	 * value must be copied exactly, not inferred from its constant name.
	 */
	public static final String LOG_UPDATE_IMPORT_ACCOUNTS = "log.message.update.import.accounts";
	public static final String LOG_UPDATE_ACCOUNT = "log.message.update.account";
	public static final String LOG_ADD_ACCOUNT = "log.message.add.account";
	public static final String LOG_DELETE_ACCOUNTS = "log.message.delete.accounts";
	public static final String LOG_DELETE_ACCOUNT = "log.message.delete.account";
	public static final String LOG_ACCOUNTING_CONFIGURATION_CHANGE = "log.message.accounting.change.configuration";
	public static final String LOG_ACCOUNTING_EXPORT_BUNDLE = "log.message.accounting.export.bundle";
	public static final String LOG_ACCOUNTING_CREATE_BUNDLE = "log.message.accounting.create.bundle";
	public static final String LOG_UPDATE_BUNDLE = "log.message.accounting.update.bundle";
	public static final String LOG_DELETE_BUNDLE = "log.message.accounting.delete.bundle";
	/**
	 * The failed-export key puts "failed" after "export", unlike the name, which puts it first.
	 */
	public static final String LOG_FAILED_EXPORT_BUNDLE = "log.message.accounting.export.failed.bundle";
	public static final String LOG_ACCOUNTING_UPDATE_ACCOUNTENTRY = "log.message.accounting.update.accountentry";
	public static final String LOG_ACCOUNTING_ADD_ACCOUNTENTRY = "log.message.accounting.add.accountentry";
	public static final String LOG_DELETE_ACCOUNT_ENTRY = "log.message.accounting.delete.accountentry";
	public static final String LOG_UPDATE_EXPORT_ACCOUNTS = "log.message.update.export.accounts";
	public static final String LOG_DELETE_EXPORT_TEMPLATE = "log.message.accounting.delete.export.template";
	public static final String LOG_DELETE_IMPORT_TEMPLATE = "log.message.accounting.delete.import.template";
	/**
	 * The ledger-type key sits under the "log.message." prefix, although its constant name does
	 * not start with LOG_.
	 */
	public static final String BEGIN_LEDGER_TYPE = "log.message.ledger.ledgerType";

	/**
	 * These two keys label the invoice and credit-note values of a template type.
	 */
	public static final String INDEX_TEMPLATE_TYPE_VALUE_INVOICE = "index.template.type.value.invoice";
	public static final String INDEX_TEMPLATE_TYPE_VALUE_CREDITNOTE = "index.template.type.value.creditnote";

	/**
	 * The template-name keys that follow all share the prefix "index.template.name.". Most end in
	 * an underscore-separated segment. The sub-amount key uses dots instead ("sub.amount"), and
	 * the service key ends in "service_index".
	 */
	public static final String INDEX_TEMPLATE_NAME_EX_VAT = "index.template.name.ex_vat";
	public static final String INDEX_TEMPLATE_NAME_VAT_RATE = "index.template.name.vat_rate";
	public static final String INDEX_TEMPLATE_NAME_VAT_AMOUNT = "index.template.name.vat_amount";
	public static final String INDEX_TEMPLATE_NAME_SERVICE = "index.template.name.service_index";
	public static final String INDEX_TEMPLATE_NAME_AMOUNT_INCLUDING_VAT = "index.template.name.amount_including_vat";
	public static final String INDEX_TEMPLATE_NAME_DATE = "index.template.name.date";
	public static final String INDEX_TEMPLATE_NAME_INVOICE_NUMBER = "index.template.name.invoice_number";
	public static final String INDEX_TEMPLATE_NAME_CURRENCY = "index.template.name.currency";
	public static final String INDEX_TEMPLATE_NAME_TYPEDOC = "index.template.name.typedoc";
	public static final String INDEX_TEMPLATE_NAME_DUE_DATE = "index.template.name.due_date";
	public static final String INDEX_TEMPLATE_NAME_NUM_ENGAGEMENT = "index.template.name.num_engagement";
	public static final String INDEX_TEMPLATE_NAME_BUDGET = "index.template.name.budget";
	public static final String INDEX_TEMPLATE_NAME_PROCEDURE = "index.template.name.procedure";
	public static final String INDEX_TEMPLATE_NAME_SUB_AMOUNT = "index.template.name.sub.amount";

	/**
	 * The tier keys use the segment "tiers" even though the constant names use TIER.
	 */
	public static final String INDEX_TEMPLATE_TIER_KEYWORD = "index.template.tiers.keyword";
	public static final String INDEX_TEMPLATE_TIER_PHONE = "index.template.tiers.phone";
	public static final String INDEX_TEMPLATE_TIER_FAX = "index.template.tiers.fax";
	public static final String INDEX_TEMPLATE_TIER_VAT_NUMBER = "index.template.tiers.vat_number";
	public static final String INDEX_TEMPLATE_TIER_URL = "index.template.tiers.url";
	public static final String INDEX_TEMPLATE_TIER_MAIL = "index.template.tiers.mail";
	public static final String INDEX_TEMPLATE_TIER_SIRET = "index.template.tiers.siret";

	/**
	 * This is the only buyer key under the "index.template." prefix.
	 */
	public static final String INDEX_TEMPLATE_BUYER_NAME = "index.template.buyer.name";

	/**
	 * Two title keys separate purchase invoices from sales invoices. The account-name key beside
	 * them has the suffix "default".
	 */
	public static final String TITLE_TEMPLATE_INVOICE = "template.title.invoice";
	public static final String TITLE_TEMPLATE_SALES_INVOICE = "template.title.sales_invoice";
	public static final String NEW_TEMPLATE_ACCOUNT_NAME = "template.account.name.default";
	/**
	 * The DMS folder keys sit under "log.message.dms." and cover creation and renaming.
	 */
	public static final String LOG_DMS_FOLDER_CREATED = "log.message.dms.folder.created";
	public static final String LOG_DMS_FOLDER_RENAMED = "log.message.dms.folder.renamed";

	/**
	 * The index rule keys that follow share the prefix "index.rule.". The not-equal key writes
	 * "notequaltovatamount" as a single segment with no separators.
	 */
	public static final String INDEX_RULE_SUBAMOUNT_ALIGNMENT = "index.rule.subamount.alignment";
	public static final String INDEX_RULE_PAGE_CONSTRAINT = "index.rule.page.constraint";
	public static final String INDEX_RULE_ZONE_DIFFERENT = "index.rule.zone.different";
	public static final String INDEX_RULE_ZONE_DIFFERENT_DATE = "index.rule.zone.different.date";
	public static final String INDEX_RULE_NOT_EQUAL_TO_VAT_AMOUNT = "index.rule.notequaltovatamount";
	public static final String INDEX_RULE_DEFAULT_DUE_DATE = "index.rule.default.due.date";
	public static final String INDEX_RULE_GREATER_THAN_DATE = "index.rule.greater.than.date";
	public static final String INDEX_RULE_GREATER_THAN_TODAY = "index.rule.greater.than.today";

	/**
	 * The calculation rule keys that follow use the segment "calcul". The ex-VAT key has two
	 * variants: one derived from the amount and one derived from the amount including VAT.
	 */
	public static final String INDEX_RULE_EXVAT_NOT_ZERO = "index.rule.exvat.not.zero";
	public static final String INDEX_RULE_CALCUL_EXVAT_AMOUNT = "index.rule.calcul.exvat.amount";
	public static final String INDEX_RULE_CALCUL_EXVAT_FROM_INCLUDING_VAT = "index.rule.calcul.exvat.from.includingvat";
	public static final String INDEX_RULE_CALCUL_VATRATE = "index.rule.calcul.vatrate";
	public static final String INDEX_RULE_CALCUL_VATAMOUNT = "index.rule.calcul.vatamount";
	public static final String INDEX_RULE_CALCUL_INCLUDING_VAT = "index.rule.calcul.includingvat";

}
