package com.caldalix.mylib.installreferrer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable holder for the referrer parts that mark a hard install. MoonInstallReferrer takes the
 * flow as hard when the install referrer contains any of them, for example "utm_medium=cpc".
 */
public class InstallReferrerConfig {

    private final List<String> hardReferrerParts;

    public InstallReferrerConfig(List<String> hardReferrerParts) {
        this.hardReferrerParts = Collections.unmodifiableList(new ArrayList<>(hardReferrerParts));
    }

    public List<String> getHardReferrerParts() {
        return hardReferrerParts;
    }
}
