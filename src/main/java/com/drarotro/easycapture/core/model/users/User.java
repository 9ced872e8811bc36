package com.drarotro.easycapture.core.model.users;

import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A user of the application (collection "Users"). The rights of its groups say which pages,
 * actions and buyers it can not access.
 */
public class User {

    public enum USER_TYPE {
        /**
         * User checked against its password stored here.
         */
        CAPTURE,
        /**
         * User checked against the DMS.
         */
        DMS
    }

    /**
     * Jongo maps this string to the MongoDB ObjectId "_id".
     */
    @MongoObjectId
    @MongoId
    private String id;

    private String login;

    private String password;

    private USER_TYPE userType;

    /**
     * User created by the application.
     */
    private boolean defaultUser;

    private List<Group> groups = new ArrayList<>();

    /**
     * Used by Jongo to read the stored users.
     */
    private User() {
    }

    public User(String login, String password) {
        this(login, password, USER_TYPE.CAPTURE, false);
    }

    public User(String login, USER_TYPE userType) {
        this(login, null, userType, false);
    }

    public User(String login, String password, USER_TYPE userType, boolean defaultUser) {
        this.login = login;
        this.password = password;
        this.userType = userType;
        this.defaultUser = defaultUser;
    }

    public void addGroup(Group group) {
        groups.add(group);
    }

    /**
     * @return true if the password given is the password of this user
     */
    public boolean checkPassword(String pPassword) {
        return password != null && password.equals(pPassword);
    }

    public boolean canAccessPage(PageRight.PAGE_RIGHT pageRight) {
        return getGroups().stream().flatMap(g -> g.getPageRights().stream()).noneMatch(r -> pageRight.name().equals(r.getIdentifier()));
    }

    public boolean canMakeAction(ActionRight.ACTION_RIGHT actionRight) {
        return getGroups().stream().flatMap(g -> g.getActionRights().stream()).noneMatch(r -> actionRight.name().equals(r.getIdentifier()));
    }

    /**
     * Documents are seen in the states after the video-coding only with the accounts entry page.
     */
    public boolean canAccessState(DocumentState documentState) {
        if (documentState == DocumentState.VIDEOCODAGE_DONE || documentState == DocumentState.ENTRY_DONE) {
            return canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY);
        }
        return true;
    }

    public boolean canAccessBuyer(String buyerID) {
        return !getForbiddenBuyerIDs().contains(buyerID);
    }

    /**
     * @return the rights on the buyers this user can not access
     */
    public List<BuyerRight> getNotAccessibleBuyerRights() {
        return getGroups().stream().flatMap(g -> g.getBuyerRights().stream()).collect(Collectors.toList());
    }

    /**
     * @return the ids of the buyers this user can not access
     */
    public List<String> getForbiddenBuyerIDs() {
        return getNotAccessibleBuyerRights().stream().map(BuyerRight::getIdentifier).distinct().collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public USER_TYPE getUserType() {
        return userType;
    }

    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }
}
