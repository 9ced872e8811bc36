package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Thin persistence layer over the document, file and image DAOs; every public method writes
 * through a DAO.
 */
public class GeneralWorkflowFacade {
	private final DocumentBeanDao docDao;
	private final DocumentFileDao fileDao;
	private final DocumentImageDao imgDao;

	@Inject
	public GeneralWorkflowFacade(DocumentBeanDao docDao,
			DocumentFileDao fileDao, DocumentImageDao imgDao) {
		this.docDao = docDao;
		this.fileDao = fileDao;
		this.imgDao = imgDao;
	}

	/**
	 * Save a file on database
	 * 
	 * @param file
	 * @return save File ID
	 */
	public String saveFile(File file) throws IOException {
		try {
			InputStream in;
			in = new FileInputStream(file);

			// Name and size are taken from the file on disk before its content is streamed.
			DocumentFileInfo docFile = new DocumentFileInfo(file.getName(),
					file.length());
			docFile.setContentType("application/pdf");
			String docFileID;
			try {
				docFileID = fileDao.save(docFile, in);
			} finally {
				// The stream is closed only after the DAO has finished reading it, or has failed.
				in.close();
			}

			return docFileID;
		} catch (FileNotFoundException e) {

			throw e;
		}
	}

	/**
	 * Save an image on database
	 * 
	 * @param file
	 * @return saved document file
	 */
	public DocumentFile saveImg(File file, String idBaseFile, int page)
			throws IOException {
		try {
			InputStream in;
			in = new FileInputStream(file);

			DocumentFileInfo docFile = new DocumentFileInfo(file.getName(),
					file.length());
			docFile.setContentType("image/png");
			DocumentFile docFileRes;
			try {
				docFileRes = imgDao.save(docFile, in, idBaseFile,
						page);
			} finally {
				in.close();
			}

			return docFileRes;
		} catch (FileNotFoundException e) {

			throw e;
		}
	}

	/**
	 * Set file information on document Bean
	 * 
	 * @param filename
	 * @param fileId
	 */
	public void setFileInformation(DocumentBean bean, String filename,
			String fileId) {

		bean.setFilename(filename);
		bean.setFileId(fileId);

		docDao.save(bean);

	}

	/**
	 * Store the OCR result on the document bean
	 * 
	 * @param bean
	 * @param doc
	 * @throws DaoDatabaseException
	 */
	public DocumentBean ocrDone(DocumentBean bean, RDocument doc)
			throws DaoDatabaseException {
		if (doc == null) {

			return bean;
		}
		bean.setNbPage(doc.getNbPage());
		// Offset is the last page's index, e.g. 3 pages give 2; 0 pages give -1.
		bean.setPageOffset(doc.getNbPage() - 1);
		bean.setRdocument(doc);

		// State is set before saving so the stored bean already reads HOCR_DONE.
		bean.setState(DocumentState.HOCR_DONE);

		docDao.save(bean);

		return bean;

	}

	/**
	 * Get similar documents by index
	 * 
	 * @param template
	 * @param frInfos
	 * @param indexes
	 * @param pThirdPart
	 * @param buyer
	 */
	public Iterable<DocumentBean> getSimilarDocument(Template template,
			FlatDocumentIndexes frInfos, List<DocIndexExtractor> indexes,
			ThirdPart pThirdPart, Buyer buyer){


		// Pure delegation; all matching rules live in the DAO.
		return docDao
				.getSimilarDocument(template, frInfos, indexes, pThirdPart, buyer);

	}

}
