/*
 * Holds a list of topic event rules, a list of tags, a name and a count. Both lists are kept as
 * read-only views over the given lists, and a null list stays null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.service.isolated.topic.rule.TopicEventRule;

public final class TopicConfig {
    private final List<TopicEventRule> items;
    private final List<String> tags;
    private final String name;
    private final int count;

    /**
     * The lists are wrapped, not copied, so any change the caller makes to them later is still
     * visible through this object.
     */
    public TopicConfig(List<TopicEventRule> items, List<String> tags, String name, int count) {
        this.items = unmodifiable(items);
        this.tags = unmodifiable(tags);
        this.name = name;
        this.count = count;
    }

    private static <T> List<T> unmodifiable(List<? extends T> list) {
        if(list == null) {
            return null;
        } else {
            return Collections.unmodifiableList(list);
        }
    }


    public List<TopicEventRule> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
