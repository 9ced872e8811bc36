package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.easycapture.core.model.part.AThirdPart;

/**
 * Keyword utile pour allèger la tâche de l'utilisateur. Chaque keyword est : 
 * <ul>
 *     <li>Un mot clef</li>
 *     <li>L'ID du tiers/employé associé</li>
 *     <li>Le type de tiers ou employé associé (fournisseur, client, etc.)</li>
 * </ul>
 */
public class Keyword implements ILinkedValue {

	/**
	 * Mot clef: texte associé à une autre entité : employé ou client.
	 * Représente l'objet auquel il est rattaché, à qui appartient ce text.
	 */
	private String keyword;
	/** Type de partie associé au text. */
	private AThirdPart.THIRD_PART_TYPE thirdPartType;
	/** Identifiant du tiers/employé associé au Keyword. */
	private String thirdPartID;

	/**
	 * Arguments come in keyword, ID, type order, which differs from the field order. Positional
	 * callers must follow this order.
	 */
	@JsonCreator
	public Keyword(@JsonProperty("keyword") String keyword, 
			@JsonProperty("thirdPartID") String thirdPartID, 
			@JsonProperty("thirdPartType") AThirdPart.THIRD_PART_TYPE thirdPartType) {
		this.keyword = keyword;
		this.thirdPartID = thirdPartID;
		this.thirdPartType = thirdPartType;
	}

	public String getKeyword() {
		return this.keyword;
	}

	/**
	 * The linked object is the third part ID, not the keyword text.
	 */
	public Object getObj() {
		return this.thirdPartID;
	}

	public void setKeyword(String pKeyword) {
		this.keyword = pKeyword;
	}

	public String getThirdPartID() {
		return this.thirdPartID;
	}

	public void setThirdPartID(String pThirdPartID) {
		this.thirdPartID = pThirdPartID;
	}

	public AThirdPart.THIRD_PART_TYPE getThirdPartType() {
		return this.thirdPartType;
	}

	public void setThirdPartType(AThirdPart.THIRD_PART_TYPE pThirdPartType) {
		this.thirdPartType = pThirdPartType;
	}
}
