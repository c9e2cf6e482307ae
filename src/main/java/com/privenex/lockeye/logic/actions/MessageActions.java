package com.privenex.lockeye.logic.actions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.privenex.lockeye.App;
import com.privenex.lockeye.util.InputValidator;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;

import java.io.File;

public class MessageActions {
    public static String tag = MessageActions.class.getSimpleName();



    public static boolean canSendSms() {
        return App.getSettings().isSendSmsEnabled() && InputValidator.isPhoneNumber(App.getSettings().getPhoneNumber());
    }

    public static void sendSms(Context context) {
        String defaultBody = context.getResources().getString(R.string.uiSettings_action_defaultMsgBody);
        String recipientNumber = App.getSettings().getPhoneNumber();
        Logger.logTagged(tag, "sendSms " + recipientNumber);
        try {
            SmsManager smsManager = SmsManager.getDefault();

            smsManager.sendTextMessage(recipientNumber, null, defaultBody, null, null);
        }
        catch (Exception e) {
            Logger.reportException(e);
        }
     }

    public static boolean canSendEmail() {
        return App.getSettings().isSendEmailEnabled() && InputValidator.isEmailAddress(App.getSettings().getRecipientEmail());
    }
    public static void sendEmail(Context context) {
        sendEmailMessage(context, null, null);
    }
    public static void sendEmailWithFile(Context context, String filePath) {
        sendEmailMessage(context, filePath == null ? null : Uri.fromFile(new File(filePath)), null);
    }
    public static void sendEmailWithAttachment(Context context, Uri uri) {
        sendEmailMessage(context, uri, null);
    }

    public static void sendEmailMessage(Context context, Uri attachedImage, Location location) {
        String defaultSubject = context.getResources().getString(R.string.uiSettings_action_defaultMsgSubject);
        String defaultBody = context.getResources().getString(R.string.uiSettings_action_defaultMsgBody);
        String senderEmail = App.getSettings().getSenderAccount();
        String senderPassword = App.getSettings().getSenderToken();
        String recipientEmail = App.getSettings().getRecipientEmail();
        Logger.logTagged(tag, "recipientEmail " + recipientEmail);

        try {
            EmailSender emailSender = new EmailSender(context, senderEmail, senderPassword);

            if (attachedImage != null)
                emailSender.sendImageEmail(defaultSubject, defaultBody, recipientEmail, attachedImage);

            else if (location != null )
                emailSender.sendLocationEmail(defaultSubject, defaultBody, recipientEmail, location);

            else
                emailSender.sendTextEmail(defaultSubject, defaultBody, recipientEmail);
        }
        catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public static void resetAuthToken (Context context) {
        String senderEmail = App.getSettings().getSenderAccount();
        String senderPassword = App.getSettings().getSenderToken();
        try {
            Account account = findAccount(context, senderEmail);

            AccountManager accountManager = AccountManager.get(context);
            accountManager.invalidateAuthToken(account.type, senderPassword);

            App.getSettings().setSenderToken("");
        }catch (Exception ex) {
            Logger.reportException(ex);
        }
    }

    public static boolean requestAuthToken(Context context, AccountManagerCallback<Bundle> callback) {
        boolean result = true;
        try {
            String senderEmail = App.getSettings().getSenderAccount();
            AccountManager accountManager = AccountManager.get(context);
            Account account = findAccount(context, senderEmail);
            if ( account == null) {
                throw new Exception("User not found " + senderEmail);
            }
            accountManager.getAuthToken(account, "oauth2:https://mail.google.com/", null, true, callback , null);

        }catch (Exception ex) {
            Logger.reportException(ex);
            result = false;
        }

        return result;
    }

    public static Account findAccount (Context context, String emailAddress) {
        Account result = null;
        Account[] accounts = AccountManager.get(context).getAccounts();

        for(int i = 0; i < accounts.length; i++) {
            if (accounts[i] != null && accounts[i].name.equals(emailAddress)) {
                result = accounts[i];
                break;
            };
        }

        return result;
    }

}
