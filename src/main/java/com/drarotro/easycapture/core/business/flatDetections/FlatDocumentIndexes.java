/*
 * Holds a document's flat list of index entries, which mixes single indexes with article lines
 * that carry their own index lists. Typed views filter that list by class, flatten article lines
 * into their indexes, or look up an index by id, and formatIndexes asks each entry to format
 * itself. The derived views are marked JsonIgnore so that only the raw list is written out.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FlatDocumentIndexes  {
	
	private List<AIndexInfo> indexInfos = new ArrayList<>();
	
	@JsonCreator
	public FlatDocumentIndexes(@JsonProperty("indexInfo")List<AIndexInfo> indexInfo) {
		this.indexInfos = indexInfo;
	}
	
	public FlatDocumentIndexes() {
		this.indexInfos = new ArrayList<>();
	}

	public boolean addInfos(AIndexInfo indexInfo) {
		return this.indexInfos.add(indexInfo);
	}
	
	public boolean addAllInfos(Collection<? extends AIndexInfo> c){
		return this.indexInfos.addAll(c);
	}

	public List<AIndexInfo> getIndexInfos() {
		// Returns the live list, so changes made by callers change this object.
		return this.indexInfos;
	}
	
	@JsonIgnore
	public List<IndexInfo> getIndexInfosFilter() {
		return ListOperationUtils.filterAndCastList(this.indexInfos.stream(), IndexInfo.class).collect(Collectors.toList());
	}
	
	@JsonIgnore
	public List<ArticleLineInfo> getArticleLines() {
		return ListOperationUtils.filterAndCastList(this.indexInfos.stream(), ArticleLineInfo.class).collect(Collectors.toList());
	}
	
	@JsonIgnore
	public List<IndexInfo> getFlattenInfos() {
		List<IndexInfo> articleInfos = new ArrayList<>();
		if(indexInfos != null) {
			for(AIndexInfo info : indexInfos) {
				// Order is kept and article lines are expanded in place: [index A, article line
				// with [B, C]] gives [A, B, C]; article lines with a null list contribute nothing.
				if(info instanceof IndexInfo) articleInfos.add((IndexInfo) info);
				else if(info instanceof ArticleLineInfo && ((ArticleLineInfo) info).getIndexInfos() != null) {
					articleInfos.addAll(((ArticleLineInfo) info).getIndexInfos());
				}
			}
		}
		return articleInfos;
			
	}

	public IndexInfo getIndexInfoByID(String id) {
		if(indexInfos == null) return null;
		
		for(AIndexInfo index : indexInfos) {
			// Only top-level IndexInfo entries are searched, so indexes inside article lines are
			// never found; the first entry with a matching id wins.
			if(index instanceof IndexInfo) {
				if (index.getId() != null && index.getId().equals(id)) return (IndexInfo) index;
			}
		}
		return null;
	}
	
	public String getIndexInfoValueById(String indexId) {
		// An empty string is returned both when nothing matches and when the list is null, so
		// callers cannot tell those cases from an index whose text is empty.
		if(indexInfos == null) return "";
		for(AIndexInfo index : indexInfos) {
			if(
					index instanceof IndexInfo  && 
					index.getId() != null && 
					index.getId().equals(indexId) &&
					((IndexInfo) index).getValue() != null
			  ) return ((IndexInfo) index).getValue().getText();
		}
		return "";
	}

	public void setIndexInfos(List<AIndexInfo> indexInfos) {
		this.indexInfos = indexInfos;
	}

	public void formatIndexes() {
		if(indexInfos != null) {
			for(AIndexInfo index : indexInfos) {
				// Every entry must be non-null, since formatIndex is called on each one.
				index.formatIndex();
			}
		}
	}

	
}
