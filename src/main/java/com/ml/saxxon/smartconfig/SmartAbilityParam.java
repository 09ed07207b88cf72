package com.ml.saxxon.smartconfig;

import java.util.List;

/**
 * Reply to /SmartServer/Ability: the smart abilities a device has and their versions.
 */
public class SmartAbilityParam {

    private List<String> AbilityList;
    private List<Integer> AbilityVersionList;

    public List<String> getAbilityList() {
        return AbilityList;
    }

    public List<Integer> getAbilityVersionList() {
        return AbilityVersionList;
    }
}
