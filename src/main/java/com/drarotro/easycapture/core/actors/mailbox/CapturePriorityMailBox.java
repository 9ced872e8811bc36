/*
 * Unbounded mailbox that delivers lower numbers first and, being stable, keeps arrival order among
 * messages of equal priority. Messages other than ParamsDocumentMessage and DMSMessage get 1 and
 * so go ahead of both. Document and DMS messages get 2 when flagged prior and 3 otherwise. Akka
 * calls the (Settings, Config) constructor when a dispatcher configuration names this mailbox.
 */
package com.drarotro.easycapture.core.actors.mailbox;

import akka.actor.ActorSystem;
import akka.dispatch.PriorityGenerator;
import akka.dispatch.UnboundedStablePriorityMailbox;

import com.drarotro.easycapture.core.actors.messages.DMSMessage;
import com.drarotro.easycapture.core.actors.messages.ParamsDocumentMessage;
import com.typesafe.config.Config;

import play.Logger;

public class CapturePriorityMailBox extends UnboundedStablePriorityMailbox {
	public CapturePriorityMailBox(ActorSystem.Settings settings, Config config) {
		// Create a new PriorityGenerator, lower prio means more important
		super(new PriorityGenerator() {
			@Override
			public int gen(Object message) {
				// A prior document message (2) goes ahead of an ordinary one (3) but never ahead
				// of messages of other types (1).
				if (message instanceof ParamsDocumentMessage) {
					ParamsDocumentMessage msg = (ParamsDocumentMessage)message;
					if (msg.isPriorMessage()) {
						Logger.debug("--------------- Prior message detected ----------------------");
						return 2;
					} else {
						return 3;
					}
				} else if (message instanceof DMSMessage) {
					DMSMessage msg = (DMSMessage)message;
					if (msg.isPriorMessage()) {
						Logger.debug("--------------- Prior DMS message detected ----------------------");
						return 2;
					} else {
						return 3;
					}
				} else {
					return 1;
				}
			}
		});
	}
}
