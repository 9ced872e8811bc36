package com.drarotro.easycapture.core.model.users;

import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A group of users. Its rights are the pages, actions and buyers its users can not access.
 */
public class Group {

    /**
     * Stored as the ObjectId "_id" of the group inside each user.
     */
    @MongoObjectId
    @MongoId
    private String id;

    private String name;

    /**
     * Group created by the application.
     */
    private boolean defaultGroup;

    private List<PageRight> pageRights = new ArrayList<>();

    private List<ActionRight> actionRights = new ArrayList<>();

    private List<BuyerRight> buyerRights = new ArrayList<>();

    /**
     * Used by Jongo to read the stored groups.
     */
    private Group() {
    }

    public Group(String name, boolean defaultGroup) {
        this.id = new ObjectId().toHexString();
        this.name = name;
        this.defaultGroup = defaultGroup;
    }

    public void add(PageRight pageRight) {
        pageRights.add(pageRight);
    }

    public void add(ActionRight actionRight) {
        actionRights.add(actionRight);
    }

    List<PageRight> getPageRights() {
        return pageRights == null ? new ArrayList<>() : pageRights;
    }

    List<ActionRight> getActionRights() {
        return actionRights == null ? new ArrayList<>() : actionRights;
    }

    List<BuyerRight> getBuyerRights() {
        return buyerRights == null ? new ArrayList<>() : buyerRights;
    }
}
