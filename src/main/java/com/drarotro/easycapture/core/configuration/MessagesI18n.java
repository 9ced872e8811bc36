package com.drarotro.easycapture.core.configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import play.i18n.Lang;
import play.i18n.MessagesApi;

/**
 * Messages of the application (conf/messages), in the default language of the application:
 * French. The keys are listed in MessagesI18nID.
 */
@Singleton
public class MessagesI18n {

    private static final Lang DEFAULT_LANG = new Lang(Locale.FRENCH);

    private final MessagesApi messagesApi;

    @Inject
    public MessagesI18n(MessagesApi messagesApi) {
        this.messagesApi = messagesApi;
    }

    /**
     * @param key message key
     * @return the message, or the key itself when no message has this key
     */
    public String getMessage(String key) {
        return messagesApi.get(DEFAULT_LANG, key);
    }
}
