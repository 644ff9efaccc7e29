/*
 * Unlike Paper, awardCriteria accepts any criterion name, not just the advancement's own.
 */
package org.bukkit.advancement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Stand-in for Paper's AdvancementProgress: one player's progress in one advancement. */
public class AdvancementProgress {

    private final Advancement advancement;
    private final Set<String> awardedCriteria;

    public AdvancementProgress(Advancement advancement, Set<String> awardedCriteria) {
        this.advancement = advancement;
        this.awardedCriteria = awardedCriteria;
    }

    public Collection<String> getRemainingCriteria() {
        return awardedCriteria.contains(advancement.key()) ? List.of() : List.of(advancement.key());
    }

    public boolean awardCriteria(String criterion) {
        return awardedCriteria.add(criterion);
    }
}
