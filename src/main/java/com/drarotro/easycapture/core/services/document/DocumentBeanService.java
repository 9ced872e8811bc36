/*
 * Deletes captured documents and their data, and checks whether a document is ready. Each deletion
 * runs through four DAOs in a fixed order: detections and page images first, then the stored file,
 * and in bulk deletes the bean records last. Detections are keyed by bean ID, and images and files
 * by file ID. Orphan cleanup first deletes the orphan beans for the given buyers, then runs an
 * orphan pass on each child DAO. checkIsComplete needs a buyer, a third party and a template,
 * every flattened index must pass the per-index check, and the template's mandatory rules must
 * hold.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import play.Logger;

public class DocumentBeanService {
	

	private final DocumentFileDao fsdao;
	private final DocumentDetectionDao documentDetectionDao;
	private final DocumentImageDao imgdao;
	private final DocumentBeanDao docDao;
	
	@Inject
	private DocumentBeanService(DocumentImageDao pDocumentImageDao,
								DocumentDetectionDao pDocumentDetectionDao, 
								DocumentBeanDao pDocumentBeanDao, 
								DocumentFileDao pDocumentFileDao) {
		
		this.imgdao = pDocumentImageDao;
		this.documentDetectionDao = pDocumentDetectionDao;
		this.docDao = pDocumentBeanDao;
		this.fsdao = pDocumentFileDao;
	}
	
	/**
	 * If getById returns null, the overload below does nothing.
	 */
	public void removeUnnecessaryDataAroundBean(String idBean){
		DocumentBean doc = docDao.getById(idBean);
		removeUnnecessaryDataAroundBean(doc);
	}
	/**
	 * Only a bean already sent is stripped. Its images and file record go by file ID and its
	 * detections by bean ID, but the bean record itself is kept. A null or unsent bean is left
	 * untouched.
	 */
	public void removeUnnecessaryDataAroundBean(DocumentBean doc){
		if (doc != null && doc.isSent()) {
			imgdao.removeByFileID(doc.getFileId()); 
			documentDetectionDao.removeByBeanID(doc.getId());
			fsdao.remove(doc.getFileId());
		}
	}

	
	/**
	 * The result counts only the orphan bean records removed. The counts from the three child
	 * orphan passes are only logged.
	 */
	public int removeOrphan(List<String> buyers) throws UnknownHostException{
		Iterable<DocumentBean> docBean = docDao.getOrphan(buyers);
		int removedTotalObjects = removeDocumentsBean(docBean,"ORPHAN DOCUMENT");

		// These passes run after the orphan beans are deleted, and each DAO gets docDao as its
		// argument.
		int removedObjects = documentDetectionDao.removeOrphan(docDao);
		Logger.debug("------- export DB: DOCUMENT DETECTION ORPHAN, Removed:"+removedObjects+" -------");
		removedObjects = imgdao.removeOrphan(docDao);
		Logger.debug("------- export DB: DOCUMENT IMAGE ORPHAN, Removed:"+removedObjects+" -------");
		removedObjects = fsdao.removeOrphan(docDao);
		Logger.debug("------- export DB: DOCUMENT FILE ORPHAN, Removed:"+removedObjects+" -------");
		return removedTotalObjects;
	}
	
	public int removeOlderDocument(GregorianCalendar pDate, String buyerID) throws UnknownHostException{
		Iterable<DocumentBean> docBean = docDao.getDocumentOlderThan(pDate, buyerID);
		return removeDocumentsBean(docBean,"OLD DOCUMENT");
	}


	/**
	 * Returns the number of bean records removed, or 0 for a null or empty iterable. The counter
	 * is reused at each stage, so only the final bean-record count is returned.
	 */
	private int removeDocumentsBean(Iterable<DocumentBean> docBean, String pDocumentText)
			throws UnknownHostException {
		int removedObjects = 0;
		if (docBean != null && docBean.iterator().hasNext()){
			// The iterable is walked twice, giving one file ID and one bean ID per bean. For two
			// beans that is two file IDs and two bean IDs.
			List<String> fileIDS = StreamSupport.stream(docBean.spliterator(), false).map(DocumentBean::getFileId).collect(Collectors.toList());
			List<String> docIDs = StreamSupport.stream(docBean.spliterator(), false).map(DocumentBean::getId).collect(Collectors.toList());
			removedObjects = documentDetectionDao.removeDetectionFromDocBean(docIDs);
			Logger.debug("------- export DB: "+pDocumentText+" DETECTION, Removed:"+removedObjects+" -------");
			removedObjects = imgdao.removeImageFromFileID(fileIDS);
			Logger.debug("------- export DB: "+pDocumentText+" IMAGE, Removed:"+removedObjects+" -------");
			removedObjects = fsdao.removeFileFromFileID(fileIDS);
			Logger.debug("------- export DB: "+pDocumentText+" FILE, Removed:"+removedObjects+" -------");
			// Bean records are removed last, after their detections, images and files.
			removedObjects = docDao.removeMultiple(docIDs);
		}
		return removedObjects;
	}
	
	/**
	 * pDocumentBean must not be null. Buyer and third party must each have a non-null ID, and the
	 * template must be non-null, otherwise the method returns false before reading any index. A
	 * bean with no flattened indexes skips the loop, so checkMandatoryRules alone decides the
	 * result.
	 */
	public boolean checkIsComplete(DocumentBean pDocumentBean,
			Template template) {
		if (pDocumentBean.getBuyer()==null || pDocumentBean.getBuyer().getId()==null ) 
			return false;
		if (pDocumentBean.getThirdPart()==null || pDocumentBean.getThirdPart().getId()==null ) 
			return false;
		if (template==null ) 
			return false;
		
		List<IndexInfo> infos = pDocumentBean.getFlatDocumentIndexes().getFlattenInfos();
		for (IndexInfo index : infos){
			if (!checkDocumentBeanIndex(index, template))
				return false;
		}
		return template.checkMandatoryRules(infos);
	}

	/**
	 * A deduced index always fails. Otherwise only an index whose extractor is both activated and
	 * mandatory needs a non-empty value. Such an index with text "" fails, while an inactive one
	 * with a null value passes. The template must have an extractor for every index ID, since the
	 * result is used without a null check.
	 */
	private boolean checkDocumentBeanIndex(IndexInfo index,
			Template template) {
		if (index.isDeduced())
			return false;
		
		DocIndexExtractor indexTemplate = template.getExtractorByID(index.getId());
		if (indexTemplate.IsActivated() && indexTemplate.IsMandatory()){
			if (index.getValue()==null)
				return false;
			String indexValue = index.getValue().getText();
			if (indexValue==null || indexValue.isEmpty())
				return false;
		}
		return true;
		
	}
}
