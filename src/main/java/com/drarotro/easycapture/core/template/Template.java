/*
 * Holds a document template: its extractors (from GenericTemplate through getExtractors), the ids
 * to display, the ids checked for duplicates, and send and validation flags. Its queries filter
 * the extractors by class, activation and capture, and they reach into grouped extractors where an
 * id can live inside a group. getSetOfExtractorsWithRules builds sets of extractors linked by
 * groups or by rule references, folding id lists together with createGroupSet. Removing or
 * deactivating an index also drops its id from the display and duplicate lists. calculHash briefly
 * resets several fields, hashes the Play JSON form, then puts them back, so those fields never
 * change the hash.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.IDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.override.OverrideTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import play.libs.Json;

public class Template extends GenericTemplate implements
		ITemplate {

    private boolean autoSend = false;
    private boolean blockValidationIfDuplicate=false;
    private String name;
    private boolean oneClickSend = false;

    private CustomType customType;
    /**
     * Null means getIndexesToDisplay falls back to the provider's default list.
     */
    private List<IndexToDisplay> indexesToDisplay;
    /**
     * Index ids whose values are checked for duplicates; null means no index is checked.
     */
    private List<String> indexesToManageDuplicate;
    private List<String> keywords;

    private boolean accountingEnable;

    private String parentID;

    /**
     * The id is null and isDefault is false; the display and duplicate lists stay null, so their
     * defaults apply.
     */
    public Template(List<DocIndexExtractor> extractors, DocumentType documentType, String name, CustomType customType,
                    boolean accountingEnable, String parentID) {
        super(null, extractors, false, documentType);
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
    }

    public Template(List<DocIndexExtractor> extractors,
                    List<IndexToDisplay> indexesToDisplay, List<String> indexesToManageDuplicate, DocumentType documentType,
                    String name, CustomType customType, boolean accountingEnable, String parentID, boolean pIsDefault) {
        super(null, extractors, pIsDefault, documentType);
        this.indexesToDisplay = indexesToDisplay;
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
    }

    /**
     * Jackson entry point: "_id" becomes the id, and each other argument maps to the JSON property
     * of the same name.
     */
    @JsonCreator
    public Template(@JsonProperty("_id") String id,
                    @JsonProperty("autoSend") boolean autoSend,
                    @JsonProperty("oneClickSend") boolean oneClickSend,
                    @JsonProperty("extractors") List<DocIndexExtractor> extractors,
                    @JsonProperty("indexesToDisplay") List<IndexToDisplay> indexesToDisplay,
                    @JsonProperty("indexesToManageDuplicate") List<String> indexesToManageDuplicate,
                    @JsonProperty("isDefault") boolean isDefault,
                    @JsonProperty("documentType") DocumentType documentType, @JsonProperty("name") String name,
                    @JsonProperty("keywords") List<String> keywords,
                    @JsonProperty("customType") CustomType customType,
                    @JsonProperty("accountingEnable") boolean accountingEnable,
                    @JsonProperty("parentID") String parentID,
                    @JsonProperty("blockValidationIfDuplicate") boolean blockValidationIfDuplicate) {
        super(id, extractors, isDefault, documentType);
        this.autoSend = autoSend;
        this.oneClickSend = oneClickSend;
        this.indexesToDisplay = indexesToDisplay;
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.keywords = keywords;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
        this.blockValidationIfDuplicate=blockValidationIfDuplicate;
    }

    @Override
    public List<IDocIndexExtractor> getIExtractors(){
        return ListOperationUtils.filterAndCastList(getExtractors(), IDocIndexExtractor.class);
    }

    public boolean getAccountingEnable() {
        return accountingEnable;
    }

    public void setAccountingEnable(boolean accountingEnable) {
        this.accountingEnable = accountingEnable;
    }

    /**
     * Matching here is exact and case-sensitive, while removal from this list ignores case; a null
     * or empty id, or a null list, gives false.
     */
    public boolean isControlDuplicateIndex(String idIndex) {
        if (idIndex == null || idIndex.isEmpty() || indexesToManageDuplicate == null) {
            return false;
        }
        return indexesToManageDuplicate.stream().anyMatch(i -> i.equals(idIndex));
    }

    /**
     * Top-level extractors are searched first by exact id, then the members of each grouped
     * extractor; an id found nowhere is reported as VARCHAR rather than null.
     */
    public DocIndexType getIndexTypeByID(String id) {
        final List<DocIndexExtractor> indexes = getExtractors()
                .stream()
                .filter(elm -> elm.getId().equals(id))
                .collect(Collectors.toList());

        if (indexes != null && !indexes.isEmpty()) {
            return indexes.get(0).getDocIndexType();
        }
        final List<DocIndexGroupedExtractor> indexLines = getExtractorByClass(DocIndexGroupedExtractor.class);
        for (DocIndexGroupedExtractor iL : indexLines) {
            final SimpleDocIndexExtractor doc = iL.getExtractorByID(id);
            if (doc != null) {
                return doc.getDocIndexType();
            }
        }

        return DocIndexType.VARCHAR;
    }

    /**
     * When the field is set, the live list is returned, so index removals later change what
     * callers hold.
     */
    public List<IndexToDisplay> getIndexesToDisplay() {
        if (indexesToDisplay != null) {
            return indexesToDisplay;
        }
        return ExtractorsProvider.provideIndexToDisplay();
    }

    /**
     * Keys are case-sensitive; the boolean flags become true only for "true" in any case, so "yes"
     * or "1" gives false; an unknown key throws IllegalArgumentException with no message.
     */
    public void editField(String pField, String pValue) throws IllegalArgumentException {
        switch (pField) {
            case "AutoSend":
                setAutoSend(pValue.equalsIgnoreCase("true"));
                break;
            case "ListControlDuplicate":
                indexManageDuplicateInList(pValue);
                break;
            case "blockValidationIfDuplicate":
                setBlockValidationIfDuplicate(pValue.equalsIgnoreCase("true"));
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Entries apply in the map's iteration order; an unknown key throws midway and leaves the
     * earlier entries applied.
     */
    public void editFields(HashMap<String, String> values) throws IllegalArgumentException {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editField(entry.getKey(), entry.getValue());
        }
    }

    public void setIndexesToDisplay(List<IndexToDisplay> indexesToDisplay) {
        this.indexesToDisplay = indexesToDisplay;
    }

    public List<String> getIndexesToManageDuplicate() {
        return indexesToManageDuplicate;
    }

    public void setIndexesToManageDuplicate(List<String> indexesToManageDuplicate) {
        this.indexesToManageDuplicate = indexesToManageDuplicate;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b", and the second will not
     * match id "b"; null leaves the current list unchanged.
     */
    public void indexManageDuplicateInList(String indexesToManageDuplicate) {
        if (indexesToManageDuplicate != null) {
            // mutable copy so entries can be removed later
            this.indexesToManageDuplicate = new ArrayList<>(Arrays.asList(indexesToManageDuplicate.split(",")));
        }
    }

    /**
     * @return the customType
     */
    public CustomType getCustomType() {
        return customType;
    }

    /**
     * @param customType the customType to set
     */
    public void setCustomType(CustomType customType) {
        this.customType = customType;
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    public boolean getAutoSend() {
        return autoSend;
    }

    public boolean isBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }

    public boolean getBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }

    public void setBlockValidationIfDuplicate(boolean blockValidationIfDuplicate) {
        this.blockValidationIfDuplicate =blockValidationIfDuplicate;
    }


    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean isOneClickSend() {
        return oneClickSend;
    }

    public boolean getOneClickSend() {
        return oneClickSend;
    }

    public void setOneClickSend(boolean oneClickSend) {
        this.oneClickSend = oneClickSend;
    }

    /**
     * @return the keywords
     */
    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * @param keywords the keywords to set
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Once the base update is done, a deactivated extractor's id is dropped from both lists so
     * neither keeps pointing at an inactive index.
     */
    @Override
    public void updateIndex(DocIndexExtractor extractor, String parentID) {
        super.updateIndex(extractor, parentID);

        if (!extractor.getIsActivated()) {
            removeIndexFromDisplayList(extractor.getId());
            removeIndexFromManageDuplicate(extractor.getId());
        }
    }

    /**
     * Keeps only active, captured top-level DocIndexExtractorImpl indexes that have no rules and
     * are not referenced by any other index's rules.
     */
    @JsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithoutRulesOrGroup() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        return getExtractorByClass(DocIndexExtractorImpl.class).stream()
                .filter(docIndexExtractor -> !docIndexExtractor.hasRules() && !indexIsUsedInRules(docIndexExtractor))
                .filter(docIndexExtractor -> docIndexExtractor.IsActivated() && docIndexExtractor.IsCaptured())
                .collect(Collectors.toList());
    }

    /**
     * Counterpart of the method above: active, captured top-level DocIndexExtractorImpl indexes
     * that do have rules.
     */
    @JsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithRulesWithoutGroup() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        return getExtractorByClass(DocIndexExtractorImpl.class).stream()
                .filter(DocIndexExtractorImpl::hasRules)
                .filter(docIndexExtractor -> docIndexExtractor.IsActivated() && docIndexExtractor.IsCaptured())
                .collect(Collectors.toList());
    }

    // index hasn't validation rules or if yes, this index is correctly set by user
    public boolean checkMandatoryRules(List<IndexInfo> infos) {
        // With no extractors there is nothing to check; otherwise every extractor must pass
        // validMandatoryRules against the given infos and this template.
        if (getExtractors() == null)
            return true;
        return getExtractors().stream()
                .allMatch(docIndexExtractor -> docIndexExtractor.validMandatoryRules(infos, this));
    }

    /**
     * Starts with one id set per active, captured simple group, then merges in the id lists used
     * by rules of top-level indexes and then by rules of indexes inside groups. Finally each id is
     * turned into its extractor or its owning group.
     */
    @JsonIgnore
    public List<List<DocIndexExtractor>> getSetOfExtractorsWithRules() {

        List<List<String>> extractorSet = getSimpleGroupExtractors()
                .stream()
                .map(g -> g
                        .getActiveCapturedIndex()
                        .stream()
                        .map(DocIndexExtractor::getId)
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());


        List<List<String>> indexIDS = getIndexesWithRulesWithoutGroup()
                .stream()
                .map(DocIndexExtractorImpl::getRulesUsedIndexIDS)
                .collect(Collectors.toList());

        // Example: group ids [a,b] and a top-level rule using [b,y] merge into one set [a,b,y].
        extractorSet = createGroupSet(extractorSet, indexIDS);

        indexIDS = getSimpleGroupExtractors()
                .stream()
                .flatMap(group -> ListOperationUtils.filterAndCastList(group.getActiveCapturedIndex().stream(), DocIndexExtractorImpl.class))
                .map(DocIndexExtractorImpl::getRulesUsedIndexIDS)
                .collect(Collectors.toList());

        extractorSet = createGroupSet(extractorSet, indexIDS);
        // distinct is needed because several member ids of one group resolve to the same group;
        // ids that resolve to nothing and inactive or uncaptured extractors are dropped.
        return extractorSet
                .stream()
                .map(l -> l
                        .stream()
                        .map(this::getExtractorOrParentExtractorByID)
                        .distinct()
                        .filter(Objects::nonNull)
                        .filter(d -> d.getIsActivated() && d.getIsCaptured())
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * First match wins: a top-level simple extractor is returned if its own id matches, but when a
     * group member matches, the group itself is returned; null when nothing matches.
     */
    public DocIndexExtractor getExtractorOrParentExtractorByID(final String pIndexID) {
        for (DocIndexExtractor extractor : getExtractors()) {
            if (extractor instanceof SimpleDocIndexExtractor) {
                if (extractor.getId().equals(pIndexID)) {
                    return extractor;
                }
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                for (DocIndexExtractor subExtractor : ((DocIndexGroupedExtractor) extractor).getDocIndexExtractors()) {
                    if (subExtractor.getId().equals(pIndexID)) {
                        return extractor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each id list, every set sharing at least one id with it is merged, together with the
     * list, into a single set appended at the end; the other sets are kept as they were. Example:
     * sets [[a,b],[c],[d,e]] and list [b,d,f] give [[c],[a,b,d,e,f]]. A list that matches no set
     * is appended as a new set, and an empty list appends an empty set.
     */
    private List<List<String>> createGroupSet(List<List<String>> pExtractorSet, List<List<String>> indexIDS) {
        List<List<String>> extractorSet = pExtractorSet;
        for (List<String> indexID : indexIDS) {
            final List<List<String>> extractorSetNonMatching = extractorSet.stream()
                    .filter(a -> a.stream().noneMatch(ai -> indexID.stream().anyMatch(b -> b.equals(ai)))).collect(Collectors.toList());

            final List<String> extractorSetMatching = extractorSet.stream()
                    .filter(l -> !extractorSetNonMatching.contains(l))
                    .flatMap(Collection::stream).collect(Collectors.toList());

            final List<String> newSetOfID = new LinkedList<>();

            // Matching ids go first in their original order, then the list's new ids; the
            // noneMatch checks drop duplicates.
            for (String extractorIDMatching : extractorSetMatching) {
                if (newSetOfID.stream().noneMatch(a -> a.equals(extractorIDMatching))) {
                    newSetOfID.add(extractorIDMatching);
                }
            }

            for (String extractorIDMatching : indexID) {
                if (newSetOfID.stream().noneMatch(a -> a.equals(extractorIDMatching))) {
                    newSetOfID.add(extractorIDMatching);
                }
            }

            extractorSetNonMatching.add(newSetOfID);
            extractorSet = extractorSetNonMatching;
        }
        return extractorSet;
    }


    /**
     * Both lists are cleaned even when the base removal reports false.
     */
    @Override
    public boolean removeIndexByID(String indexID) {
        boolean result = super.removeIndexByID(indexID);

        removeIndexFromDisplayList(indexID);
        removeIndexFromManageDuplicate(indexID);

        return result;
    }

    private void removeIndexFromDisplayList(String pIndex) {
        if (indexesToDisplay != null) {
            // Ids are compared ignoring case here.
            indexesToDisplay.removeIf(i -> i.getId().equalsIgnoreCase(pIndex));
        }
    }

    private void removeIndexFromManageDuplicate(String pIndex) {
        if (indexesToManageDuplicate != null)
            indexesToManageDuplicate.removeIf(i -> i.equalsIgnoreCase(pIndex));
    }

    @JsonIgnore
    private List<DocIndexExtractorSimpleGroup> getSimpleGroupExtractors() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        return ListOperationUtils.filterAndCastList(getExtractors().stream(), DocIndexExtractorSimpleGroup.class)
                .filter(DocIndexExtractor::getIsActivated)
                .filter(DocIndexExtractor::getIsCaptured)
                .filter(DocIndexGroupedExtractor::hasIndexToFind)
                .collect(Collectors.toList());
    }

    @JsonIgnore
    public List<DocIndexExtractor> getExtractorsMultiplyByGroupIteration() {
        List<DocIndexExtractor> extractors = new LinkedList<>();

        extractors.addAll(ListOperationUtils.filterAndCastList(getExtractors().stream(), DocIndexExtractorImpl.class)
                .collect(Collectors.toList()));

        extractors.addAll(ListOperationUtils.filterAndCastList(getExtractors().stream(), DocIndexExtractorSimpleGroup.class)
                .collect(Collectors.toList()));
        extractors.sort(new ExtractorComparatorByIndexToDisplay(indexesToDisplay));

        return extractors
                .stream()
                .flatMap(extractor -> {
                    if (extractor instanceof DocIndexExtractorImpl) {
                        return Stream.of(extractor);
                    } else if (extractor instanceof DocIndexExtractorSimpleGroup) {
                        return duplicateIndexesByMaxGroupIteration((DocIndexExtractorSimpleGroup) extractor).stream();
                    } else {
                        return Stream.of(extractor);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * With a maximum of 1, the group's own member list is returned unchanged, not copies; with 0
     * or less, the result is empty.
     */
    private List<SimpleDocIndexExtractor> duplicateIndexesByMaxGroupIteration(DocIndexExtractorSimpleGroup groupExtractors) {
        List<SimpleDocIndexExtractor> groupExtractor = groupExtractors.getDocIndexExtractors();
        if (groupExtractors.getMaxIterationNumber() == 1) {
            return groupExtractor;
        }
        List<SimpleDocIndexExtractor> finalExtractors = new LinkedList<>();
        // Iteration-major order. Example: maximum 3, member "amount" named "Amount" gives ids
        // amount, amount_1, amount_2 and names "Amount 1", "Amount 2", "Amount 3".
        for (int i = 1; i <= groupExtractors.getMaxIterationNumber(); i++) {
            for (SimpleDocIndexExtractor extractor : groupExtractor) {
                DocIndexExtractorImpl newExtractor = new DocIndexExtractorImpl(extractor);
                if (i > 1) {
                    newExtractor.setId(extractor.getId() + "_" + (i - 1));
                }
                newExtractor.setDocIndexName(extractor.getDocIndexName() + " " + i);
                finalExtractors.add(newExtractor);
            }
        }
        return finalExtractors;
    }

    @JsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        List<DocIndexScriptExtractor> extractors = new ArrayList<>();
        if (getExtractors() == null) {
            return extractors;
        }
        for (DocIndexExtractor extractor : getExtractors()) {
            if (extractor instanceof DocIndexScriptExtractor) {
                extractors.add((DocIndexScriptExtractor) extractor);
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                DocIndexGroupedExtractor groupExtractor = (DocIndexGroupedExtractor) extractor;
                extractors.addAll(groupExtractor.getScriptExtractors());
            }
        }
        return extractors;
    }


    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Null both when there are no extractors and when none of them yields an override; the holder
     * and its list are created on the first override.
     */
    public OverrideTemplate generateOverride() {
        if (getExtractors() == null){
            return null;
        }
        OverrideTemplate template = null;
        for (DocIndexExtractor e : getExtractors()) {
            OverrideDocIndexExtractor overrideDocIndexExtractor = e.generateOverride();
            if (overrideDocIndexExtractor != null) {
                if (template == null) {
                    template = new OverrideTemplate();
                }
                if (template.getExtractors() == null) {
                    template.setExtractors(new ArrayList<>());
                }
                template.getExtractors().add(overrideDocIndexExtractor);
            }
        }
        return template;
    }

    /**
     * When parentID finds a group and the extractor is simple, the group builds the override;
     * otherwise the extractor builds its own.
     */
    public OverrideDocIndexExtractor generateOverride(DocIndexExtractor extractor, String parentID) {
        if (extractor == null) {
            return null;
        }
        DocIndexGroupedExtractor parent = findParent(parentID);
        if (parent != null && extractor instanceof SimpleDocIndexExtractor) {
            return parent.generateOverride((SimpleDocIndexExtractor) extractor);
        } else {
            return extractor.generateOverride();
        }
    }

    public boolean verifyWithHash(int hashTemplate) {
        return hashTemplate == calculHash();
    }

    /**
     * Fields reset here are left out of the hash, so templates that differ only in id, default
     * flag, name, display list, accounting or autoSend hash the same.
     */
    public int calculHash() {
        String tmpId = getId();
        boolean tmpIsDefault = getIsDefault();
        String tmpName = getName();
        List<IndexToDisplay> tmpIndexesToDisplay = this.indexesToDisplay;
        boolean tmpAccountingEnable = getAccountingEnable();
        boolean tmpAutoSend=getAutoSend();

        // Reset values must be set before serialising, and the saved originals are restored right
        // after.
        this.setId(null);
        this.setIsDefault(false);
        this.setName(null);
        this.setIndexesToDisplay(null);
        this.setAccountingEnable(false);
        this.setAutoSend(false);
        // Getters marked JsonIgnore are not serialised, so the derived lists do not affect the
        // hash.
        int hash = Json.toJson(this).toString().hashCode();
        this.setId(tmpId);
        this.setIsDefault(tmpIsDefault);
        this.setName(tmpName);
        this.setIndexesToDisplay(tmpIndexesToDisplay);
        this.setAccountingEnable(tmpAccountingEnable);
        this.setAutoSend(tmpAutoSend);
        return hash;
    }
}
