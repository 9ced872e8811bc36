package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.DBMessage;
import com.drarotro.easycapture.core.services.db.DbService;

/**
 * Runs the database export of a DBMessage.ExportDB. No answer is sent: the progress is read
 * through DbService.getDbExportResult. Any other message is dropped.
 */
public class DBActor extends UntypedAbstractActor {

	private final DbService dbService;

	/**
	 * Guice supplies the DbService, which must be the same instance as the one that launched the
	 * export.
	 */
	@Inject
	public DBActor(DbService pDbService) {
		this.dbService = pDbService;
	}

	@Override
	public void onReceive(Object msg) throws Exception {
		if (msg instanceof DBMessage.ExportDB) {
			DBMessage.ExportDB params = (DBMessage.ExportDB)msg;
			dbService.exportDb(params.dbExportResult);
		}
	}
}
