/*
 * Builds a default general accounting configuration whose sizes and label formats depend on the
 * configured branding, and loads or stores the persisted configuration through
 * GeneralAccountingConfigurationDAO. getDefaultConfig only builds an object and never saves it, so
 * a caller must pass it to save for it to be persisted. Localized label texts come from
 * MessagesI18n.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.services.General.AppService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountingConfigurationService {

    private final MessagesI18n messagesI18n;

    private final GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO;

    private final Configuration configuration;
    
    @Inject
    public AccountingConfigurationService(MessagesI18n messagesI18n, Configuration configuration, GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO) {
        this.messagesI18n = messagesI18n;
        this.configuration = configuration;
        this.generalAccountingConfigurationDAO=generalAccountingConfigurationDAO;
    }

    public GeneralAccountingConfiguration getDefaultConfig() {
        //GeneralAccountingConfiguration with default value
        List<OBPairValue<String, String>> defaultSwitchEntryLine = new ArrayList<>();
        // The single default switch entry line maps TYPEDOC_INDEX to the localized document type
        // value.
        defaultSwitchEntryLine.add(new OBPairValue<>("TYPEDOC_INDEX", messagesI18n.getMessage("accounting.configuration.mapping.typedoc.value")));

        // These are the non-Sage defaults; the Sage branch below overrides four of them.
        int personalAccountNumberSize = 10;
        HashMap<LedgerType, LabelLine> formatsLabel = new HashMap<>();
        boolean enableNegativeValue = false;
        int maxLabelSize = 30;
        int accountNumberSize = 6;
        String financialPeriodBinding = "DATE_INDEX";
        boolean mergeSameAccount = false;

        // With Sage branding, accounts get 7 digits, personal accounts 17 and labels 35
        // characters, and labels end with the invoice number and third-party placeholders. Any
        // other branding keeps 6, 10 and 30, and labels end with the current date and invoice id
        // placeholders.
        if(configuration.getString(Configuration.KEY_APPLICATION_BRANDING).equals(AppService.SAGE_BRANDING)) {
            accountNumberSize = 7;
            formatsLabel.put(LedgerType.SALES, new LabelLine(messagesI18n.getMessage("accounting.configuration.beginning.format.label") + " <INVOICE_NUMBER_INDEX> <THIRDPART_VARIABLE>", false));
            formatsLabel.put(LedgerType.PURCHASE, new LabelLine(messagesI18n.getMessage("accounting.configuration.beginning.format.label") + " <INVOICE_NUMBER_INDEX> <THIRDPART_VARIABLE>", false));
            maxLabelSize = 35;
            personalAccountNumberSize = 17;
        } else {
            formatsLabel.put(LedgerType.SALES, new LabelLine(messagesI18n.getMessage("accounting.configuration.beginning.format.label") + "_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>", false));
            formatsLabel.put(LedgerType.PURCHASE, new LabelLine(messagesI18n.getMessage("accounting.configuration.beginning.format.label") + "_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>", false));
        }
        
        // The first and tenth constructor arguments are left null, and the analytical breakdown
        // validation comes from AnalyticalBreakDownValidation.getDefault().
        return new GeneralAccountingConfiguration(null, formatsLabel, enableNegativeValue,
                maxLabelSize, accountNumberSize, personalAccountNumberSize, AnalyticalBreakDownValidation.getDefault(), financialPeriodBinding, defaultSwitchEntryLine, null, mergeSameAccount);
    }
    
    public GeneralAccountingConfiguration getConfig(){
        return this.generalAccountingConfigurationDAO.getOne();
    }
    
    public void save(GeneralAccountingConfiguration generalAccountingConfiguration){
        this.generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
    }
}
