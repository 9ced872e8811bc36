/*
 * Stand-in for MongoDB's text search: an aggregate whose first stage is a $match holding
 * {$text: {$search: ...}}, with {$meta: "textScore"} in the later stages (the one query of the
 * program that uses it: ThirdPartDAOMongo.getAllSharableThirdPartsBySimilarName). The words are
 * matched against the fields of the collection's text index, and each matching document gets a
 * score built like MongoDB's: for each field and each distinct search word found in it,
 * weight * (0.5 + 0.5 * occurrences / words in the field), summed. Words are compared lower-cased
 * and without accents, with no stemming and no stop words (MongoDB's language "none").
 * A "-word" excludes documents holding it; a "quoted phrase" must appear as written.
 * Part of the MongoDB stand-in (MongoStandIn); not part of the program.
 */
package stubs.mongo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

final class TextSearch {

	/** The field that carries the score between the stages; removed at the end. */
	static final String SCORE_FIELD = "_standInTextScore";

	private static final Pattern PHRASE = Pattern.compile("\"([^\"]*)\"");
	private static final Pattern NON_WORD = Pattern.compile("[^\\p{L}\\p{N}]+");
	private static final Pattern MARKS = Pattern.compile("\\p{M}+");

	private TextSearch() {
	}

	/** Whether the aggregate's first stage is a $match holding $text. */
	static boolean isTextAggregate(Document command) {
		List<?> pipeline = pipeline(command);
		return pipeline != null && !pipeline.isEmpty() && textOf(firstMatch(pipeline)) != null;
	}

	/**
	 * The same aggregate with $text replaced by the ids of the documents it matches, the score of
	 * each added as a field, and {$meta: "textScore"} read from that field.
	 *
	 * @param indexes the collection's index documents (listIndexes), null when it does not exist
	 */
	static Document rewrite(MongoBackend backend, String database, Document command, List<Document> indexes) {
		List<Object> pipeline = new ArrayList<>(pipeline(command));
		Document match = ((Document) ((Document) pipeline.get(0)).get("$match")).cloneDeeply();
		Document text = removeText(match);
		Object search = text.get("$search");
		if (!(search instanceof String)) {
			throw new MongoServerError(2, "BadValue", "$search needs a String");
		}

		List<Object> ids = new ArrayList<>();
		List<Object> scores = new ArrayList<>();
		if (indexes != null) {
			Map<String, Double> fields = textFields(indexes);
			if (fields.isEmpty()) {
				throw new MongoServerError(27, "IndexNotFound", "text index required for $text query");
			}
			Query query = new Query((String) search);
			MongoCollection<?> collection = backend.resolveDatabase(database)
					.resolveCollection((String) command.get("aggregate"), false);
			if (collection != null) {
				collection.queryAllAsStream().forEach(document -> {
					double score = query.score(document, fields);
					if (score > 0) {
						ids.add(document.get("_id"));
						scores.add(score);
					}
				});
			}
		}

		List<Object> conditions = new ArrayList<>();
		if (!match.isEmpty()) {
			conditions.add(match);
		}
		conditions.add(new Document("_id", new Document("$in", ids)));
		List<Object> stages = new ArrayList<>();
		stages.add(new Document("$match", new Document("$and", conditions)));
		Document lookup = new Document("$arrayElemAt", List.of(new Document("$literal", scores),
				new Document("$indexOfArray", List.of(new Document("$literal", ids), "$_id"))));
		stages.add(new Document("$addFields", new Document(SCORE_FIELD, lookup)));
		for (Object stage : pipeline.subList(1, pipeline.size())) {
			stages.add(replaceMeta(stage));
		}
		Document unset = new Document("$unset", SCORE_FIELD);
		Object last = stages.get(stages.size() - 1);
		if (last instanceof Document && (((Document) last).containsKey("$out") || ((Document) last).containsKey("$merge"))) {
			stages.add(stages.size() - 1, unset);
		} else {
			stages.add(unset);
		}

		Document rewritten = command.clone();
		rewritten.put("pipeline", stages);
		return rewritten;
	}

	private static List<?> pipeline(Document command) {
		Object pipeline = command.get("pipeline");
		return pipeline instanceof List ? (List<?>) pipeline : null;
	}

	private static Document firstMatch(List<?> pipeline) {
		Object first = pipeline.get(0);
		if (first instanceof Document && ((Document) first).get("$match") instanceof Document) {
			return (Document) ((Document) first).get("$match");
		}
		return null;
	}

	/** The {$search: ...} document of a $match, at its top or in its top $and. */
	private static Document textOf(Document match) {
		if (match == null) {
			return null;
		}
		if (match.get("$text") instanceof Document) {
			return (Document) match.get("$text");
		}
		if (match.get("$and") instanceof List) {
			for (Object condition : (List<?>) match.get("$and")) {
				if (condition instanceof Document && ((Document) condition).get("$text") instanceof Document) {
					return (Document) ((Document) condition).get("$text");
				}
			}
		}
		return null;
	}

	/** Takes $text out of the $match and returns it. */
	private static Document removeText(Document match) {
		if (match.containsKey("$text")) {
			return (Document) match.remove("$text");
		}
		List<Object> and = new ArrayList<>((List<?>) match.get("$and"));
		for (int i = 0; i < and.size(); i++) {
			Object condition = and.get(i);
			if (condition instanceof Document && ((Document) condition).containsKey("$text")) {
				Document rest = ((Document) condition).clone();
				Document text = (Document) rest.remove("$text");
				if (rest.isEmpty()) {
					and.remove(i);
				} else {
					and.set(i, rest);
				}
				if (and.isEmpty()) {
					match.remove("$and");
				} else {
					match.put("$and", and);
				}
				return text;
			}
		}
		throw new IllegalStateException("no $text");
	}

	/** {$meta: "textScore"} becomes "$" + SCORE_FIELD, at any depth. */
	private static Object replaceMeta(Object value) {
		if (value instanceof Document) {
			Document document = (Document) value;
			if (document.size() == 1 && "textScore".equals(document.get("$meta"))) {
				return "$" + SCORE_FIELD;
			}
			Document replaced = new Document();
			for (Map.Entry<String, Object> entry : document.entrySet()) {
				replaced.put(entry.getKey(), replaceMeta(entry.getValue()));
			}
			return replaced;
		}
		if (value instanceof List) {
			List<Object> replaced = new ArrayList<>();
			for (Object element : (List<?>) value) {
				replaced.add(replaceMeta(element));
			}
			return replaced;
		}
		return value;
	}

	/** The fields of the text index with their weights (1 unless the index sets one). */
	private static Map<String, Double> textFields(List<Document> indexes) {
		Map<String, Double> fields = new LinkedHashMap<>();
		for (Document index : indexes) {
			Object key = index.get("key");
			if (!(key instanceof Document)) {
				continue;
			}
			Object weights = index.get("weights");
			for (Map.Entry<String, Object> entry : ((Document) key).entrySet()) {
				if ("text".equals(entry.getValue())) {
					Object weight = weights instanceof Document ? ((Document) weights).get(entry.getKey()) : null;
					fields.put(entry.getKey(), weight instanceof Number ? ((Number) weight).doubleValue() : 1.0);
				}
			}
		}
		return fields;
	}

	/** Lower case, no accents, split on anything that is not a letter or a digit. */
	static List<String> words(String text) {
		String plain = MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("")
				.toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<>();
		for (String word : NON_WORD.split(plain)) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	/** A parsed $search string. */
	private static final class Query {
		final Set<String> terms = new LinkedHashSet<>();
		final Set<String> excluded = new LinkedHashSet<>();
		final List<List<String>> phrases = new ArrayList<>();

		Query(String search) {
			Matcher phrase = PHRASE.matcher(search);
			StringBuffer rest = new StringBuffer();
			while (phrase.find()) {
				List<String> words = words(phrase.group(1));
				if (!words.isEmpty()) {
					phrases.add(words);
					terms.addAll(words);
				}
				phrase.appendReplacement(rest, " ");
			}
			phrase.appendTail(rest);
			for (String token : rest.toString().trim().split("\\s+")) {
				if (token.startsWith("-")) {
					excluded.addAll(words(token.substring(1)));
				} else {
					terms.addAll(words(token));
				}
			}
		}

		/** The document's score; 0 when it does not match. */
		double score(Document document, Map<String, Double> fields) {
			double score = 0;
			List<List<String>> fieldWords = new ArrayList<>();
			for (Map.Entry<String, Double> field : fields.entrySet()) {
				List<String> strings = new ArrayList<>();
				collect(document, field.getKey().split("\\."), 0, strings);
				for (String string : strings) {
					List<String> words = words(string);
					if (words.isEmpty()) {
						continue;
					}
					fieldWords.add(words);
					for (String term : terms) {
						int occurrences = Collections.frequency(words, term);
						if (occurrences > 0) {
							score += field.getValue() * (0.5 + 0.5 * occurrences / words.size());
						}
					}
				}
			}
			for (List<String> words : fieldWords) {
				if (!Collections.disjoint(words, excluded)) {
					return 0;
				}
			}
			for (List<String> phrase : phrases) {
				boolean found = false;
				for (List<String> words : fieldWords) {
					found |= Collections.indexOfSubList(words, phrase) >= 0;
				}
				if (!found) {
					return 0;
				}
			}
			return score;
		}

		/** The strings at a dotted path, through arrays. */
		private static void collect(Object value, String[] path, int depth, List<String> strings) {
			if (value instanceof Collection) {
				for (Object element : (Collection<?>) value) {
					collect(element, path, depth, strings);
				}
			} else if (depth == path.length) {
				if (value instanceof String) {
					strings.add((String) value);
				}
			} else if (value instanceof Document) {
				collect(((Document) value).get(path[depth]), path, depth + 1, strings);
			}
		}
	}
}
