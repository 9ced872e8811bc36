/*
 * Stores account import templates encrypted with the shared data cipher and decrypts them when
 * looked up singly. Each save is logged with the user's login. saveAndCheckExportTemplate can also
 * derive an export template from an import template and store it as, or over, the default export
 * template. The import template is saved afterwards in every case.
 */
package com.drarotro.easycapture.core.services.accounting.Aimport;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.logs.LogService;

import javax.inject.Inject;

public class AccountingImportService {
    private final AccountTemplateImportDAO accountTemplateImportDAO;
    private final AccountingTemplateExportDAO accountingTemplateExportDAO;
    private final LogService logService;
    private final MessagesI18n messagesI18n;
    private final OBCrypto crypto;

    @Inject
    public AccountingImportService(AccountTemplateImportDAO pAccountTemplateImportDAO, AccountingTemplateExportDAO pAccountingTemplateExportDAO, LogService logService, MessagesI18n messagesI18n) {
        this.accountTemplateImportDAO = pAccountTemplateImportDAO;
        this.accountingTemplateExportDAO = pAccountingTemplateExportDAO;
        this.logService = logService;
        this.messagesI18n = messagesI18n;
        // The cipher is taken once from the SharedVariables singleton rather than injected, so
        // every method here uses the same instance.
        this.crypto = SharedVariables.getInstance().getDataCrypto();
    }

    public void saveAndCheckExportTemplate(AccountsTemplateImport template, boolean saveExport, User user) {

        AccountingExportTemplate defaultExportTemplate = this.accountingTemplateExportDAO.getDefault();

        // An export template is generated only when no default exists yet or the caller asks for
        // it. For example, with a default present and saveExport false, only the import template
        // is saved.
        if (defaultExportTemplate == null || saveExport) {

            AccountingExportTemplate exportTemplate = template.generateAssociatedExportTemplate();

            // Copying the default's id makes the save below overwrite the existing default, and
            // copying its default flag keeps it marked as the default.
            if (defaultExportTemplate != null && exportTemplate != null) {
                exportTemplate.setId(defaultExportTemplate.getId()); /*Reset template*/
                exportTemplate.setTemplateDefault(defaultExportTemplate.getTemplateDefault()); /*Keep default value*/
            }

            if (exportTemplate != null) {
                // The export template is encrypted before it is stored, matching how import
                // templates are stored.
                exportTemplate.crypt(crypto);
            this.accountingTemplateExportDAO.save(exportTemplate);
            }
        }

        this.save(template, user);
    }

    public void save(AccountsTemplateImport template, User user) {
        template.crypt(this.crypto);
        this.accountTemplateImportDAO.save(template);

        // The log is written after the save, and user must be non-null because its login is read
        // here.
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.update.import.accounts"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, template.getId(), user.getLogin()));
    }

    public AccountsTemplateImport getDefaultImportTemplates() {
        AccountsTemplateImport accountsTemplateImport = this.accountTemplateImportDAO.getDefault();
        if(accountsTemplateImport!=null){
            accountsTemplateImport.unCrypt(crypto);
        }
        return accountsTemplateImport;
    }

    public AccountsTemplateImport getImportTemplateById(String id) {
        AccountsTemplateImport accountsTemplateImport = this.accountTemplateImportDAO.getByID(id);
        if(accountsTemplateImport!=null){
            accountsTemplateImport.unCrypt(crypto);
        }
        return accountsTemplateImport;
    }

    public Iterable<AccountsTemplateImport> getAll() {
        // Templates are returned as the DAO gives them, without the unCrypt step used by the two
        // lookups above.
        return this.accountTemplateImportDAO.getAll();

    }

}
