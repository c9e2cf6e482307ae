package com.privenex.lockeye.logic.actions;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;
import com.privenex.lockeye.App;
import com.privenex.taflib.helpers.FileNameUtils;
import com.privenex.taflib.helpers.Logger;

import java.io.InputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class EmailSender {
    private Session session;

    Context context;

    String smtpHost = "";
    int smtpPort = 587;
    String username;
    String password;

    public EmailSender(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;

        Properties props = new Properties();
        props.put("mail.smtp.starttls.enable","true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.sasl.enable","false");
        session = Session.getInstance(props);
        session.setDebug(App.debugMode);
    }

    public SMTPTransport connectTransport() throws MessagingException {
        SMTPTransport transport = new SMTPTransport(session, null);

        transport.connect(smtpHost, smtpPort, username, null);

        String authString = "";
        byte [] encodedBytes = BASE64EncoderStream.encode(String.format(authString, username, password).getBytes());

        transport.issueCommand("" + new String(encodedBytes), 235);

        return transport;
    }

    public synchronized void sendTextEmail(String subject, String msg, String recipient) {
        try (SMTPTransport transport = connectTransport()) {

            MimeMessage message = createMessage(subject, msg, recipient);
            message.setDataHandler(new DataHandler(new ByteArrayDataSource(msg.getBytes(), "text/plain")));

            transport.sendMessage(message, message.getAllRecipients());
        }
        catch (Exception e) {
            Logger.reportException(e);
        }
    }


    public synchronized void sendLocationEmail(String subject, String msg, String recipient, Location location) {
        try (SMTPTransport transport = connectTransport()) {

            MimeMessage message = createMessage(subject, msg, recipient);

            Multipart multipart = new MimeMultipart();

            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(msg);
            multipart.addBodyPart(textPart);

            // Add location
            MimeBodyPart locationPart = new MimeBodyPart();
            String url = "";
            url += "" + location.getLatitude() + "";
            url += "" + location.getLongitude() + "";
            locationPart.setContent(url, "text/html");
            multipart.addBodyPart(locationPart);


            message.setContent(multipart);

            transport.sendMessage(message, message.getAllRecipients());
        }
        catch (Exception e) {
            Logger.reportException(e);
        }
    }

    public synchronized void sendImageEmail(String subject, String msg, String recipient, Uri uri) {
        try (SMTPTransport transport = connectTransport()) {

            MimeMessage message = createMessage(subject, msg, recipient);

            Multipart multipart = new MimeMultipart();

            // Add image
            MimeBodyPart imagePart = new MimeBodyPart();

            DataSource dataSource;
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                dataSource = new ByteArrayDataSource(is, "image/*");
            }
            imagePart.setDataHandler(new DataHandler(dataSource));
            String fileName = FileNameUtils.getDisplayName(context, uri);
            imagePart.setFileName(fileName);
            imagePart.setDisposition("inline");
            imagePart.setHeader("Content-ID", "<vogue>");
            multipart.addBodyPart(imagePart);


            // Add body
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setContent("<img src=\"cid:vogue\">", "text/html");
            multipart.addBodyPart(htmlPart);


            message.setContent(multipart);


            transport.sendMessage(message, message.getAllRecipients());
        }
        catch (Exception e) {
            Logger.reportException(e);
        }
    }


    private MimeMessage createMessage(String subject, String msg, String recipient) {
        MimeMessage message = null;
        try {
            message = new MimeMessage(session);
            message.setSender(new InternetAddress(username));
            message.setSubject(subject);

            if (recipient.indexOf(',') > 0) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
            }
            else {
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            }
        }
        catch (Exception e) {
            Logger.reportException(e);
            message = null;
        }

        return message;
    }




}
