/*
 * Appends logs as leaves of a checksum tree and checks that tree. ChecksumNodes hold up to
 * maxChildren children and link upward by parent ID to a head node. addLog places each log under
 * the node of the previous log, or under a new node from getFreeParent once that node is full, and
 * the tree grows a new root when needed. Nodes with room are cached in notFullNode, and the newest
 * log is cached in lastLog. Writes and the full-tree check hold the static LOCK, and canInsert
 * lets purgeLogService pause appends.
 */
package com.drarotro.easycapture.core.services.logs;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.actors.messages.LogMessage;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;
import com.drarotro.easycapture.core.model.logs.ChecksumTree;
import com.drarotro.easycapture.core.model.logs.Log;

import java.util.ArrayList;

import javax.inject.Named;

import org.bson.types.ObjectId;

import play.Logger;

public class LogService {

	/**
	 * This lock is static, so it serialises these operations across every instance, not just one.
	 */
	private static final Object LOCK = new Object();

	private final LogDAO logDAO;
	private final ChecksumNodeDAO checksumNodeDAO;
	private final ActorRef logActor;

	private int maxChildren;
	/**
	 * Lookups check this cache before the DAO, and addChecksumNodeNotFull keeps it in step after
	 * each save.
	 */
	private ArrayList<ChecksumNode> notFullNode;

	private Log lastLog;
	private boolean canInsert = true;

	@Inject
	public LogService(@Named("LogActor") ActorRef pLogActor, LogDAO pLogDAO, ChecksumNodeDAO pChecksumNodeDAO,
			Configuration pConfiguration) {

		this.logActor = pLogActor;
		this.logDAO = pLogDAO;
		this.checksumNodeDAO = pChecksumNodeDAO;

		this.maxChildren = pConfiguration.getInt(Configuration.NB_MAX_CHILDREN_NODE_TREE);
		this.notFullNode = new ArrayList<>();
	}

	/**
	 * Returns the cached node with this ID, or else loads it and caches it if found. A node loaded
	 * from the DAO is cached without a fullness check. Returns null when nothing matches.
	 */
	private ChecksumNode getChecksumNodeNotFull(String id) {

		for (ChecksumNode chkNode : notFullNode) {
			if (chkNode.getId().equals(id)) {
				return chkNode;
			}
		}
		ChecksumNode newChkInList = checksumNodeDAO.getByID(id);
		if (newChkInList != null)
			notFullNode.add(newChkInList);
		return newChkInList;
	}

	/**
	 * Saves first, then drops a full node from the cache or adds a node with room to it once.
	 */
	private void addChecksumNodeNotFull(ChecksumNode chkNode) {
		checksumNodeDAO.save(chkNode);
		if (chkNode.isFull(this.maxChildren))
			notFullNode.remove(chkNode);
		else if (!notFullNode.contains(chkNode))
			notFullNode.add(chkNode);

	}

	public void purgeLogService() {
		synchronized (LOCK) {
			purgeLogServiceNotSync();
		}
	}

	private void purgeLogServiceNotSync() {
		// Blocks addLog from now on; cleanLogs or resumeLogService sets this back to true.
		this.canInsert = false;

		// Writes every cached node to storage while appends are stopped.
		for (ChecksumNode node : notFullNode) {
			checksumNodeDAO.save(node);
		}
	}

	public void resumeLogService() {
		synchronized (LOCK) {
			this.canInsert = true;
		}
	}

	private Log getLastLog() {
		if (this.lastLog == null) {
			this.lastLog = logDAO.getLastLog();
		}
		return this.lastLog;
	}

	private void setLastLog(Log log) {
		this.lastLog = log;
	}

	public void sendAddLog(Log log) {
		// The ask has a 1000 ms timeout and its future is ignored, so the caller never learns
		// whether the actor stored the log.
		Patterns.ask(logActor, new LogMessage.AddLog(log), 1000L);
	}

	/**
	 * Returns false when inserts are paused or when any step throws. The error is logged, not
	 * rethrown.
	 */
	public boolean addLog(Log log) {
		synchronized (LOCK) {
			if (canInsert) {

				try {
					// Used as is only for the very first log. Otherwise it is replaced by the
					// previous log's parent or a new node from getFreeParent.
					ChecksumNode checksumNode = new ChecksumNode(null);
					Log lastLog = getLastLog();
					if (lastLog == null)
						log.setIdentifier(1L);
					else {
						// Identifiers run on from the last log: after 41 comes 42.
						log.setIdentifier(lastLog.getIdentifier() + 1);
						ChecksumNode chkNode = getChecksumNodeNotFull(lastLog.getParent());

						checksumNode = getFreeParent(chkNode);
					}
					// The ID is set before addChild, so the parent registers the child under its
					// final ID.
					log.setId(new ObjectId().toString());
					checksumNode.addChild(log);

					// The node is saved before the log, and lastLog moves only after the log is
					// saved.
					addChecksumNodeNotFull(checksumNode);

					log.setParent(checksumNode.getId());

					logDAO.save(log);

					setLastLog(log);
					return true;
				} catch (Exception e) {
					Logger.error("Something went wrong on adding log", e);
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the node itself when it has room. Otherwise a new sibling is placed by recursing on
	 * the full node's parent. If the full node has no parent, that call gets null back and returns
	 * a fresh node, which adopts the old root and the sibling. With maxChildren 2, a full root R
	 * gets a new root P holding R and a new node N, and the next log goes into N.
	 */
	private ChecksumNode getFreeParent(ChecksumNode node) {
		ChecksumNode checksumNode = new ChecksumNode(null);
		checksumNode.setId(new ObjectId().toString());
		if (node == null) {
			return checksumNode;
		}

		if (node.isFull(this.maxChildren)) {
			ChecksumNode chkParent = getChecksumNodeNotFull(node.getParent());
			ChecksumNode chkNode = getFreeParent(chkParent);
			if (node.getParent() == null || node.getParent().isEmpty()) {
				chkNode.addChild(node);
				node.setParent(chkNode.getId());
				addChecksumNodeNotFull(node);
			}
			chkNode.addChild(checksumNode);
			addChecksumNodeNotFull(chkNode);
			checksumNode.setParent(chkNode.getId());
			return checksumNode;
		} else
			return node;
	}

	/**
	 * A tree with no head node counts as intact.
	 */
	public boolean checkTreeLogIntegrity() {

		synchronized (LOCK) {
			ChecksumNode headNode = checksumNodeDAO.getHeadNode();

			return headNode == null || this.checkNodeIntegrity(headNode);
		}
	}

	/**
	 * Each child ID is looked up first as a node and checked recursively. Failing that, it is
	 * looked up as a log, which must exist, be valid and match the checksum the parent holds.
	 * Siblings are checked in a parallel stream.
	 */
	private boolean checkNodeIntegrity(ChecksumNode node) {
		if (!node.checkIsValid()) {
			return false;
		} else if (node.haveChild()) {
			return node.getChildren().parallelStream().allMatch(child -> {
				ChecksumNode childNode = checksumNodeDAO.getByID(child.getId());
				if (childNode == null) {
					Log logNode = logDAO.getByID(child.getId());
					if (logNode == null || !logNode.checkIsValid()
							|| !node.validChildChecksum(logNode.getId(), logNode.getChecksum()))
						return false;
				} else if (!this.checkNodeIntegrity(childNode))
					return false;
				return true;
			});
		} else {
			return true;
		}
	}

	/**
	 * Walks up from the log, checking at each step that the parent is valid and holds the child's
	 * checksum, and succeeds only if the walk ends at the head node. A log whose parent cannot be
	 * loaded ends the walk on itself, which is not a ChecksumNode, so the result is false.
	 */
	public boolean checkLogNodeIntegrity(String logID) {
		Log logNode = logDAO.getByID(logID);
		if (logNode == null)
			return false;
		if (!logNode.checkIsValid())
			return false;
		ChecksumTree childNode = logNode;
		ChecksumNode parentNode = checksumNodeDAO.getByID(childNode.getParent());

		while (parentNode != null) {
			if (!this.checkRelationshipIntegrity(parentNode, childNode))
				return false;
			else {
				childNode = parentNode;
				// A null or empty parent ID marks the top of the chain.
				if (childNode.getParent() != null && !childNode.getParent().isEmpty())
					parentNode = checksumNodeDAO.getByID(childNode.getParent());
				else
					parentNode = null;
			}
		}
		return childNode instanceof ChecksumNode && this.isHeadNode((ChecksumNode) childNode);
	}

	private boolean checkRelationshipIntegrity(ChecksumNode pParentNode, ChecksumTree pChildNode) {
		return pParentNode != null && pChildNode != null && pParentNode.checkIsValid()
				&& pParentNode.validChildChecksum(pChildNode.getId(), pChildNode.getChecksum());
	}

	private boolean isHeadNode(ChecksumNode pChecksumNode) {
		if (pChecksumNode == null || pChecksumNode.getId() == null)
			return false;
		ChecksumNode headNode = checksumNodeDAO.getHeadNode();
		return headNode != null && pChecksumNode.getId().equals(headNode.getId());
	}

	public Iterable<Log> getLogs(String targetID, String topic, String action, String user, String startDate,
			String endDate, int limit, int page) {
		return logDAO.getLog(targetID, topic, action, user, startDate, endDate, limit, page);
	}

	public long getNbLogs(String targetID, String topic, String action, String user, String startDate,
			String endDate) {
		return logDAO.getNbLog(targetID, topic, action, user, startDate, endDate);
	}

	/**
	 * Flushes the cached nodes, which also pauses inserts, resets both caches, deletes all logs
	 * and nodes, then reopens inserts. Returns the count from removeLogs.
	 */
	public int cleanLogs() {
		synchronized (LOCK) {
			purgeLogServiceNotSync();
			notFullNode = new ArrayList<>();
			lastLog = null;
			int result = logDAO.removeLogs();
			checksumNodeDAO.removeAll();
			canInsert = true;
			return result;
		}
	}
}
