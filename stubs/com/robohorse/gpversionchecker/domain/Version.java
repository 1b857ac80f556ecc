// Stand-in for GPVersionChecker's Version: the newest version the store offers.
package com.robohorse.gpversionchecker.domain;

public class Version {
    private final String newVersionCode;

    public Version(String newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }
}
