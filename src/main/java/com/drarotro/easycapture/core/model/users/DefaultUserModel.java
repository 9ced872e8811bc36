/*
 * Builds a fixed starting set of two groups, Admin and Anonymous, and two users, admin and
 * anonymous, each attached to the matching group. The constructor creates page and action rights
 * and grants a selection of them to each group. It reads the application branding setting twice to
 * decide which account-related action rights are granted. Groups and users are kept in two lists
 * that the getters hand out directly and the setters replace wholesale.
 */
package com.drarotro.easycapture.core.model.users;

import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.List;

public class DefaultUserModel {
    /**
     * Holds Admin first, then Anonymous, in the order they are added at the end of the
     * constructor, until setGroups replaces the list.
     */
    private List<Group> groups = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    public DefaultUserModel() {

        // Create page rights
        PageRight pageVideoCoding = new PageRight(PageRight.PAGE_RIGHT.VIDEOCODAGE);
        PageRight pageManageConnection = new PageRight(PageRight.PAGE_RIGHT.SERVEUR_CONNECTION);
        PageRight pageManageBuyer = new PageRight(PageRight.PAGE_RIGHT.MANAGE_BUYER);
        PageRight pageManageThirdPart = new PageRight(PageRight.PAGE_RIGHT.MANAGE_THIRDPART);
        PageRight pageManageIndex = new PageRight(PageRight.PAGE_RIGHT.MANAGE_INDEX);
        PageRight pageManageGeneral = new PageRight(PageRight.PAGE_RIGHT.MANAGE_GENERAL);
        PageRight pageInformation = new PageRight(PageRight.PAGE_RIGHT.INFORMATION);
        PageRight pageActivation = new PageRight(PageRight.PAGE_RIGHT.LICENCE_ACTIVATION);
        PageRight pageDisplayPage = new PageRight(PageRight.PAGE_RIGHT.DISPLAY_PAGE);
        PageRight pageManageDMS = new PageRight(PageRight.PAGE_RIGHT.MANAGE_DMS);
        PageRight pageManageUser = new PageRight(PageRight.PAGE_RIGHT.MANAGE_USER);
        PageRight pageManageGroup = new PageRight(PageRight.PAGE_RIGHT.MANAGE_GROUP);
        PageRight pageUserAccount = new PageRight(PageRight.PAGE_RIGHT.USER_ACCOUNT);

        PageRight pageAccountsEntry =  new PageRight(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY);
        PageRight pageAccountsBundles =  new PageRight(PageRight.PAGE_RIGHT.MANAGE_ACCOUNTS_BUNDLES);
        PageRight pageAccountsConfiguration =  new PageRight(PageRight.PAGE_RIGHT.MANAGE_ACCOUNTS_CONFIGURATION);
        PageRight pageTabAccountsConfig =  new PageRight(PageRight.PAGE_RIGHT.TAB_MANAGE_ACCOUNT);
        PageRight pageAccountsDisplay =  new PageRight(PageRight.PAGE_RIGHT.MANAGE_ACCOUNTS_DISPLAY);
        PageRight pageAccountsImport =  new PageRight(PageRight.PAGE_RIGHT.MANAGE_ACCOUNTS_IMPORT);
        PageRight pageAccountsOutput =  new PageRight(PageRight.PAGE_RIGHT.MANAGE_ACCOUNTS_OUTPUT);
        PageRight pageEditAccount = new PageRight(PageRight.PAGE_RIGHT.PAGE_RIGHT_EDIT_ACCOUNT);
        PageRight pageViewLogs = new PageRight(PageRight.PAGE_RIGHT.PAGE_RIGHT_VIEW_LOGS);
        PageRight pageManageSession = new PageRight(PageRight.PAGE_RIGHT.MANAGE_SESSION);
        PageRight pageManageArchivage = new PageRight(PageRight.PAGE_RIGHT.ARCHIVE_BDD) ;
        PageRight pageTemplateManagement = new PageRight(PageRight.PAGE_RIGHT.MANAGE_TEMPLATE);
        PageRight pageThirdPartTemplateManagement = new PageRight(PageRight.PAGE_RIGHT.MANAGE_THIRDPART_INDEX);

        // Create action rights
        ActionRight actionForceUnlock = new ActionRight(ActionRight.ACTION_RIGHT.FORCE_UNLOCK);
        ActionRight actionAddAccount = new ActionRight(ActionRight.ACTION_RIGHT.ADD_ACCOUNT);
        ActionRight actionAddLedger = new ActionRight(ActionRight.ACTION_RIGHT.ADD_LEDGER);
        ActionRight actionAddFinancialPeriod = new ActionRight(ActionRight.ACTION_RIGHT.ADD_FINANCIAL_PERIOD);

        // Create Admin group
        Group groupAdmin = new Group("Admin", true);
        // Admin receives action rights only when the configured branding is anything other than
        // "Sage". Under "Sage" this constructor grants Admin no rights at all, and it never grants
        // Admin a page right.
        if (!ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Sage")) {
            groupAdmin.add(actionAddAccount);
            groupAdmin.add(actionAddLedger);
            groupAdmin.add(actionAddFinancialPeriod);
        }

        // Create Anonymous group
        Group groupAnonymous = new Group("Anonymous", true);

        // Anonymous is granted 21 page rights and three action rights whatever the branding. With
        // any other branding than "Sage" it also gets add account, for four action rights in all.
        groupAnonymous.add(pageDisplayPage);
        groupAnonymous.add(pageManageDMS);
        groupAnonymous.add(pageManageUser);
        groupAnonymous.add(pageManageGroup);
        groupAnonymous.add(pageUserAccount);
        groupAnonymous.add(pageActivation);
        groupAnonymous.add(pageManageGeneral);
        groupAnonymous.add(pageManageIndex);
        groupAnonymous.add(pageAccountsEntry);
        groupAnonymous.add(pageAccountsBundles);
        groupAnonymous.add(pageAccountsConfiguration);
        groupAnonymous.add(pageTabAccountsConfig);
        groupAnonymous.add(pageAccountsDisplay);
        groupAnonymous.add(pageAccountsImport);
        groupAnonymous.add(pageAccountsOutput);
        groupAnonymous.add(pageEditAccount);
        groupAnonymous.add(pageViewLogs);
        groupAnonymous.add(pageManageSession);
        groupAnonymous.add(pageManageArchivage);
        groupAnonymous.add(pageTemplateManagement);
        groupAnonymous.add(pageThirdPartTemplateManagement);
        groupAnonymous.add(actionForceUnlock);
        groupAnonymous.add(actionAddLedger);
        groupAnonymous.add(actionAddFinancialPeriod);
        // Repeats the branding test used for Admin by reading the configuration again: add account
        // is granted only when branding is not "Sage", whereas ledger and financial period were
        // granted to Anonymous unconditionally above.
        if (!ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Sage")) {
            groupAnonymous.add(actionAddAccount);
        }
        groups.add(groupAdmin);
        groups.add(groupAnonymous);

        // Create Admin user
        User admin = new User("admin", "admin", User.USER_TYPE.CAPTURE, true);
        admin.addGroup(groupAdmin);
        //Create anonymous user
        User anonymous = new User("anonymous", "anonymous", User.USER_TYPE.CAPTURE , true);
        anonymous.addGroup(groupAnonymous);

        users.add(admin);
        users.add(anonymous);
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove groups change this model
     * directly.
     */
    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Stores the given reference as is; no copy is made and null is not rejected.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * Also a live list, so edits by the caller are edits to the model.
     */
    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
