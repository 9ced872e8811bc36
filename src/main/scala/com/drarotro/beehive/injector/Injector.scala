package com.drarotro.beehive.injector

import java.net.InetAddress
import java.util.Objects

import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.typesafe.config.Config
import com.drarotro.beehive.service.TextSimilarityService
import com.drarotro.common.SharedVariables
import com.drarotro.common.db.{AppMongoDatabase, MongoConnectionFactory}
import com.drarotro.common.utils.{Configuration, ConfigurationFactory, DataUtil, MongoUtil, ProgressionIndicator}
import play.Environment
import play.api.libs.concurrent.AkkaGuiceSupport

/**
 * The program's module, enabled in application.conf: it runs the start-up steps (configuration,
 * database, shared settings) and binds what the code injects.
 */
class Injector(environment: Environment, config: Config) extends AbstractModule with AkkaGuiceSupport {

  @Override
  override protected def configure(): Unit = {
    // Built once at injector creation, so constructor failures abort startup.
    bind(classOf[TextSimilarityService]).asEagerSingleton()

    ConfigurationFactory.getInstance().setEnvironnement(config, environment)
    val conf = Objects.requireNonNull(ConfigurationFactory.getInstance().getConfiguration(),
      "tools.conf and OutputFolder.conf must be readable")
    MongoUtil.setConfiguration(conf)
    MongoUtil.setEnvironment(environment)
    MongoUtil.setPlayConfiguration(config)
    bind(classOf[Configuration]).toInstance(conf)
    bind(classOf[MongoConnectionFactory]).annotatedWith(Names.named("mongo.cnx")).toInstance(MongoUtil.createMongoFactory(conf))
    bind(classOf[String]).annotatedWith(Names.named("conf.database.name")).toInstance(MongoUtil.getDatabaseName(environment))
    bind(classOf[AppMongoDatabase]).annotatedWith(Names.named("mongo.db")).toInstance(MongoUtil.getAppMongoDatabase())
    bind(classOf[ProgressionIndicator]).annotatedWith(Names.named("TemplateProgressionIndicator")).toInstance(new ProgressionIndicator())

    val shared = SharedVariables.getInstance()
    shared.initNbDecimal(conf)
    shared.setUidcomputer(DataUtil.generateSHA1String(InetAddress.getLocalHost.getHostName))
    shared.setJvm64("64" == System.getProperty("sun.arch.data.model"))
  }
}
