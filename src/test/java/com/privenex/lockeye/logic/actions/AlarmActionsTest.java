/*
 * Checks the photo, location map and email actions that a fired alarm starts. setUp sets no delay
 * and turns on email with a fixed recipient and sender. Each test then enables actions, and may
 * add the sender account with an auth token and start SmtpServer, which writes the mail it
 * receives as .eml files into a temporary folder. startAlarm starts AlarmService through
 * AlarmReceiver. The tests wait for the service's worker to launch FotorActivity or
 * LocationActivity, build those activities so they can finish, read the mail back with awaitEmail,
 * compare attachments byte for byte, and wait for the service to stop itself. tearDown stops the
 * service, waits for its worker and stops the server.
 */
package com.privenex.lockeye.logic.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.privenex.lockeye.logic.AlarmServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.config.AppSettings;
import com.privenex.lockeye.logic.AlarmReceiver;
import com.privenex.lockeye.logic.AlarmService;
import com.privenex.lockeye.logic.actions.fotor.FotorActivity;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import stub.smtp.SmtpServer;

/**
 * The alarm's photo, map and email actions, as a fired alarm starts them; mail goes to the SMTP
 * stand-in on 587.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActionsTest {

    /**
     * Gives each test a new folder that is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AppSettings settings;
    /**
     * Both stay null unless startServer runs, which is why tearDown checks server for null.
     */
    private SmtpServer server;
    private File mailDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = App.getSettings();
        // No delay, so the alarm fires as soon as the service starts.
        settings.setAlarmDelay(0);
        settings.setSendEmailEnabled(true);
        settings.setRecipientEmail("owner@example.com");
        settings.setSenderAccount("guard@example.com");
    }

    @After
    public void tearDown() throws Exception {
        AlarmService.stopCurrent();
        // A worker left running would clear the next test's alarm flags when it ends.
        await(() -> !AlarmService.isWorking());
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void photoIsStoredOnTheRecordAndEmailedAttached() throws Exception {
        settings.setTakePictureEnabled(true);
        App.getSettings().setProUnlocked(true);
        settings.setSendPhotoEnabled(true);
        // The account is added before the alarm starts, so the worker finds it when it sends.
        addAccount();
        startServer();
        ServiceController<AlarmService> service = startAlarm();

        // The first activity the worker starts is the camera.
        Intent camera = awaitStartedActivity();
        assertEquals(FotorActivity.class.getName(), camera.getComponent().getClassName());
        // Running the camera activity's lifecycle lets it take and store the photo.
        Robolectric.buildActivity(FotorActivity.class, camera).setup();

        MimeMessage mail = awaitEmail();
        // The photo path is kept on the record as a URI, and is turned back into a file here.
        File photo = new File(Uri.parse(App.getStore().getAll().get(0).getPhotoPath()).getPath());
        assertEquals(picturesDir(), photo.getParentFile());
        assertTrue(photo.getName().startsWith("alarm_"));
        assertAttached(mail, photo);
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        // The log row's photo button opens it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ListView log = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.list);
        await(() -> log.getCount() > 0);
        // Builds row 0's view straight from the adapter, with no need for the list to lay it out
        // first.
        log.getAdapter().getView(0, null, log).findViewById(R.id.photo_icon).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(photo), view.getData());
    }

    @Test
    public void locationGivesAMapSnapshotThatIsEmailed() throws Exception {
        settings.setSendLocationEnabled(true);
        addAccount();
        startServer();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, which is the one that simulateLocation feeds
        // below.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<AlarmService> service = startAlarm();

        Intent intent = awaitStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(LocationActivity.class, intent).setup();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        shadowOf(locations).simulateLocation(location);

        MimeMessage mail = awaitEmail();
        // Exactly one file starting with map_ must be in the pictures directory.
        File[] maps = picturesDir().listFiles((dir, name) -> name.startsWith("map_"));
        assertEquals(1, maps.length);
        assertAttached(mail, maps[0]);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noLocationProviderGivesNoMapButTheTextEmail() throws Exception {
        settings.setSendLocationEnabled(true);
        addAccount();
        startServer();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the location activity finishes at once and no map is made.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ServiceController<AlarmService> service = startAlarm();

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, awaitStartedActivity())
                .setup().get();
        assertTrue(activity.isFinishing());
        // The mail then carries only the default body text.
        assertEquals(app.getString(R.string.uiSettings_action_defaultMsgBody), awaitEmail().getContent().toString().trim());
        assertEquals(0, picturesDir().list().length);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void photoAndMapWithoutEmailEndTheAlarm() throws Exception {
        // With email off, the photo and map actions alone must still end the alarm.
        settings.setSendEmailEnabled(false);
        settings.setTakePictureEnabled(true);
        settings.setSendLocationEnabled(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ServiceController<AlarmService> service = startAlarm();

        // The camera and the map screen, in whichever order they arrive.
        for (int i = 0; i < 2; i++) {
            // Class.forName loads the activity named by the intent, and asSubclass lets
            // Robolectric build it whatever its type.
            Intent intent = awaitStartedActivity();
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        }
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void locationEmailCarriesTheMessageText() throws Exception {
        startServer();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // Called directly, with no alarm running and no account added; the mail's first part must
        // carry the body text.
        MessageActions.sendEmailMessage(app, null, location);

        MimeMultipart parts = (MimeMultipart) awaitEmail().getContent();
        assertEquals(app.getString(R.string.uiSettings_action_defaultMsgBody),
                parts.getBodyPart(0).getContent().toString().trim());
    }

    @Test
    public void textEmailReachesTheRecipient() throws Exception {
        addAccount();
        startServer();
        // Only email is enabled here, so the mail carries the plain body text with no attachment.
        ServiceController<AlarmService> service = startAlarm();

        MimeMessage mail = awaitEmail();
        assertEquals(app.getString(R.string.uiSettings_action_defaultMsgSubject), mail.getSubject());
        assertEquals("owner@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(app.getString(R.string.uiSettings_action_defaultMsgBody), mail.getContent().toString().trim());
        // The wait for dismissal ends once the email has gone.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noAccountSendsNothingAndTheAlarmGoesOn() throws Exception {
        startServer();
        // No account is added, so nothing reaches the server.
        ServiceController<AlarmService> service = startAlarm();

        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(AlarmState.ALARM, App.getStore().getAll().get(0).getEvent());
        // The mail folder stays empty.
        assertEquals(0, mailDir.list().length);
    }

    @Test
    public void failedSendEndsTheAlarmAsUsual() {
        addAccount();
        // startServer is never called, so nothing listens for the send.
        ServiceController<AlarmService> service = startAlarm();

        // No server listens on 587: the send fails and the alarm still ends once it is done.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(AlarmState.ALARM, App.getStore().getAll().get(0).getEvent());
    }

    private void addAccount() {
        // The account name matches the sender set in setUp; it is given an auth token for the mail
        // scope.
        Account account = new Account("guard@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://mail.google.com/", "token");
    }

    private void startServer() throws Exception {
        mailDir = folder.newFolder("mail");
        // Listens on 587 using the keystore file and password given here, and writes each received
        // message into mailDir.
        server = new SmtpServer(587, new File("target/smtp.p12"), "changeit".toCharArray(), mailDir);
        server.start();
    }

    private ServiceController<AlarmService> startAlarm() {
        // Starts the service as a fired alarm would; the intent it starts is then read from the
        // shadow application.
        AlarmReceiver.startAlarmService();
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    private File picturesDir() {
        // The external pictures directory, where the photo and the map both land.
        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** The service's worker starts the action's activity. */
    private Intent awaitStartedActivity() {
        // A one-element array lets the lambda hand the intent back out.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private MimeMessage awaitEmail() throws Exception {
        // First waits for at least one .eml file in the mail folder.
        await(() -> mailDir.list((dir, name) -> name.endsWith(".eml")).length > 0);
        // The stand-in's session ends only when the app closes its connection.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("smtp-stub-session")));
        // Parses the first .eml file with a session built from empty properties.
        try (InputStream in = new FileInputStream(mailDir.listFiles((dir, name) -> name.endsWith(".eml"))[0])) {
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    private static void assertAttached(MimeMessage mail, File file) throws Exception {
        // The attachment is body part 0; both its file name and its bytes must match the file on
        // disk.
        MimeBodyPart part = (MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(0);
        assertEquals(file.getName(), part.getFileName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), part.getInputStream().readAllBytes());
    }
}
