/*
 * Holds a piece of extracted text together with where it sits: an optional source line, a
 * character offset within that line, and a rectangle. The constructors differ only in how the
 * rectangle is obtained: taken as given, computed from a span of the line, or set to an all-zero
 * rectangle. Equality and hashing use all four fields, while toString leaves out the line.
 */
package com.drarotro.easycapture.core.model.docData;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RLine;

public class Value {

    public String text;

    /**
     * Si non-null, pointe vers la ligne d'où a été extraite la valeur.
     */
    public final RLine rline;

    /**
     * Si {@link #rline} est non-nul, décalage relatif à la ligne où se trouve la valeur.
     */
    public final int offset;

    public final Rectangle rectangle;

    /**
     * Used by Jackson: the rectangle is stored exactly as read, possibly null, and is never
     * recomputed from the line and offset.
     */
    @JsonCreator
    public Value(@JsonProperty("text") String text,
                 @JsonProperty("rline") RLine rline,
                 @JsonProperty("offset") int offset,
                 @JsonProperty("rectangle") Rectangle rectangle) {
        this.text = text;
        this.rline = rline;
        this.offset = offset;
        this.rectangle = rectangle;
    }

    /**
     * The rectangle covers the characters from offset up to offset plus the text length on the
     * line, so offset 4 with text "1200" spans characters 4 to 8; without a line or without text
     * it falls back to an all-zero rectangle.
     */
    public Value(String text, RLine rline, int offset) {
        this.text = text;
        this.rline = rline;
        this.offset = offset;
        if (rline != null && text != null) {
            this.rectangle = rline.rectangleOf(offset, offset + text.length());
        } else {
            this.rectangle = new Rectangle(0, 0, 0, 0);
        }
    }

    /**
     * No source line, so the offset is fixed at 0 and only the given rectangle locates the text.
     */
    public Value(String text, Rectangle rect) {
        this.text = text;
        this.rline = null;
        this.offset = 0;
        this.rectangle = rect;
    }

    public Value(String text) {
        this.text = text;
        this.rline = null;
        this.offset = 0;
        this.rectangle = new Rectangle(0, 0, 0, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared exactly, so an instance of a subclass is never equal to a plain
        // Value.
        if (o == null || getClass() != o.getClass()) return false;

        Value value = (Value) o;

        if (offset != value.offset) return false;
        if (rectangle != null ? !rectangle.equals(value.rectangle) : value.rectangle != null) return false;
        if (rline != null ? !rline.equals(value.rline) : value.rline != null) return false;
        if (text != null ? !text.equals(value.text) : value.text != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (rline != null ? rline.hashCode() : 0);
        result = 31 * result + offset;
        result = 31 * result + (rectangle != null ? rectangle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Value{" +
                "text='" + text + '\'' +
                ", offset=" + offset +
                ", rectangle=" + rectangle +
                '}';
    }


}
