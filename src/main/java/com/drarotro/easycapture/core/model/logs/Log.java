package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;

import java.util.Date;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Audit log entry: who did what on which object, and when. Its checksum covers every field except
 * the parent, and is computed again each time the identifier or the id is set.
 */
public class Log extends ChecksumTree {

	public enum ACTION {
		ADD, UPDATE, DELETE, EXPORT
	}

	public enum TOPIC {
		DMS, THIRDPART, BUYERS, TEMPLATES, ACCOUNT_BUNDLE, ACCOUNT_ENTRY, ACCOUNTS, THIRDPART_TEMPLATES
	}

	@MongoObjectId
	@MongoId
	private String id;

	/**
	 * Order number of the log, given by LogService: 1 for the first log.
	 */
	private long identifier;

	private final String message;
	private final ACTION action;
	private final TOPIC topic;
	private final String targetID;
	private final String user;
	private final Date date;

	private String checksum;

	/**
	 * The date is the creation time of the log; a stored log gets its own date back from the
	 * database after this constructor ran.
	 */
	@JsonCreator
	public Log(@JsonProperty("message") String message, @JsonProperty("action") ACTION action,
			@JsonProperty("topic") TOPIC topic, @JsonProperty("targetID") String targetID,
			@JsonProperty("user") String user) {
		this.message = message;
		this.action = action;
		this.topic = topic;
		this.targetID = targetID;
		this.user = user;
		this.date = new Date();
		this.checksum = computeChecksum();
	}

	private String computeChecksum() {
		return DataUtil.generateSHA1String(identifier + "|" + id + "|" + message + "|" + action + "|" + topic + "|"
				+ targetID + "|" + user + "|" + (date == null ? null : date.getTime()));
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		this.checksum = computeChecksum();
	}

	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
		this.checksum = computeChecksum();
	}

	public String getMessage() {
		return message;
	}

	public ACTION getAction() {
		return action;
	}

	public TOPIC getTopic() {
		return topic;
	}

	public String getTargetID() {
		return targetID;
	}

	public String getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String getChecksum() {
		return checksum;
	}

	@Override
	public boolean checkIsValid() {
		return checksum != null && checksum.equals(computeChecksum());
	}
}
