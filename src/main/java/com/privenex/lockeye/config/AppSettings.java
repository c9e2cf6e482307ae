package com.privenex.lockeye.config;

import android.content.Context;

import com.privenex.taflib.helpers.AppUtils;
import com.privenex.taflib.helpers.BasePreferences;

/**
 * Every setting of the app, in one preferences file.
 */
public class AppSettings extends BasePreferences {
    public static String TAG = AppSettings.class.getSimpleName();

    public AppSettings(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "settings";
    }


    public boolean isLockFeatureEnabled() {
        return getBoolean("lockFeatureEnabled", false);
    }

    public void setLockFeatureEnabled(boolean value) {
        putBoolean("lockFeatureEnabled", value);
    }

    public String getCancelPassword() {
        return getString("cancelPassword", "");
    }

    public void setCancelPassword(String value) {
        putString("cancelPassword", value);
    }

    /**
     * In seconds.
     */
    public long getAlarmDelay() {
        return getLong("alarmDelay", 10);
    }

    public void setAlarmDelay(long value) {
        putLong("alarmDelay", value);
    }

    public String getLanguage() {
        return getString("language", AppUtils.getLanguage());
    }

    public void setLanguage(String value) {
        putString("language", value);
    }

    public String getAlarmTone() {
        return getString("alarmTone", "alarm1");
    }

    public void setAlarmTone(String value) {
        putString("alarmTone", value);
    }

    public int getUnlockAttemptCount() {
        return getInt("unlockAttemptCount", 3);
    }

    public void setUnlockAttemptCount(int value) {
        putInt("unlockAttemptCount", value);
    }

    public boolean hasUninstallNote() {
        return getBoolean("uninstallNote", true);
    }

    public boolean isAlarmToneEnabled() {
        return getBoolean("alarmToneEnabled", false);
    }

    public void setAlarmToneEnabled(boolean value) {
        putBoolean("alarmToneEnabled", value);
    }

    public boolean isTakePictureEnabled() {
        return getBoolean("takePictureEnabled", false);
    }

    public void setTakePictureEnabled(boolean value) {
        putBoolean("takePictureEnabled", value);
    }

    public boolean isSendSmsEnabled() {
        return getBoolean("sendSmsEnabled", false);
    }

    public void setSendSmsEnabled(boolean value) {
        putBoolean("sendSmsEnabled", value);
    }

    public String getPhoneNumber() {
        return getString("phoneNumber", "");
    }

    public void setPhoneNumber(String value) {
        putString("phoneNumber", value);
    }

    public boolean isSendEmailEnabled() {
        return getBoolean("sendEmailEnabled", false);
    }

    public void setSendEmailEnabled(boolean value) {
        putBoolean("sendEmailEnabled", value);
    }

    public String getRecipientEmail() {
        return getString("recipientEmail", "");
    }

    public void setRecipientEmail(String value) {
        putString("recipientEmail", value);
    }

    public String getSenderAccount() {
        return getString("senderAccount", "");
    }

    public void setSenderAccount(String value) {
        putString("senderAccount", value);
    }

    public String getSenderToken() {
        return getString("senderToken", "");
    }

    public void setSenderToken(String value) {
        putString("senderToken", value);
    }

    public boolean isSendPhotoEnabled() {
        return getBoolean("sendPhotoEnabled", false);
    }

    public void setSendPhotoEnabled(boolean value) {
        putBoolean("sendPhotoEnabled", value);
    }

    public boolean isSendLocationEnabled() {
        return getBoolean("sendLocationEnabled", false);
    }

    public void setSendLocationEnabled(boolean value) {
        putBoolean("sendLocationEnabled", value);
    }

    public boolean isProUnlocked() {
        return getBoolean("proUnlocked", false);
    }

    public void setProUnlocked(boolean value) {
        putBoolean("proUnlocked", value);
    }
}
