package com.drarotro.beehive.model

/** The plain pairing of a keyword with its object. */
class LinkedValue(keyword: String, obj: Object) extends ILinkedValue {
  override def getKeyword(): String = keyword
  override def getObj(): Object = obj
}
