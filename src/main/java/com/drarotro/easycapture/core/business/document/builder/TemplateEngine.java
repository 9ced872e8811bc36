/*
 * Runs a set of index extractors over a document's pages and gathers what they return, keyed by
 * page. Each variant applies every extractor to every selected page. All of them use the
 * extended-zone-if-custom-zone-empty search mode except the article-line variant, which uses the
 * plain extended zone. Results come back either as DocIndexes per page object or flattened into
 * IndexInfo lists keyed by page number.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class TemplateEngine {
	
	/**
	 * Each page gets one list entry per extractor, in extractor order; Collectors.toMap throws
	 * IllegalStateException if rpages contains two equal pages.
	 */
	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, List<RPage> rpages){
		return rpages
				.stream()
				.map(page -> Pair.of(page,
						extractors	.stream()
									.map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE))
									.collect(Collectors.toList())
						)
				)
				.collect(Collectors.toMap(Pair::getKey, Pair::getValue));
	}
	/**
	 * Single-page form that returns a mutable HashMap holding just the given page.
	 */
	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, RPage page){
		Map<RPage, List<DocIndexes>> singleMap = new HashMap<>();	
		singleMap.put(page, extractors.stream()
			.map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE))
			.collect(Collectors.toList())
		);
		return singleMap;
	}

	public static Map<Integer, List<IndexInfo>> getIndexInfos(List<DocIndexExtractorImpl> extractors, RDocument rdocument){
		Map<Integer, List<IndexInfo>> map = new HashMap<>();
		// number of pages to scan is bounded by the page cache size, 10 by default
		int maxPagesToUse;
		if( rdocument.getDocumentDetectionDao() != null) {
			maxPagesToUse= rdocument.getDocumentDetectionDao().getMaxRPageCache();
		}else{
			maxPagesToUse= 10;
		}
		// Pages are numbered from 1, so with 25 pages and a cache size of 10 only pages 1 to 10
		// are read; a page the document returns as null is left out of the map.
		for(int i = 1; i <= rdocument.getNbPage() && i <= maxPagesToUse; i++){

			RPage page = rdocument.getPage(i);
			if(page != null){
				List<IndexInfo> indexInfos = extractors	.stream()
						.map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE).toIndexInfos())
						.reduce(new ArrayList<>(), (l1, l2) -> { l1.addAll(l2); return l1;}
						);
				// The key is the page's own number, not the loop counter.
				map.put(page.getNumPage(), indexInfos);
			}
		}
		return map;
	}

	/**
	 * Unlike the other methods, this reads every page with no cache bound, keeps only activated
	 * and captured extractors, and keys each page's results by extractor ID; two extractors with
	 * the same ID make toMap throw IllegalStateException. Null arguments give an empty map.
	 */
	public static Map<RPage, Map<String, DocIndexes>> getIndexArticleLines(DocIndexArticleLine extractors, RDocument pDocument){
		Map<RPage, Map<String, DocIndexes>> rPageMapMap = new HashMap<>();

		if(extractors != null && extractors.getDocIndexExtractors() != null && pDocument != null){
			for( int i = 1; i <= pDocument.getNbPage(); i++){
				RPage page = pDocument.getPage(i);

				Map<String, DocIndexes> docsIndexes = extractors.getDocIndexExtractorImpls()
						.stream()
						.filter(docIndexExtractor -> docIndexExtractor.IsActivated() && docIndexExtractor.IsCaptured())
						.map(extractor -> Pair.of(extractor.getId(), extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE)))
						.collect(Collectors.toMap(Pair::getKey, Pair::getValue));

				rPageMapMap.put(page, docsIndexes);
			}
		}
		return rPageMapMap;
	}
}
