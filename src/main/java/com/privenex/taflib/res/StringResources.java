package com.privenex.taflib.res;

import com.privenex.taflib.R;

public class StringResources {
    public static int pro_appstoreNeededMessage = R.string.pro_appstoreNeededMessage;
    public static int pro_upgradeMessage = R.string.pro_upgradeMessage;
    public static int pro_upgradeAgainMessage = R.string.pro_upgradeAgainMessage;
    public static int tafDialog_ok = R.string.tafDialog_ok;
}
