package com.drarotro.beehive.model

/** A keyword linked to the object it stands for (a template, a third party, ...). */
trait ILinkedValue {
  def getKeyword(): String
  def getObj(): Object
}
