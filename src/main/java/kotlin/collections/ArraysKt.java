/*
 * Static facade whose overloads each forward their arguments unchanged to the same-named method of
 * ArraysKt___ArraysKt and return its result. The private constructor prevents instantiation. The
 * overloads differ only in parameter lists, so a call such as a(array) versus a(array, element) is
 * resolved by its argument types.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ArraysKt extends ArraysKt___ArraysKt {
    private ArraysKt() {
    }

    @NotNull
    public static <T> List<T> a(@NotNull T[] array) {
        return ArraysKt___ArraysKt.a(array);
    }

    public static <T> boolean a(@NotNull T[] array, T element) {
        return ArraysKt___ArraysKt.a(array, element);
    }

    public static <T> int b(@NotNull T[] array, T element) {
        return ArraysKt___ArraysKt.b(array, element);
    }

    @NotNull
    public static <T> List<T> b(@NotNull T[] array) {
        return ArraysKt___ArraysKt.b(array);
    }

    @NotNull
    public static <T> HashSet<T> c(@NotNull T[] array) {
        return ArraysKt___ArraysKt.c(array);
    }

    public static char c(@NotNull char[] chars) {
        return ArraysKt___ArraysKt.c(chars);
    }
}
