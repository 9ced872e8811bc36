/*
 * A text line made of RWord children, whose text is the words joined by single spaces. wordsIn
 * maps a character range of that text back to words by giving each word its start offset through a
 * custom collector. rectangleOf then merges the chosen words' rectangles into one box.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class RLine extends RContainerList<RWord> {

	private static final String TEXT_DELIMITER = " ";

	@JsonCreator
	public RLine(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("elements") List<RWord> elements) {
		super(rectangle, elements);
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isPage() {
		return false;
	}

	@Override
	public boolean isCArea() {
		return false;
	}

	@Override
	public boolean isParagraph() {
		return false;
	}

	@Override
	public boolean isLine() {
		return true;
	}

	@Override
	public boolean isWord() {
		return false;
	}

	@Override
	public String text() {
		return this.getElement().stream().map(u -> u.text()).collect(Collectors.joining(TEXT_DELIMITER));
	}

	/**
	 * Returns the smallest box that encloses every word overlapping the range, built from the
	 * minimum x1/y1 and the maximum x2/y2 across those words. Gives null when no word overlaps.
	 */
	public Rectangle rectangleOf(final int begin, final int end) {

		List<RWord> rwords = wordsIn(begin, end);
		if (rwords.isEmpty()) {
			return null;
		}
		RWord start = rwords.get(0);

		Double posX1 = start.getRectangle().getX1();
		Double posY1 = start.getRectangle().getY1();
		Double posX2 = start.getRectangle().getX2();
		Double posY2 = start.getRectangle().getY2();

		for (int i = 1; i < rwords.size(); i++) {
			RWord rword = rwords.get(i);
			posX1 = Math.min(rword.getRectangle().getX1(), posX1);
			posY1 = Math.min(rword.getRectangle().getY1(), posY1);
			posX2 = Math.max(rword.getRectangle().getX2(), posX2);
			posY2 = Math.max(rword.getRectangle().getY2(), posY2);

		}

		return new Rectangle(posX1, posY1, posX2, posY2);

	}

	/**
	 * The range is half-open [begin, end), and a word matches if its span overlaps it at all. For
	 * words "ab" and "cde" at offsets 0 and 3, begin 1 and end 4 picks both, since "ab" spans
	 * [0,2) and "cde" spans [3,6). An empty or reversed range returns an empty list.
	 */
	public List<RWord> wordsIn(final int begin, final int end) {

		List<RWord> rwords = new LinkedList<RWord>();

		if (end <= begin) {
			return rwords;
		}

		return this.getElement().stream().collect(collectorWordAndOffset()).stream()
				.filter((Pair<Integer, RWord> elem) -> {
					int endWord = elem.getKey() + elem.getValue().text().length();
					int startWord = elem.getKey();
					return (startWord < end) && (endWord > begin);
				}).map(Pair::getValue).collect(Collectors.toList());

	}

	/**
	 * The accumulator derives each word's offset from the pair added before it: that pair's offset
	 * plus its word length plus the delimiter length, so offsets match positions in text(). This
	 * depends on words arriving in list order, as the sequential stream in wordsIn provides.
	 */
	private static Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> collectorWordAndOffset() {
		return new Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>>() {

			@Override
			public Supplier<List<Pair<Integer, RWord>>> supplier() {
				return ArrayList::new;
			}

			@Override
			public BiConsumer<List<Pair<Integer, RWord>>, RWord> accumulator() {
				return (list, word) -> {
					int offset = 0;
					if (!list.isEmpty()) {
						Pair<Integer, RWord> last = list.get(list.size() - 1);
						offset = last.getKey() + last.getValue().getElement().length() + TEXT_DELIMITER.length();
					}
					list.add(Pair.of(offset, word));
				};
			}

			@Override
			public BinaryOperator<List<Pair<Integer, RWord>>> combiner() {
				return (left, right) -> {
					left.addAll(right);
					return left;
				};
			}

			@Override
			public Function<List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> finisher() {
				return list -> list;
			}

			@Override
			public Set<Characteristics> characteristics() {
				return Collections.unmodifiableSet(EnumSet.of(Characteristics.IDENTITY_FINISH));
			}
		};
	}
}
