/*
 * Locates the application's configuration files and builds the merged Configuration the rest of
 * the code reads. A single lazily created instance holds the Typesafe Config and Play Environment
 * given by setEnvironnement, which must run before any path method, since each one branches on
 * environment.isProd(). In production, paths are built from the capture.home setting plus /conf/;
 * otherwise the file is resolved through environment.resource. getConfiguration ties this together
 * by resolving tools.conf and OutputFolder.conf and then layering output settings, environment
 * variables and system properties on top.
 */
package com.drarotro.common.utils;

import com.typesafe.config.Config;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;

import play.Environment;
import play.Logger;

public class ConfigurationFactory
{

    /**
     * Paths to files in classpath.
     */

    private static final String toolsFilePath = "tools.conf";
    private static final String outputFolderFilePath = "OutputFolder.conf";

    /**
     * In production this file is looked up under the APPDATA environment variable, not under
     * capture.home.
     */
    private static final String secureFile = "sy.cptr";

    private static final String DEFAULT_PREVIEW_PICTURE = "preview_default.png";

    /**
     * Configuration instance.
     */
    private Config configuration;

    /**
     * Application environment.
     */
    private Environment environment;

    private static ConfigurationFactory instance;

    /**
     * Stores both references for every later lookup; calling it again replaces them for all users
     * of the shared instance.
     */
    public void setEnvironnement(Config configuration, Environment environment)
    {
        this.configuration = configuration;
        this.environment = environment;
    }

    private ConfigurationFactory()
    {
    }

    public static ConfigurationFactory getInstance()
    {
        // The instance is created on first call with both fields null, so setEnvironnement must
        // follow before any path method is used.
        if (instance == null)
        {
            instance = new ConfigurationFactory();

        }
        return instance;
    }

    /**
     * Get configuration instance.
     *
     * @return configuration instance
     */
    public Configuration getConfiguration()
    {
        // Returns null rather than throwing when a file cannot be resolved or loaded; the failure
        // is only logged, so callers must check for null.
        Configuration conf = null;
        try
        {
            URL confPath = this.getConfFileInClasspath();
            conf = this.getConfWithEnv(confPath, this.getOutputConfFileInClasspath());
        }
        catch (ConfigurationException e)
        {
            Logger.error("Cannot load application configuration", e);
        }
        return conf;
    }


    public String getPreviewDefaultImgPath() throws ConfigurationException
    {
        try
        {
            if (environment.isProd())
                return configuration.getString("capture.home") + "/conf/" + DEFAULT_PREVIEW_PICTURE;
            // The URL path from resource() percent-encodes spaces; only %20 is decoded here to
            // turn it into a usable file path.
            return environment.resource(DEFAULT_PREVIEW_PICTURE).getPath().replace("%20", " ");
        }
        catch (Exception e)
        {
            throw new ConfigurationException("Can't find default preview image", e);
        }
    }

    public URL getConfFileInClasspath() throws ConfigurationException
    {
        try
        {
            URL confPath;
            if (environment.isProd())
                confPath = new URL("file:///" + configuration.getString("capture.home") + "/conf/" + toolsFilePath);
            else
                confPath = environment.resource(toolsFilePath);
            return confPath;
        }
        catch (Exception e)
        {
            throw new ConfigurationException("Can't find configuration file", e);
        }
    }


    public String getSecureFileClasspath() throws ConfigurationException
    {
        try
        {
            if (environment.isProd())
                return System.getenv("APPDATA") + "/Capture/Configuration/" + secureFile;
            else
                return environment.resource(secureFile).getPath().replace("%20", " ");
        }
        catch (Exception e)
        {
            String path = environment.resource("").getPath();
            throw new ConfigurationException("Can't find " + secureFile + " in " + path + " (MODE " + environment.mode() + ")", e);
        }

    }

    public URL getBaseConfigPath() throws ConfigurationException
    {
        try
        {
            URL confPath;
            // Returns the directory itself: it ends with /conf/ in production and is the classpath
            // root otherwise.
            if (environment.isProd())
                confPath = new URL("file:///" + configuration.getString("capture.home") + "/conf/");
            else
                confPath = environment.resource("");
            return confPath;
        }
        catch (Exception e)
        {
            String path = environment.resource("").getPath();
            throw new ConfigurationException("Can't find " + toolsFilePath + " in " + path + " (MODE " + environment.mode() + ")", e);
        }
    }


    public URL getOutputConfFileInClasspath() throws ConfigurationException
    {
        try
        {
            URL confPath;
            // Mirrors getConfFileInClasspath, with OutputFolder.conf as the file name.
            if (environment.isProd())
                confPath = new URL("file:///" + configuration.getString("capture.home") + "/conf/" + outputFolderFilePath);
            else
                confPath = environment.resource(outputFolderFilePath);
            return confPath;
        }
        catch (Exception e)
        {
            throw new ConfigurationException("Can't find outputFolderFilePath", e);
        }
    }


    public Configuration getConfWithEnv(URL confFilePath) throws ConfigurationException
    {

        // Starts from the properties file, then copies every environment variable and then every
        // system property onto it, so for a name present in several sources the last setProperty
        // applied is the system property's.
        Map<String, String> envProp = System.getenv();
        Properties sysProp = System.getProperties();

        PropertiesConfiguration toolsConf = new PropertiesConfiguration(confFilePath);
        MapConfiguration envConf = new MapConfiguration(envProp);
        MapConfiguration sysConf = new MapConfiguration(sysProp);

        for (Map.Entry<String, Object> entry : envConf.getMap().entrySet())
        {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : sysConf.getMap().entrySet())
        {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        return toolsConf;
    }

    private Configuration getConfWithEnv(URL confFilePath, URL confFilePath2) throws ConfigurationException
    {

        Map<String, String> envProp = System.getenv();
        Properties sysProp = System.getProperties();

        // Same layering as the one-argument overload with OutputFolder.conf copied in between:
        // file values, then output-file values, then environment variables, then system
        // properties.
        PropertiesConfiguration toolsConf = new PropertiesConfiguration(confFilePath);
        PropertiesConfiguration outputConf = new PropertiesConfiguration(confFilePath2);
        Iterator iter = outputConf.getKeys();
        while (iter.hasNext()) {
            String obj = iter.next().toString();
            // Logs every key and value of the output file at info level as it is copied.
            Logger.info(obj+":"+outputConf.getString(obj));
            toolsConf.setProperty(obj, outputConf.getString(obj));
        }


        MapConfiguration envConf = new MapConfiguration(envProp);
        MapConfiguration sysConf = new MapConfiguration(sysProp);


        for (Map.Entry<String, Object> entry : envConf.getMap().entrySet())
        {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : sysConf.getMap().entrySet())
        {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        return toolsConf;
    }
}
