package com.drarotro.easycapture.core.model.logs;

/**
 * An element of the log checksum tree: a log (leaf) or a checksum node. Each element knows the id
 * of its parent node; the head node has none.
 */
public abstract class ChecksumTree {

	protected String parent;

	public abstract String getId();

	/**
	 * The checksum the parent node keeps for this element. It must not change once the element is
	 * in the tree, and it does not cover the parent.
	 */
	public abstract String getChecksum();

	/**
	 * True when the element's stored data matches its stored checksum.
	 */
	public abstract boolean checkIsValid();

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
