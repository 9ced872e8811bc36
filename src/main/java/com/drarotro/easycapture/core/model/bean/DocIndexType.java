/*
 * Enumerates eight index kinds, among them dates, numbers, text and keywords.
 */
package com.drarotro.easycapture.core.model.bean;

public enum DocIndexType {
	DATE, VARCHAR, DECIMAL, NUMERIC, TEXT, ARTICLE_LINE, GROUP, KEYWORD ;

}
