package com.drarotro.beehive.injector

import com.google.inject.AbstractModule
import com.drarotro.beehive.service.TextSimilarityService

class Injector extends AbstractModule {

  @Override
  override protected def configure(): Unit = {
    // Built once at injector creation, so constructor failures abort startup.
    bind(classOf[TextSimilarityService]).asEagerSingleton()
  }
}
