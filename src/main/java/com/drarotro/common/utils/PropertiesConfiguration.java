package com.drarotro.common.utils;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Properties file configuration of commons-configuration, seen as the application Configuration.
 */
public class PropertiesConfiguration extends org.apache.commons.configuration.PropertiesConfiguration implements Configuration {

    public PropertiesConfiguration(URL url) throws ConfigurationException {
        super(url);
    }
}
