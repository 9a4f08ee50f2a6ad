/*
 * Declares a list of Locale objects that can be read by position, searched, rendered as language
 * tags, matched against supported locales and replaced, and that exposes the list object it wraps.
 */
package unnamed;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Locale;

/** A list of locales */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LocaleListInterface {


    @IntRange(from = 0)
    int size();

    boolean isEmpty();

    Locale get(int index);

    /**
     * The range allows -1, which stands for a locale not in the list.
     */
    @IntRange(from = -1) int indexOf(Locale locale);

    String getLanguageTags();

    @Nullable Locale getFirstMatch(String[] supportedLocales);

    Object getWrappedLocaleList();

    void setLocales(@NonNull Locale... list);

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();

    @Override
    String toString();

}
