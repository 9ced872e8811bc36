package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.LogMessage;
import com.drarotro.easycapture.core.services.logs.LogService;

/**
 * Adds each log of a LogMessage.AddLog to the log tree, one at a time. No answer is sent: the
 * sender does not wait for it. Any other message is dropped.
 */
public class LogActor extends UntypedAbstractActor {

	private final LogService logService;

	/**
	 * Guice supplies the LogService, which must be the same instance as the senders'.
	 */
	@Inject
	public LogActor(LogService pLogService) {
		this.logService = pLogService;
	}

	@Override
	public void onReceive(Object msg) throws Exception {
		if (msg instanceof LogMessage.AddLog) {
			LogMessage.AddLog params = (LogMessage.AddLog)msg;
			logService.addLog(params.log);
		}
	}
}
