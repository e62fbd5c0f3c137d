/*
 * Wraps the exit-home ad so a posted task can reach its context.
 */
package com.midadex.videoslide.ads;

class ExitHomeContext {
    final MobVistaNativeAdExitHome home;

    ExitHomeContext(MobVistaNativeAdExitHome exitHome) {
        home = exitHome;
    }
}
