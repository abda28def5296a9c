package app.core;

import java.util.ArrayList;
import java.util.List;

import app.extension.ContentExtensions;

public final class FakeItemFactory {
    public static final FakeItemFactory INSTANCE = new FakeItemFactory();

    private FakeItemFactory() {
    }

    // Builds placeholder items named fake_1 .. fake_<count>
    public final List createFakeItems(int count) {
        List result = new ArrayList<>();
        int i = 1;
        // A count of zero or less returns an empty list; numbering is 1-based.
        if (1 <= count) {
            while (true) {
                // Mask 60 (bits 2–5) defaults the third through sixth arguments.
                result.add(ContentExtensions.createContent$default("fake_" + i, "", null, null, null, false, 60, null));
                if (i == count) {
                    break;
                }
                i++;
            }
        }
        return result;
    }
}
