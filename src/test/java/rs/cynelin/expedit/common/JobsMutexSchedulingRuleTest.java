/*
 * Checks that the jobs mutex rule conflicts with the same rule object but not with a second
 * instance, so exclusion applies per rule object.
 */
package rs.cynelin.expedit.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.junit.Test;

public class JobsMutexSchedulingRuleTest {

    @Test
    public void ruleConflictsOnlyWithItself() {
        final ISchedulingRule rule = new JobsMutexSchedulingRule();
        assertTrue(rule.isConflicting(rule));
        assertFalse(rule.isConflicting(new JobsMutexSchedulingRule()));
    }
}
