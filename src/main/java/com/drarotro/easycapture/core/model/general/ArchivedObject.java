package com.drarotro.easycapture.core.model.general;

import java.util.Date;

/**
 * Counts of the objects removed from the database by the archive steps of the database export.
 */
public class ArchivedObject {

    private int archivedDocuments;

    private Date lastDocumentsArchive;

    private int archivedBundles;

    private Date lastBundlesArchive;

    public ArchivedObject() {
        archivedDocuments = 0;
        archivedBundles = 0;
    }

    /**
     * Adds the documents archived now to the count.
     */
    public void updateArchivedDocuments(int nbArchived) {
        archivedDocuments += nbArchived;
        lastDocumentsArchive = new Date();
    }

    /**
     * Adds the bundles archived now to the count.
     */
    public void updateArchivedBundles(int nbArchived) {
        archivedBundles += nbArchived;
        lastBundlesArchive = new Date();
    }
}
