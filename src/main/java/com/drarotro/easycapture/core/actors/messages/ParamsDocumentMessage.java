/*
 * Carries a scanned file, its DocumentBean and the buyers to a document-processing actor. It also
 * holds a flag that says whether to delete the file afterwards and a priority flag that
 * CapturePriorityMailBox reads. Only nbTry and the priority flag can change after construction.
 * nbTry starts at zero, and MAX_NB_TRY sets the retry limit as a constant.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.io.File;
import java.util.List;

public class ParamsDocumentMessage {

	public static final int MAX_NB_TRY = 3;
	private final File scannedFile;
	private final DocumentBean bean;
	/**
	 * Set by callers through setNbTry, since nothing in this class increments it.
	 */
	private int nbTry;
	private boolean priorMessage = false;

	private final boolean deleteScannedFileAfterProcess;
	private final List<Buyer> buyers;

	public ParamsDocumentMessage(File scannedFile, DocumentBean pBean, boolean pDeleteScannedFileAfterProcess, List<Buyer> pBuyers,
								 boolean prior
	) {
		this.scannedFile = scannedFile;
		this.nbTry = 0;
		this.bean = pBean;
		deleteScannedFileAfterProcess = pDeleteScannedFileAfterProcess;
		this.buyers = pBuyers;
		this.priorMessage = prior;
	}

	public File getScannedFile() {
		return scannedFile;
	}

	public int getNbTry() {
		return nbTry;
	}

	public void setNbTry(int nbTry) {
		this.nbTry = nbTry;
	}

	public boolean isPriorMessage() {
		return priorMessage;
	}

	public void setPriorMessage(boolean priorMessage) {
		this.priorMessage = priorMessage;
	}

	public DocumentBean getBean() {
		return bean;
	}

	public boolean isDeleteScannedFileAfterProcess() {
		return deleteScannedFileAfterProcess;
	}

	public List<Buyer> getBuyers() {
		return buyers;
	}

	/**
	 * Shows only the scanned file, so logs do not include the bean, the buyers or the retry count.
	 */
	@Override
	public String toString() {
		return "Params{" +
				"scannedFile=" + scannedFile +
				'}';
	}
}
