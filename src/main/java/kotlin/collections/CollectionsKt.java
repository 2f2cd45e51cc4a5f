/*
 * Static facade whose methods each forward their arguments unchanged to a same-named method in one
 * of four classes: CollectionsKt__IterablesKt, CollectionsKt___CollectionsKt,
 * CollectionsKt__CollectionsKt or CollectionsKt__MutableCollectionsKt. Non-void overloads return
 * the delegate's result directly. The private constructor prevents instantiation, and calls are
 * resolved by argument types.
 */
package kotlin.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    private CollectionsKt() {
    }

    @NotNull
    public static <T> Collection<T> a(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt__IterablesKt.a(iterable);
    }

    @NotNull
    public static <T> List<T> a(@NotNull Iterable<? extends T> iterable, @NotNull Comparator<? super T> comparator) {
        return CollectionsKt___CollectionsKt.a(iterable, comparator);
    }

    @Nullable
    public static <T> T c(@NotNull List<? extends T> list, int index) {
        return CollectionsKt___CollectionsKt.c(list, index);
    }

    @NotNull
    public static IntRange a(@NotNull Collection<?> collection) {
        return CollectionsKt__CollectionsKt.a(collection);
    }

    /**
     * This and c(List) return nothing, so the only way they affect the caller is through the list
     * passed in.
     */
    public static <T> void a(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) {
        CollectionsKt__MutableCollectionsKt.a(list, comparator);
    }

    public static <T extends Comparable<? super T>> void c(@NotNull List<T> list) {
        CollectionsKt__MutableCollectionsKt.c(list);
    }

    public static <T> boolean a(@NotNull Iterable<? extends T> iterable, T element) {
        return CollectionsKt___CollectionsKt.a(iterable, element);
    }

    @NotNull
    public static <T> Sequence<T> b(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.b(iterable);
    }

    /**
     * The return type carries no null annotation, unlike the other methods here.
     */
    public static <T> T d(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.d(iterable);
    }
}
