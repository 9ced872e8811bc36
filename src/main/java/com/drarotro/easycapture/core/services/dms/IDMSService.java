/*
 * Declares what a document-management-system backend must provide: connection and login checks,
 * document types and metadata, file upload and download, folder listing and editing, user lookup
 * and config storage. The base class holds the active DMSConfig and a data-crypto object that the
 * constructor takes from SharedVariables. Subclasses read the config through getDmsConfig and
 * store it through setDmsConfig, which decrypts a config flagged as crypted before keeping it.
 */
package com.drarotro.easycapture.core.services.dms;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.output.dms.CaptureToDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.DMSType;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class IDMSService {

	/**
	 * Set only through setDmsConfig, so a config flagged as crypted has already been passed
	 * through unCrypt when it lands here.
	 */
	private DMSConfig dmsConfig;
	/**
	 * Fetched once in the constructor and used by setDmsConfig to decrypt incoming configs.
	 */
	private OBCrypto dataCrypto;
	
	public abstract void initDMSConfig(DMSConfig pDMSConf);

	public abstract DocumentFile getPageImg(DocumentBean pCurrBean,
			String pPageName) throws Exception;

	protected DMSConfig getDmsConfig() {
		return dmsConfig;
	}

	/**
	 * A null config is stored as given. A crypted one is decrypted in place on the caller's object
	 * with dataCrypto before it is kept.
	 */
	protected void setDmsConfig(DMSConfig dmsConfig) {
		if (dmsConfig !=null && dmsConfig.getCrypted())
			dmsConfig.unCrypt(dataCrypto);
		this.dmsConfig = dmsConfig;
	}
	
	protected OBCrypto getDataCrypto() {
		return dataCrypto;
	}

	/**
	 * The base constructor runs before any subclass constructor body, so dataCrypto is already set
	 * if a subclass calls setDmsConfig while it is being built.
	 */
	public IDMSService() {
		this.dataCrypto=SharedVariables.getInstance().getDataCrypto();
		
	}
	
	public abstract boolean checkConnexion();

	public abstract List<DMSType> getDMSTypes();
	
	public abstract String createType(String pTypeName);

	public abstract List<CaptureToDMS> pushMetadata(List<DocIndexExtractor> pAllMetadatas, DocumentType pDocType);
	
	public abstract List<CaptureToDMS> getMetadatas(String pId, DocumentType pDocType);

	public abstract boolean sendFileToDMS(File sourceFile, DocumentBean pCurrBean, Map<String, String> metadatas);
	
	public abstract Iterable<User> getDMSUsers();
	
	public abstract boolean checkUserAuthentification(String login, String password);

	public abstract List<DMSItem> getContentOfDMSFolder(DMSFolder dmsFolder);
	
	public abstract File getFileFromDMS(DMSDocument dmsDocument);
	
	public abstract DMSFolder createFolder(DMSFolder parent,
			String pFolderName, User pUser);

	public abstract boolean moveFiles(DMSFolder target,
			List<DMSItem> pFiles);
	
	public abstract DMSItem renameDMSItem(DMSItem pDMSItem,
			String newName, User pUser);



	/**
	 * The password is always stored encrypted; pEncryptParam forces a fresh connection check
	 * (the implementation names it pForceRefreshStatus).
	 */
	public abstract void saveDMSConfig(DMSConfig pDMSConf, boolean pEncryptParam);

	public abstract DMSConfig getDBDMSConfig();

	public abstract void deleteDocument(DocumentBean pCurrBean);

	public abstract int getMaxItemsBulkOperation();
	
}
