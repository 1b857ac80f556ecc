// Stand-in for GPVersionChecker's VersionInfoListener: told the store's newest version.
package com.robohorse.gpversionchecker.base;

import com.robohorse.gpversionchecker.domain.Version;

public interface VersionInfoListener {
    void onResulted(Version version);
}
