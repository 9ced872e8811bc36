package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * One page of a recognised document, stored on its own in the detection collection and found by
 * beanID and numPage.
 */
public class RPage extends RContainerList<RCArea> {

	private static final String TEXT_DELIMITER = " ";

	/**
	 * Jongo stores this string as a MongoDB ObjectId in the _id field.
	 */
	@MongoObjectId
	@MongoId
	private String id;

	private String beanID;

	/**
	 * Page number in the document, from 1.
	 */
	public int numPage;

	/**
	 * Image the page was read from, as the OCR output names it.
	 */
	private String imagePath;

	/**
	 * Index of the page in the OCR output file it was read from, from 0.
	 */
	private int index;

	@JsonCreator
	public RPage(@JsonProperty("numPage") int numPage, @JsonProperty("rectangle") Rectangle rectangle,
			@JsonProperty("element") List<RCArea> elements, @JsonProperty("imagePath") String imagePath,
			@JsonProperty("index") int index) {
		super(rectangle, elements);
		this.numPage = numPage;
		this.imagePath = imagePath;
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public String getBeanID() {
		return beanID;
	}

	public void setBeanID(String beanID) {
		this.beanID = beanID;
	}

	public int getNumPage() {
		return numPage;
	}

	/**
	 * @return The lines of every area and paragraph, in reading order.
	 */
	@JsonIgnore
	public List<RLine> getLines() {
		return this.getElement().stream().flatMap(area -> area.getElement().stream())
				.flatMap(par -> par.getElement().stream()).collect(Collectors.toList());
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isPage() {
		return true;
	}

	@Override
	public boolean isCArea() {
		return false;
	}

	@Override
	public boolean isParagraph() {
		return false;
	}

	@Override
	public boolean isLine() {
		return false;
	}

	@Override
	public boolean isWord() {
		return false;
	}

	@Override
	public String text() {
		return this.getElement().stream().map(RCArea::text).collect(Collectors.joining(TEXT_DELIMITER));
	}
}
