/*
 * Builds a list of numbered placeholder content items, one for each index from 1 up to the
 * requested count, using the content extension helper.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import app.extension.ContentExtensionsKt;
import kotlin.collections.CollectionsKt;

public final class FakeItemFactory {
    public static final FakeItemFactory INSTANCE = new FakeItemFactory();

    private FakeItemFactory() {
    }

    // Builds placeholder items named fake_1 .. fake_<count>
    public static List createFakeItems(int count) {
        List result = new ArrayList<>();
        int i = 1;
        if (1 <= count) {
            while (true) {
                // The third through sixth arguments take their default values.
                result.add(ContentExtensionsKt.createContent("fake_" + i, "", CollectionsKt.emptyList(), null, null, false));
                // The check comes after each add, so count 3 gives fake_1, fake_2 and fake_3, and
                // then the loop stops; a count below 1 skips the loop and returns an empty list.
                if (i == count) {
                    break;
                }
                i++;
            }
        }
        return result;
    }
}
