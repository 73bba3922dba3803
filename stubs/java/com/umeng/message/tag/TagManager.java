// Stand-in for the Umeng push SDK's tag manager: keeps the device's tags in a set.
package com.umeng.message.tag;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    public void add(String... newTags) {
        tags.addAll(Arrays.asList(newTags));
    }

    public void delete(String... oldTags) {
        tags.removeAll(Arrays.asList(oldTags));
    }

    /** A copy of the tags the device now carries. */
    public Set<String> getTags() {
        synchronized (tags) {
            return new LinkedHashSet<String>(tags);
        }
    }
}
