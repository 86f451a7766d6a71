/*
 * Hands one new instance of each of seven auditors to AuditorRegistry, in a fixed order, when
 * registerAll is called.
 */
package com.mellara.forge;

import com.mellara.common.audit.AuditorRegistry;
import com.mellara.common.audit.auditors.ArmorSetAuditor;
import com.mellara.common.audit.auditors.LegacyContentAuditor;
import com.mellara.common.audit.auditors.ModVersionAuditor;
import com.mellara.common.audit.auditors.SkillGateAuditor;
import com.mellara.common.audit.auditors.TagAuditor;
import com.mellara.common.audit.auditors.TooltipSyncAuditor;
import com.mellara.common.audit.auditors.TreasureBagAuditor;

/**
 * Central registration for all auditors.
 */
public final class AuditorRegistration {

    private AuditorRegistration() {
    }

    public static void registerAll() {
        // Each call builds fresh auditor objects and passes them to register again, so the effect
        // of calling registerAll twice depends on AuditorRegistry.
        AuditorRegistry.register(new SkillGateAuditor());
        AuditorRegistry.register(new TreasureBagAuditor());
        AuditorRegistry.register(new ArmorSetAuditor());
        AuditorRegistry.register(new TagAuditor());
        AuditorRegistry.register(new TooltipSyncAuditor());
        AuditorRegistry.register(new LegacyContentAuditor());
        AuditorRegistry.register(new ModVersionAuditor());
    }
}
