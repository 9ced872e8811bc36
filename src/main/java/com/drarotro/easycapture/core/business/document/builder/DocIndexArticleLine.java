/*
 * Defines a JSON-deserialisable article-line index that groups simple extractors, and turns that
 * definition into a page-specific ArticleLineInfo.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DocIndexArticleLine extends DocIndexGroupedExtractor {

  @JsonCreator
  public DocIndexArticleLine(
      @JsonProperty("id") String id,
      @JsonProperty("docIndexName") String docIndexName,
      @JsonProperty("isActivated") boolean isActivated,
      @JsonProperty("isMandatory") boolean isMandatory,
      @JsonProperty("docIndexType") DocIndexType docIndexType,
      @JsonProperty("isCaptured") boolean isCaptured,
      @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors) {
    // The type string is fixed here rather than read from JSON, so it always equals the subtype
    // name that DocIndexExtractor maps to this class.
    super(
        id,
        docIndexName,
        isActivated,
        isMandatory,
        docIndexType,
        isCaptured,
        pDocIndexExtractors,
        "DocIndexArticleLine");
  }

  public ArticleLineInfo toArticleLineInfo(int numPage) {
    // Each call builds a new ArticleLineInfo with this index's id, name and type, the given page,
    // a fixed -1 as second argument and its own empty list, so results built for different pages
    // never share a list.
    return new ArticleLineInfo(getId(), -1, getDocIndexName(), numPage, getDocIndexType(), new ArrayList<>());
  }

}
