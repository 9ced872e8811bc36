/*
 * Keeps a list of document state changes, each with user, state and time, and finds the latest
 * entry for a state. The addDocState overloads drop null input, then append through the last one.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocStatesManager {
	private List<DocStateStatus> docStateStatus;

	public DocStatesManager(
							@JsonProperty("docStateStatuses")List<DocStateStatus> docStateStatus) {
		this.docStateStatus = docStateStatus;

	}


	public DocStatesManager() {
		this(new ArrayList<DocStateStatus>());
	}

	public List<DocStateStatus> getDocStateStatus() {
		return docStateStatus;
	}

	public void setDocStateStatus(List<DocStateStatus> docStateStatus) {
		this.docStateStatus = docStateStatus;
	}

	/**
	 * Returns the most recent status for the given state; for
	 * VIDEOCODAGE_DONE falls back to ENTRY_DONE when none is found.
	 *
	 * @param pDocumentState
	 */
	public DocStateStatus getByDocState(DocumentState pDocumentState) {
		// A null list or a null state gives null without searching.
		if (docStateStatus == null || pDocumentState == null) {
			return null;
		}
		DocStateStatus selectedDoc = null;
		for (DocStateStatus doc : docStateStatus) {
			if (doc.getState() == pDocumentState) {

				// Only a strictly later date replaces the choice, so among equal dates the first
				// one in the list wins.
				if (selectedDoc == null
						|| selectedDoc.getStateDate().before(doc.getStateDate())) {
					selectedDoc = doc;
				}
			}
		}
		if (selectedDoc == null
				&& pDocumentState == DocumentState.VIDEOCODAGE_DONE) {
			// The fallback recurses once at most, since ENTRY_DONE never takes this branch.
			return getByDocState(DocumentState.ENTRY_DONE);
		} else {
			return selectedDoc;
		}

	}

	public void addDocState(User pUser, DocumentState pDocumentState) {
		if (pUser == null || pDocumentState == null) {
			return;
		}

		addDocState(pUser.getId(), pUser.getLogin(), pDocumentState);
	}

	public void addDocState(String pUserID, String pUserName,
			DocumentState pDocumentState) {
		// A null user ID is accepted; only the name and state are required.
		if (pUserName == null || pDocumentState == null) {
			return;
		}

		addDocState(new DocStateStatus(pUserID, pUserName, pDocumentState,
				new Date()));
	}

	public void addDocState(DocStateStatus pDocStateStatus) {
		// The list may be null after the setter or deserialization, so it is created here.
		if (docStateStatus == null) {
			docStateStatus = new ArrayList<DocStateStatus>();
		}
		docStateStatus.add(pDocStateStatus);
	}
}
