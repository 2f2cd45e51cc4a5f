/*
 * A value class for a related answer whose equality and hash cover title, type and answer
 * together, so equal answers collapse in sets and maps.
 */
package com.xiaomi.miui.feedback.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One answer the server relates to a feedback text. answer is kept as the JSON value it was read
 * from and written back as JSON.
 */
public class RelatedAnswer implements Serializable {
    public String title;
    public String type;
    public Object answer;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelatedAnswer)) {
            return false;
        }
        RelatedAnswer other = (RelatedAnswer) o;
        // Objects.equals makes each comparison null-safe; answer is compared with its own class's
        // equals, whatever JSON type it holds.
        return Objects.equals(title, other.title) && Objects.equals(type, other.type) && Objects.equals(answer, other.answer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, type, answer);
    }
}
