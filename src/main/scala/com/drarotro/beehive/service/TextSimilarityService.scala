package com.drarotro.beehive.service

import java.text.Normalizer

/**
 * Similarity of two words: 1 for the same word, 0 for nothing in common, from the edit distance
 * of their normalised forms (lower case, accents and punctuation removed).
 */
class TextSimilarityService {

  def normalize(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD)
      .replaceAll("\\p{M}", "")
      .toLowerCase
      .replaceAll("[^\\p{L}\\p{N}]+", " ")
      .trim

  def tokens(text: String): Seq[String] =
    normalize(text).split(" ").toSeq.filter(_.nonEmpty)

  def similarity(a: String, b: String): Double = {
    val x = normalize(a)
    val y = normalize(b)
    val longest = math.max(x.length, y.length)
    if (longest == 0) 0.0 else 1.0 - levenshtein(x, y).toDouble / longest
  }

  private def levenshtein(a: String, b: String): Int = {
    var previous = Array.tabulate(b.length + 1)(identity)
    for (i <- 1 to a.length) {
      val current = new Array[Int](b.length + 1)
      current(0) = i
      for (j <- 1 to b.length) {
        val cost = if (a.charAt(i - 1) == b.charAt(j - 1)) 0 else 1
        current(j) = math.min(math.min(current(j - 1) + 1, previous(j) + 1), previous(j - 1) + cost)
      }
      previous = current
    }
    previous(b.length)
  }
}
