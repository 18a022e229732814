package never.metki.metki.client.config.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import never.metki.metki.MetkiConfig;

/**
 * A parent row with child rows that show only while the group condition holds, typically the
 * parent toggle's own value.
 */
public class ConditionalGroup {
    public final ConfigWidget parent;
    public final List<ConfigWidget> children = new ArrayList<>();
    private final Function<MetkiConfig, Boolean> condition;

    public ConditionalGroup(ConfigWidget parent, Function<MetkiConfig, Boolean> condition) {
        this.parent = parent;
        this.condition = condition;
    }

    public ConditionalGroup add(ConfigWidget child) {
        children.add(child);
        return this;
    }

    public boolean isConditionMet(MetkiConfig cfg) {
        return condition.apply(cfg);
    }

    /** Children still hidden by the advanced setting; 0 while the condition fails. */
    public int countHiddenAdvancedChildren(MetkiConfig cfg) {
        if (!isConditionMet(cfg)) return 0;
        int count = 0;
        for (ConfigWidget c : children) {
            if (c.isHiddenByAdvanced(cfg)) count++;
        }
        return count;
    }

    /**
     * The parent, then the children, skipping rows whose fade has finished and, before their first
     * update, children whose condition fails. Marks the rows' hierarchy again on every call, since
     * search results clear it.
     */
    public List<ConfigWidget> flatten(MetkiConfig cfg) {
        List<ConfigWidget> result = new ArrayList<>();
        parent.isChild = false;
        if (parent.targetVisible || parent.animProgress > 0.0f) result.add(parent);
        for (ConfigWidget c : children) {
            c.isChild = true;
            boolean shown = c.animProgress < 0.0f ? isConditionMet(cfg) : c.targetVisible || c.animProgress > 0.0f;
            if (shown) result.add(c);
        }
        return result;
    }
}
