/*
 * Abstract base for a captured index entry: an id, a name, a page number, a unit number, a
 * DocIndexType, and a type name. Jackson writes and reads the type name as the "type" property to
 * pick the concrete subclass. Each subclass passes its own type name through the constructor. The
 * abstract formatIndex lets a single IndexInfo or an ArticleLineInfo group normalise its text in
 * place.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * Jackson reads the "type" property and maps each listed name to its subclass, so a subclass must
 * be listed here to be rebuilt from JSON through this base type.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = IndexInfo.class, name = "IndexInfo"),
        @JsonSubTypes.Type(value = ArticleLineInfo.class, name = "ArticleLineInfo"),
        @JsonSubTypes.Type(value = DateIndexInfo.class, name = "DateIndexInfo"),
        @JsonSubTypes.Type(value = DecimalIndexInfo.class, name = "DecimalIndexInfo"),
        @JsonSubTypes.Type(value = NumericIndexInfo.class, name = "NumericIndexInfo"),
        @JsonSubTypes.Type(value = TextIndexInfo.class, name = "TextIndexInfo"),
        @JsonSubTypes.Type(value = VarcharIndexInfo.class, name = "VarcharIndexInfo")})
public abstract class AIndexInfo {

    public static final int DEFAULT_PAGE_NUMBER = -1;

    // The initializer of 1 is always replaced by the constructor argument, so when Jackson finds
    // no idUnit in the JSON it passes the primitive default 0 instead.
    private int idUnit = 1;

    private String id;
    private String name;
    private int numPage;
    private DocIndexType docIndexType;
    // Holds the subtype name that each subclass constructor passes, for example "DateIndexInfo".
    private String type;

    // Creator used by Jackson and by every subclass; each argument is stored as given, with no
    // null checks.
    @JsonCreator
    public AIndexInfo(@JsonProperty(value = "id") String id, @JsonProperty(value = "idUnit") int idUnit,
                      @JsonProperty(value = "name") String name, @JsonProperty(value = "numPage") int numPage,
                      @JsonProperty(value = "docIndexType") DocIndexType docIndexType, @JsonProperty(value = "type") String type) {
        this.id=id;
        this.name=name;
        this.numPage = numPage;
        this.docIndexType = docIndexType;
        this.idUnit = idUnit;
        this.type = type;
    }

    // Normalises the entry's text in place: IndexInfo rewrites amount text for DECIMAL and NUMERIC
    // types, and ArticleLineInfo forwards the call to each child.
    public abstract void formatIndex();

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public DocIndexType getDocIndexType() {
        return docIndexType;
    }

    public void setDocIndexType(DocIndexType docIndexType) {
        this.docIndexType = docIndexType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
