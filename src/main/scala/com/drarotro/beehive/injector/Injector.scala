/*
 * Play builds this Guice module at start-up, and configure() both runs start-up work and declares
 * bindings. It first hands the Play config and environment to ConfigurationFactory and MongoUtil,
 * then binds the configuration, the Mongo connection factory, the database name and the database
 * handle. It fills SharedVariables and may write a starter secure file. It binds DAO interfaces to
 * Mongo classes, services, and three named actors. The eager singletons DefaultUsers and
 * StoredDMSConfig do their seeding in their constructors while the injector is being built, so
 * they need the bindings above them.
 */
package com.drarotro.beehive.injector

import java.io.File
import java.net.InetAddress
import java.util.Objects

import com.google.inject.{AbstractModule, Inject, Singleton}
import com.google.inject.name.Names
import com.typesafe.config.Config
import com.drarotro.beehive.service.TextSimilarityService
import com.drarotro.common.SharedVariables
import com.drarotro.common.db.{AppMongoDatabase, MongoConnectionFactory}
import com.drarotro.common.utils.{Configuration, ConfigurationFactory, DataUtil, MongoUtil, ProgressionIndicator}
import com.drarotro.easycapture.core.actors.{DBActor, LogActor, TemplateActor}
import com.drarotro.easycapture.core.configuration.MessagesI18n
import com.drarotro.easycapture.core.dao.accounting._
import com.drarotro.easycapture.core.dao.accounting.mongoImpl._
import com.drarotro.easycapture.core.dao.bean._
import com.drarotro.easycapture.core.dao.bean.mongoImpl._
import com.drarotro.easycapture.core.dao.corporate.{BuyerDAO, ThirdPartDAO}
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO
import com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl.KeywordDAOMongo
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.{BuyerDAOMongo, ThirdPartDAOMongo}
import com.drarotro.easycapture.core.dao.general.AppInformationDAO
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOUtil
import com.drarotro.easycapture.core.dao.general.mongoImpl.AppInformationDAOmongoImpl
import com.drarotro.easycapture.core.dao.logs.{ChecksumNodeDAO, LogDAO}
import com.drarotro.easycapture.core.dao.logs.mongoImpl.{ChecksumNodeDAOMongo, LogDAOMongo}
import com.drarotro.easycapture.core.dao.template.{AssociatedTemplateDAO, GenericThirdPartTemplateDAO}
import com.drarotro.easycapture.core.dao.template.mongoImpl.{AssociatedTemplateDAOMongoImpl, GenericThirdPartTemplateDAOMongoImpl}
import com.drarotro.easycapture.core.dao.user.UserDAO
import com.drarotro.easycapture.core.dao.user.mongoImpl.UserDAOmongoImpl
import com.drarotro.easycapture.core.model.users.DefaultUserModel
import com.drarotro.easycapture.core.services.db.DbService
import com.drarotro.easycapture.core.services.dms.{DMSService, IDMSService}
import com.drarotro.easycapture.core.services.logs.LogService
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService
import com.drarotro.easycapture.core.template.{TemplateDao, TemplateDaoMongo, TemplateLoader}
import play.Environment
import play.api.libs.concurrent.AkkaGuiceSupport

import scala.collection.JavaConverters._

/**
 * The program's module, enabled in application.conf: it runs the start-up steps (configuration,
 * database, shared settings) and binds what the code injects.
 */
class Injector(environment: Environment, config: Config) extends AbstractModule with AkkaGuiceSupport {

  /**
   * Guice calls this once while creating the injector; any exception thrown here, including from
   * the start-up steps, stops injector creation.
   */
  @Override
  override protected def configure(): Unit = {
    // Built once at injector creation, so constructor failures abort startup.
    bind(classOf[TextSimilarityService]).asEagerSingleton()

    // Must come before getConfiguration and getSecureFileClasspath, which read the same singleton
    // factory.
    ConfigurationFactory.getInstance().setEnvironnement(config, environment)
    // requireNonNull throws a NullPointerException carrying this message, so a missing
    // configuration fails here instead of at first use.
    val conf = Objects.requireNonNull(ConfigurationFactory.getInstance().getConfiguration(),
      "tools.conf and OutputFolder.conf must be readable")
    // The three setters run before createMongoFactory, getDatabaseName and getAppMongoDatabase are
    // called below.
    MongoUtil.setConfiguration(conf)
    MongoUtil.setEnvironment(environment)
    MongoUtil.setPlayConfiguration(config)
    bind(classOf[Configuration]).toInstance(conf)
    // Named bindings are injected with the matching @Named key, and toInstance hands the same
    // object to every consumer.
    bind(classOf[MongoConnectionFactory]).annotatedWith(Names.named("mongo.cnx")).toInstance(MongoUtil.createMongoFactory(conf))
    bind(classOf[String]).annotatedWith(Names.named("conf.database.name")).toInstance(MongoUtil.getDatabaseName(environment))
    // Fetched once and reused both for the licence check below and for the "mongo.db" binding.
    val database = MongoUtil.getAppMongoDatabase()
    bind(classOf[AppMongoDatabase]).annotatedWith(Names.named("mongo.db")).toInstance(database)
    // One ProgressionIndicator is shared by every class injecting "TemplateProgressionIndicator".
    bind(classOf[ProgressionIndicator]).annotatedWith(Names.named("TemplateProgressionIndicator")).toInstance(new ProgressionIndicator())

    val shared = SharedVariables.getInstance()
    shared.initNbDecimal(conf)
    // The uid is a SHA-1 string of the local host name; getLocalHost throws UnknownHostException
    // if the name cannot be resolved, aborting start-up.
    shared.setUidcomputer(DataUtil.generateSHA1String(InetAddress.getLocalHost.getHostName))
    // The JVM reports "64" in this property on 64-bit runtimes; Scala's == is null-safe, so an
    // absent property gives false.
    shared.setJvm64("64" == System.getProperty("sun.arch.data.model"))
    // A new installation (no licence stored yet) gets the starter secure file.
    val secureFile = new File(ConfigurationFactory.getInstance().getSecureFileClasspath())
    // File.length returns 0 for a missing file, and && short-circuits, so readSecureFile runs only
    // for a non-empty file. With an empty collection, a 512-byte readable file skips creation,
    // while a missing file creates one.
    if (database.get("LicencesInfo").count() == 0 && (secureFile.length() == 0 || LicencesInfoDAOUtil.readSecureFile() == null)) {
      LicencesInfoDAOUtil.createStarterSecureFile()
    }

    // Bindings without .in(Singleton) give a new instance per injection point.
    bind(classOf[AppInformationDAO]).to(classOf[AppInformationDAOmongoImpl])
    bind(classOf[UserDAO]).to(classOf[UserDAOmongoImpl])
    bind(classOf[DMSConfigDAO]).to(classOf[DMSConfigMongoImpl])
    bind(classOf[DocumentBeanDao]).to(classOf[DocumentBeanDaoMongo]).in(classOf[Singleton])
    bind(classOf[DocumentDetectionDao]).to(classOf[DocumentDetectionDaoMongo]).in(classOf[Singleton])
    bind(classOf[DocumentFileDao]).to(classOf[DocumentFileDaoMongo]).in(classOf[Singleton])
    bind(classOf[DocumentImageDao]).to(classOf[DocumentImageDaoMongo]).in(classOf[Singleton])
    bind(classOf[BuyerDAO]).to(classOf[BuyerDAOMongo])
    bind(classOf[ThirdPartDAO]).to(classOf[ThirdPartDAOMongo]).in(classOf[Singleton])
    bind(classOf[KeywordDAO]).to(classOf[KeywordDAOMongo]).in(classOf[Singleton])
    bind(classOf[TemplateDao]).to(classOf[TemplateDaoMongo]).in(classOf[Singleton])
    bind(classOf[AssociatedTemplateDAO]).to(classOf[AssociatedTemplateDAOMongoImpl])
    bind(classOf[GenericThirdPartTemplateDAO]).to(classOf[GenericThirdPartTemplateDAOMongoImpl])
    bind(classOf[AccountDAO]).to(classOf[AccountDAOMongo])
    bind(classOf[AccountEntryDAO]).to(classOf[AccountEntryDAOMongo])
    bind(classOf[AccountEntryBundleDAO]).to(classOf[AccountEntryBundleDAOMongo])
    bind(classOf[AccountingTemplateExportDAO]).to(classOf[AccountingTemplateExportDAOMongo])
    bind(classOf[AccountTemplateImportDAO]).to(classOf[AccountTemplateImportDAOMongo])
    bind(classOf[AnalyticalBreakdownDAO]).to(classOf[AnalyticalBreakdownDAOMongo])
    bind(classOf[GeneralAccountingConfigurationDAO]).to(classOf[GeneralAccountingConfigurationDAOMongo])
    bind(classOf[LogDAO]).to(classOf[LogDAOMongo])
    bind(classOf[ChecksumNodeDAO]).to(classOf[ChecksumNodeDAOMongo])
    // Together with the next line, IDMSService and DMSService resolve to one shared DMSService
    // instance.
    bind(classOf[IDMSService]).to(classOf[DMSService])
    bind(classOf[DMSService]).in(classOf[Singleton])
    bind(classOf[MessagesI18n]).in(classOf[Singleton])
    bind(classOf[LogService]).in(classOf[Singleton])
    bind(classOf[DbService]).in(classOf[Singleton])
    // Its constructor seeds the generic templates of an empty database.
    bind(classOf[TemplateLoader]).asEagerSingleton()
    // Its constructor seeds the generic identification templates of third parties.
    bind(classOf[ThirdPartTemplateService]).asEagerSingleton()
    // Built while the injector is created, so the user seeding happens before the application
    // serves requests.
    bind(classOf[DefaultUsers]).asEagerSingleton()
    // Receives the same DMSService singleton through the IDMSService binding.
    bind(classOf[StoredDMSConfig]).asEagerSingleton()

    // Each actor is created under this name and injected as an ActorRef with the same @Named key.
    bindActor[TemplateActor]("TemplateActor")
    bindActor[LogActor]("LogActor")
    bindActor[DBActor]("DBActor")
  }
}

/** Saves the default groups and users of a new installation when the database has none. */
class DefaultUsers @Inject()(userDAO: UserDAO) {
  // Seeding happens only when no user exists; a database with even one user gets none of the
  // defaults.
  if (!userDAO.getUsers().iterator().hasNext) {
    new DefaultUserModel().getUsers().asScala.foreach(user => userDAO.save(user))
  }
}

/** Hands a stored DMS configuration to the DMS service at start, as UserService does at a DMS user's login. */
class StoredDMSConfig @Inject()(dmsConfigDAO: DMSConfigDAO, dmsService: IDMSService) {
  // Option turns a null result into None, so nothing is initialised when no configuration is
  // stored.
  Option(dmsConfigDAO.getDMSConfig()).foreach(dmsService.initDMSConfig)
}
