package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A text or CSV export written by the server: a Mustache template rendered with the bundle's
 * entries and the values of the export variables, saved in the given encoding.
 */
public class AccountingExportTemplateTxtCSV extends AccountingExportTemplate {

    /**
     * Mustache text of the file.
     */
    private String template;

    /**
     * Charset name of the file, the platform default when empty or unknown.
     */
    private String encoding;
    private CompactExportOption compactExportOption;
    private List<ExportVariable> exportVariableList;

    /**
     * A missing compact option means no zip, and a missing variable list an empty one.
     */
    @JsonCreator
    public AccountingExportTemplateTxtCSV(@JsonProperty("_id") String pId,
                                          @JsonProperty("templateDefault") boolean pTemplateDefault,
                                          @JsonProperty("template") String pTemplate,
                                          @JsonProperty("encoding") String pEncoding,
                                          @JsonProperty("compactExportOption") CompactExportOption pCompactExportOption,
                                          @JsonProperty("exportVariableList") List<ExportVariable> pExportVariableList) {
        super(pId, pTemplateDefault);
        this.template = pTemplate;
        this.encoding = pEncoding;
        this.compactExportOption = pCompactExportOption != null ? pCompactExportOption : new CompactExportOption(false);
        this.exportVariableList = pExportVariableList != null ? pExportVariableList : new ArrayList<>();
    }

    public String getTemplate() {
        return template;
    }

    public String getEncoding() {
        return encoding;
    }

    public CompactExportOption getCompactExportOption() {
        return compactExportOption;
    }

    public List<ExportVariable> getExportVariableList() {
        return exportVariableList;
    }
}
