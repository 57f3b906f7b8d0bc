/*
 * Assembles the role list for picking, derives language categories from the catalog and filters
 * roles by category. Category codes keep the order in which they first appear in the catalog,
 * without duplicates. The role list always starts with the origin entry, which filterByCategory
 * never drops.
 */
package com.mivivel.voice.business.pet.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PetRolePolicy {
    private PetRolePolicy() {
    }

    public static List<String> assembleCategoryCodes(List<PetRoleItem> catalog) {
        // An insertion-ordered set removes repeats. For example, catalog codes en, ja, en yield
        // [en, ja]. Null or empty codes are skipped.
        Set<String> codes = new LinkedHashSet<>();
        if (catalog != null) {
            for (PetRoleItem item : catalog) {
                String code = item.getLanguageCode();
                if (code != null && !code.isEmpty()) codes.add(code);
            }
        }
        return new ArrayList<>(codes);
    }

    public static List<PetRoleItem> assembleRoles(String originTitle, List<PetRoleItem> catalog) {
        List<PetRoleItem> roles = new ArrayList<>();
        roles.add(PetRoleItem.originItem(originTitle));
        if (catalog != null) roles.addAll(catalog);
        // The returned list cannot be modified. A null catalog gives a list holding only the
        // origin entry.
        return Collections.unmodifiableList(roles);
    }

    public static List<PetRoleItem> filterByCategory(List<PetRoleItem> roles, String categoryCode) {
        List<PetRoleItem> filtered = new ArrayList<>();
        if (roles == null) return filtered;
        for (PetRoleItem item : roles) {
            // A null category keeps every role, and the origin role is always kept. Otherwise only
            // an exact code match passes, so a role with a null code is dropped.
            if (item.isOrigin() || categoryCode == null || categoryCode.equals(item.getLanguageCode())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public static boolean isRolePickRequired(PetStage stage, String selectedRoleId) {
        // A pick is needed only after creation, when no role id is selected. NOT_CREATED never
        // requires one.
        return stage == PetStage.CREATED && isEmpty(selectedRoleId);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
