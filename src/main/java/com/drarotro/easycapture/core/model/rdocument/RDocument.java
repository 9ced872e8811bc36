/*
 * Top of the layout model, holding the document's rectangle, its page count and a bounded cache of
 * RPage objects. Pages are stored and reloaded through a DocumentDetectionDao, keyed by beanID and
 * page number. Added pages are saved and cached, while reads check the cache first and then load
 * from the DAO. After each add or load, the oldest cached page may be evicted.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(value = { "value", "key" })
public class RDocument {

	private String beanID;

	private Rectangle rectangle;

	// Upper bound for getPage and for the loop in getFullText, which numbers pages from 1.
	private int nbPage = 0;

	// Kept in insertion order, so index 0 holds the oldest page, which is evicted first.
	@JsonIgnore
	private List<RPage> cachedPages;
	@JsonIgnore
	private DocumentDetectionDao documentDetectionDao;

	@JsonCreator
	public RDocument(@JsonProperty("rectangle") Rectangle pRectangle, @JsonProperty("beanID") String beanID,
			@JsonProperty("nbPage") int nbPage) {
		this.rectangle = pRectangle;
		this.beanID = beanID;
		this.nbPage = nbPage;
		this.cachedPages = new ArrayList<>();

	}

	private File resultPDF;

	public File getPDF() {
		return resultPDF;
	}

	public DocumentDetectionDao getDocumentDetectionDao() {
		return documentDetectionDao;
	}

	public void setDocumentDetectionDao(DocumentDetectionDao documentDetectionDao) {
		this.documentDetectionDao = documentDetectionDao;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	// Expects documentDetectionDao to be set, because saveRpage calls it without a check. The page
	// is stamped with this document's beanID before it is saved.
	public void addNewRPage(final RPage rP) {
		if (rP == null) {
			return;
		}
		this.cachedPages.add(rP);
		saveRpage(rP);
		unCachePageIfNeeded();
	}

	public void setPDF(final File file) {
		this.resultPDF = file;
	}

	// Removes one page per call once the cache size reaches the DAO limit. With a limit of 3,
	// adding a third page brings the size to 3, so the oldest is dropped and 2 remain.
	private void unCachePageIfNeeded() {
		if ((cachedPages != null) && (documentDetectionDao != null)
				&& (documentDetectionDao.getMaxRPageCache() <= cachedPages.size())) {
			cachedPages.remove(0);
		}
	}

	private void saveRpage(final RPage rP) {
		rP.setBeanID(beanID);
		documentDetectionDao.save(rP);
	}

	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}

	// Only page numbers above nbPage are rejected. On a cache miss the page is loaded from the DAO
	// by beanID and page number, then cached; without a DAO a miss gives null.
	public RPage getPage(final int pageNumber) {
		if (pageNumber > nbPage) {
			return null;
		}
		if (cachedPages == null) {
			cachedPages = new ArrayList<>();
		}
		for (RPage cachedRPage : cachedPages) {
			if (cachedRPage != null && cachedRPage.numPage == pageNumber) {
				return cachedRPage;
			}

		}
		RPage rPage = documentDetectionDao == null ? null : documentDetectionDao.getPageById(beanID, pageNumber);
		if (rPage != null)
			cachedPages.add(rPage);
		unCachePageIfNeeded();
		return rPage;

	}

	// Goes through the normal cache lookup and DAO load, then takes the page out of the cache so
	// it is not kept there after the call.
	public RPage getPageUncache(final int pageNumber) {
		final RPage rPage = getPage(pageNumber);

		if ((rPage != null) && (cachedPages != null)) {
			cachedPages.remove(rPage);
		}
		return rPage;
	}

	public String getFullText() {
		StringBuilder stringBuilder = new StringBuilder();
		// The cache limit caps how many pages are read, with 10 used when there is no DAO. With
		// nbPage 25 and a limit of 10, only pages 1 to 10 are read. Null pages are skipped, and
		// each page's text is followed by a space.
		int maxCachedPages = 10;
		if (documentDetectionDao != null) {
			maxCachedPages = documentDetectionDao.getMaxRPageCache();
		}
		for (int i = 1; i <= getNbPage(); i++) {
			if (i > maxCachedPages) {
				break;
			}
			RPage page = getPage(i);
			if (page != null) {
				stringBuilder.append(page.text());
				stringBuilder.append(" ");
			}
		}
		return stringBuilder.toString();
	}

}
