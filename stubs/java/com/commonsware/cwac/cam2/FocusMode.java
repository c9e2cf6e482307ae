// Stands in for com.commonsware.cwac.cam2.FocusMode (CWAC cam2, not served): only the constant the app uses.
package com.commonsware.cwac.cam2;

public enum FocusMode {
    OFF
}
