/*
 * Runs a scripted index's JavaScript through a Nashorn engine and turns the script's result into
 * an index value. evaluateScriptedIndex compiles the script once against a single shared engine
 * and caches the compiled form on the extractor. Each evaluation then binds the unit id, the
 * grouped index id and the context indexes, and runs the cached script. The script's value becomes
 * the text of a freshly built IndexInfo. Compile or run failures are logged and yield null.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

import javax.inject.Inject;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import play.Logger;

public class ScriptService {
  
  /**
   * Created lazily by startNewEngine and shared by every compilation. Its scripts reach no Java
   * class: the Java globals are absent and every class is refused, so a script that tries fails
   * like any other and gives no value.
   */
  private ScriptEngine engine;
  
  @Inject
  public ScriptService() {}
  
  /**
   * Uses unit 1 and no grouped index id, so getCurrentArticleLine in the script looks for lines
   * whose id loosely equals null.
   */
  public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor pScriptedIndex, List<AIndexInfo> pContextIndexes) {
    return evaluateScriptedIndex(pScriptedIndex, pContextIndexes, 1, null);
  }
  
  /**
   * Returns null for a null extractor or null or empty code. Compilation runs only while no
   * compiled script is cached and the compilable flag is still set. After one failed compile that
   * flag is false, so later calls skip compiling and evaluateSourceCode returns null.
   */
  public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor pScriptedIndex, List<AIndexInfo> pContextIndexes, int idUnit, String pGroupIndexID) {
    
    if(pScriptedIndex != null && pScriptedIndex.getJavascriptCode() != null && !pScriptedIndex.getJavascriptCode().isEmpty()) {
      
      if((pScriptedIndex.getCompiledScript() == null) && (pScriptedIndex.isCompilable()))
      {
        compileSourceCode(pScriptedIndex);
      }
      
      return evaluateSourceCode(pScriptedIndex, pContextIndexes, idUnit, pGroupIndexID);
    }
    
    return null;
  }

  /**
   * Returns null when no compiled script exists. Otherwise it returns whatever buildIndexInfo
   * gives, with its text replaced by the script result when both are non-null.
   */
  private IndexInfo evaluateSourceCode(DocIndexScriptExtractor pScriptedIndex, List<AIndexInfo> pContextIndexes, int idUnit, String pGroupIndexID) {
    
    if(pScriptedIndex.getCompiledScript() != null) {
      
      try {
        Bindings bindings = pScriptedIndex.getCompiledScript().getEngine().getBindings(ScriptContext.ENGINE_SCOPE);
        // Every compiled script shares one engine and so one engine-scope binding map. Clearing it
        // removes values left by the previous evaluation, so the script's typeof checks fall back
        // to null for anything not put below.
        bindings.clear();
        bindings.put("_ID_UNIT", idUnit);
        bindings.put("_GROUPED_INDEX_ID", pGroupIndexID);
        bindings.put("_PARAMETERS", pContextIndexes);

        // The script's value is its last statement, javascriptCode(PARAMETERS), which is the value
        // the user code returns. For example, a body of "return 'A';" yields "A".
        Object result = pScriptedIndex.getCompiledScript().eval(bindings);
        
        IndexInfo indexInfo = pScriptedIndex.buildIndexInfo();
        
        if(indexInfo != null && result != null)
        {
          // A null result, such as code with no return, leaves the built value's text untouched.
          indexInfo.getValue().setText(result.toString());
        }
        
        return indexInfo;
      }
      catch (ScriptException e) {
        Logger.error("Can not execute scriptIndex " + pScriptedIndex.getDocIndexName(), e);
        return null;
      }
    }
    
    return null;
  }

  private void compileSourceCode(DocIndexScriptExtractor pScriptedIndex) {
    startNewEngine();
    
    if((engine != null) && (engine instanceof Compilable)){
      try {
        Compilable moteurCompilable = (Compilable) engine;
        CompiledScript scriptCompile = moteurCompilable.compile(getEvaluableScript(pScriptedIndex));
        
        pScriptedIndex.setCompiledScript(scriptCompile);
      }
      catch (ScriptException e) {
        // Clearing the flag stops every later evaluation of this extractor from retrying the
        // compile.
        pScriptedIndex.setCompilable(false);
        Logger.error("Can not compile scriptIndex " + pScriptedIndex.getDocIndexName(), e);
      }
    }
  }
  
  /**
   * Creates the engine only on the first call and reuses it for every later compilation.
   */
  private void startNewEngine() {
    if(engine == null) {
      NashornScriptEngineFactory factory = new NashornScriptEngineFactory();
      
      engine = factory.getScriptEngine(new String[] {"--no-java"}, ScriptService.class.getClassLoader(), className -> false);
    }
  }

  /**
   * Wraps the user code as the body of a function whose parameter is pParameters, after the helper
   * definitions. User code can therefore use return, the helpers and ID_UNIT, GROUPED_INDEX_ID and
   * PARAMETERS.
   */
  private String getEvaluableScript(DocIndexScriptExtractor pScriptedIndex) {
    return "\n\n" + getImplementedMethod() + "\nvar javascriptCode = function(pParameters) {\n" + pScriptedIndex.getJavascriptCode() + "\n};\n\n\njavascriptCode(PARAMETERS);";
  }
  
  /**
   * Copies each underscore binding into a plain variable, or null when it is undefined. It also
   * defines lookups that compare ids with loose equality and keep only entries of type
   * ArticleLineInfo. getTextFromIndexInfo returns an empty string when the value or its text is
   * missing. The getCurrent helpers use GROUPED_INDEX_ID as the line id and ID_UNIT as the unit.
   */
  private String getImplementedMethod() {
    return "var ID_UNIT = null;\nvar GROUPED_INDEX_ID = null;\nvar PARAMETERS = null;\n\nif(typeof _ID_UNIT !== 'undefined')\n  ID_UNIT = _ID_UNIT;\nif(typeof _GROUPED_INDEX_ID !== 'undefined')\n  GROUPED_INDEX_ID = _GROUPED_INDEX_ID;\nif(typeof _PARAMETERS !== 'undefined')\n  PARAMETERS = _PARAMETERS;\n\nvar getIndexesFromID = function(parameters, id) {\n  var indexes = [];\n  \n  for(var index in parameters) { \n    var idx = parameters[index]; \n    \n    if(idx.id == id)\n      indexes.push(idx);\n  }\n\n  return indexes;\n};\n\nvar getFirstIndexFromID = function(parameters, id) {\n  for(var index in parameters) { \n    var idx = parameters[index]; \n    \n    if(idx.id == id)\n      return idx;\n  }\n\n  return null;\n};\n\nvar getTextFromIndexInfo = function(pIndexInfo) {\n  \n  if(typeof pIndexInfo !==\"undefined\" && pIndexInfo !== null && typeof pIndexInfo.value !==\"undefined\" && pIndexInfo.value !== null && pIndexInfo.value.text !== null)\n    return pIndexInfo.value.text;\n\n  return \"\";\n};\n\nvar getArticleLines = function(pParameters, pIDLine) {\n  \n  var lines = [];\n  \n  if(pParameters !== null)\n  {\n    for(var index in pParameters) { \n      var idx = pParameters[index]; \n      \n      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\")\n        lines.push(idx);\n    }\n  }\n\n  return lines;\n};\n\nvar getArticleLine = function(pParameters, pIDLine, pIdUnit) {\n  \n  if(pParameters !== null)\n  {\n    for(var index in pParameters) { \n      var idx = pParameters[index]; \n      \n      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\"  && idx.idUnit == pIdUnit)\n        return idx;\n    }\n  }\n\n  return null;\n};\n\nvar getIndexFromArticleLine = function(pArticleLine, pIDIndex) {\n  \n  if(pArticleLine !== null)\n  {\n    return getFirstIndexFromID(pArticleLine.indexInfos, pIDIndex);\n  }\n\n  return null;\n};\n\nvar getCurrentArticleLines = function(pParameters) {\n  return getArticleLines(pParameters, GROUPED_INDEX_ID);\n};\n\nvar getCurrentArticleLine = function(pParameters) {\n  return getArticleLine(pParameters, GROUPED_INDEX_ID, ID_UNIT);\n};\n";
  }
}
