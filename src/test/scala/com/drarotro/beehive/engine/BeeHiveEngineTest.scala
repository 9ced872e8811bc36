/*
 * Runs the engine on a real TextSimilarityService and checks that results are ranked by score,
 * that OCR slips are tolerated, and that a keyword is dropped unless all its words are found.
 */
package com.drarotro.beehive.engine

import java.util.stream.Stream

import com.drarotro.beehive.model.{ILinkedValue, LinkedValue}
import com.drarotro.beehive.service.TextSimilarityService
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class BeeHiveEngineTest {

  private val engine = new BeeHiveEngine(new TextSimilarityService)

  private def weigh(text: Option[String], values: ILinkedValue*) =
    // Turns the returned insertion-ordered map into pairs, so list position follows the descending
    // score order.
    engine.applyWeighted(text, Stream.of(values: _*)).asScala.toSeq

  @Test
  def objectsWhoseKeywordsStandInTheTextComeBestFirst(): Unit = {
    val result = weigh(Some("FACTURE n° 1234 - Électricité de Bretagne, relevé du compteur"),
      new LinkedValue("eau potable", "water"),
      new LinkedValue("electricite", "power"),
      new LinkedValue("compteur", "power"),
      new LinkedValue("facture", "invoice"))
    // Both keywords of "power" are found (accents and case aside), one of "invoice", none of "water".
    assertEquals(Seq("power", "invoice"), result.map(_._1))
    // "power" sums 1.0 for "electricite" and 1.0 for "compteur", giving 2.0 against 1.0 for
    // "invoice".
    assertTrue(result.head._2 > result(1)._2)
  }

  @Test
  def aKeywordMatchesThroughAnOcrErrorButNotWhenOneOfItsWordsIsMissing(): Unit = {
    // "lnvoice" is one edit from "invoice", so its similarity is 1 - 1/7 ≈ 0.86, above the 0.8
    // threshold.
    assertEquals(Seq("supplier"), weigh(Some("lnvoice from ACME"), new LinkedValue("invoice", "supplier")).map(_._1))
    assertTrue(weigh(Some("invoice from ACME"), new LinkedValue("credit note", "credit")).isEmpty)
    // With no text there are no words to match, so no keyword scores.
    assertTrue(weigh(None, new LinkedValue("invoice", "supplier")).isEmpty)
  }
}
