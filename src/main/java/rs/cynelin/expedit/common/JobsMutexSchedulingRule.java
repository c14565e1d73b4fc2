package rs.cynelin.expedit.common;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** Scheduling rule that lets only one of the jobs sharing it run at a time. */
public class JobsMutexSchedulingRule implements ISchedulingRule {

    @Override
    public boolean contains(final ISchedulingRule rule) {
        return rule == this;
    }

    @Override
    public boolean isConflicting(final ISchedulingRule rule) {
        // Conflicts only with the very same instance, so each rule object is a mutex of its own.
        return rule == this;
    }
}
