/*
 * Names a page the holder may open, stored as a string identifier in the parent class, with the
 * allowed page names listed in the enum.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PageRight extends Right {
    public enum PAGE_RIGHT{
        VIDEOCODAGE,
        SERVEUR_CONNECTION,
        MANAGE_BUYER,
        MANAGE_THIRDPART,
        MANAGE_INDEX,
        MANAGE_GENERAL,
        INFORMATION,
        LICENCE_ACTIVATION,
        DISPLAY_PAGE,
        MANAGE_DMS,
        MANAGE_USER,
        MANAGE_GROUP,
        USER_ACCOUNT,
        ACCOUNTS_ENTRY,
        TAB_MANAGE_ACCOUNT,
        MANAGE_ACCOUNTS_OUTPUT,
        MANAGE_ACCOUNTS_IMPORT,
        MANAGE_ACCOUNTS_BUNDLES,
        MANAGE_ACCOUNTS_DISPLAY,
        MANAGE_ACCOUNTS_CONFIGURATION,
        PAGE_RIGHT_EDIT_ACCOUNT,
        PAGE_RIGHT_VIEW_LOGS,
        MANAGE_SESSION,
        ARCHIVE_BDD,
        MANAGE_TEMPLATE,
        MANAGE_THIRDPART_INDEX
    }

    /**
     * Stores the constant's name, so MANAGE_USER becomes "MANAGE_USER", which is the same form the
     * JSON constructor receives.
     */
    public PageRight(PAGE_RIGHT identifier) {
        super(identifier.name());
    }

    /**
     * Jackson uses this constructor with the "Identifier" property, and the string is passed on
     * without being checked against the enum.
     */
    @JsonCreator
    public PageRight(@JsonProperty("Identifier") String identifier) {
        super(identifier);
    }
}
