/*
 * Static facade whose methods each pass every argument unchanged to a same-named method in
 * StringsKt__StringsKt, StringsKt__StringsJVMKt or StringsKt__StringBuilderKt and return its
 * result. The private constructor prevents instantiation. Three overloads of a end in the same
 * trailing boolean, int and Object parameters, which are forwarded as given.
 */
package kotlin.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringsKt extends StringsKt___StringsKt {
    private StringsKt() {
    }

    public static boolean a(CharSequence charSequence, CharSequence other, boolean flag, int mask, Object marker) {
        return StringsKt__StringsKt.a(charSequence, other, flag, mask, marker);
    }

    @NotNull
    public static String a(String input, String first, String second, boolean flag, int mask, Object marker) {
        return StringsKt__StringsJVMKt.a(input, first, second, flag, mask, marker);
    }

    public static int a(CharSequence charSequence, char c, int index, boolean flag, int mask, Object marker) {
        return StringsKt__StringsKt.a(charSequence, c, index, flag, mask, marker);
    }

    /**
     * Declares IOException because writing to an Appendable can throw it; the exception is not
     * caught here.
     */
    public static <T> void a(@NotNull Appendable appendable, T element,
            @Nullable Function1<? super T, ? extends CharSequence> transform) throws IOException {
        StringsKt__StringBuilderKt.a(appendable, element, transform);
    }

    @NotNull
    public static CharSequence e(@NotNull CharSequence charSequence) {
        return StringsKt__StringsKt.e(charSequence);
    }
}
