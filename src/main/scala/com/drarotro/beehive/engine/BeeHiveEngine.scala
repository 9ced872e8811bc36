package com.drarotro.beehive.engine

import java.util.stream.Collectors
import java.{lang, util}
import javax.inject.Inject

import com.drarotro.beehive.model.ILinkedValue
import com.drarotro.beehive.service.TextSimilarityService

import scala.collection.JavaConverters._

/**
 * Weighs linked values against a text: a keyword matches when each of its words stands in the
 * text (up to a few typing or OCR errors); the scores of the keywords of one object add up.
 */
class BeeHiveEngine @Inject()(similarity: TextSimilarityService) {

  /** Lowest similarity for a keyword's word to count as found in the text. */
  val minimalWordSimilarity = 0.8

  def applyWeighted(text: Option[String], values: util.stream.Stream[ILinkedValue]): util.Map[Object, lang.Double] = {
    val linked = values.collect(Collectors.toList[ILinkedValue]).asScala
    val words = text.map(similarity.tokens).getOrElse(Seq.empty).distinct
    val scores = linked.flatMap { value =>
      score(words, value.getKeyword()).map(s => value.getObj() -> s)
    }
    val byObject = scores.groupBy(_._1).mapValues(_.map(_._2).sum).toSeq.sortBy(-_._2)
    val result = new util.LinkedHashMap[Object, lang.Double]()
    byObject.foreach { case (obj, s) => result.put(obj, lang.Double.valueOf(s)) }
    result
  }

  /** Mean similarity of the keyword's words to their best match in the text, when all are found. */
  private def score(words: Seq[String], keyword: String): Option[Double] = {
    val keywordWords = if (keyword == null) Seq.empty else similarity.tokens(keyword)
    if (keywordWords.isEmpty || words.isEmpty) None
    else {
      val best = keywordWords.map(k => words.map(w => similarity.similarity(k, w)).max)
      if (best.forall(_ >= minimalWordSimilarity)) Some(best.sum / best.size) else None
    }
  }
}
