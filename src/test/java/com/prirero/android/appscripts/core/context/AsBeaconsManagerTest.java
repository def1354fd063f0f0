/*
 * Exercises ctx.event.ibeacons from scripts run by AsExecutor while a PrireRoActivity is set up,
 * with Bluetooth enabled and coarse location granted before each test. Scan results are queued on
 * the shadow LE scanner before a script starts a radar. The app then asks for
 * BeaconsDispatcherService, which startRequestedService starts as Android would, and the radar's
 * range events reach the script. AnsweringAdvertiser makes every advertising request succeed at
 * once, so virtual beacons report start. The permission test denies location first and steps
 * through the explanation dialog and the permission request.
 */
package com.prirero.android.appscripts.core.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.Replications;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.services.BeaconsDispatcherService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

/**
 * ctx.event.ibeacons in the started app: the radio (Robolectric's Bluetooth LE shadows) hands the dispatcher's radar
 * what it hears, and a virtual beacon advertises its frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsBeaconsManagerTest.AnsweringAdvertiser.class)
public class AsBeaconsManagerTest {
    /**
     * This region UUID is used by both advertised beacons and by the service device.
     */
    private static final String HALL = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    /**
     * Robolectric's default adapter; its shadow provides the scanner and the advertiser used
     * below.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private PrireRoActivity activity;

    /** The radio answers every advertising request. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class AnsweringAdvertiser extends ShadowBluetoothLeAdvertiser {
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            // The parent records the advertising data, which the virtual beacon test reads back;
            // the callback then reports success.
            super.startAdvertising(settings, data, callback);
            callback.onStartSuccess(settings);
        }
    }

    @Before
    public void startTheApp() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The activity is kept so the permission test can read the permissions it requested and
        // answer them.
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    /**
     * Builds a 23-byte frame: two leading bytes, the UUID's 16 bytes in big-endian order, major
     * and minor as two bytes each, and one closing byte.
     */
    private static byte[] iBeaconFrame(String uuid, int major, int minor) {
        UUID id = UUID.fromString(uuid);
        return ByteBuffer.allocate(23).put((byte) 2).put((byte) 0x15).putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits()).putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    private ScanResult heard(String address, byte[] advertisement, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The name ends with the address's last two characters, so 00:11:22:33:44:03 gives Kiosk
        // 03, which the expected range string checks.
        shadowOf(device).setName("Kiosk " + address.substring(15));
        // The record is parsed from the raw advertisement bytes; the last argument is the
        // timestamp.
        return new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, 0);
    }

    private ScanResult iBeacon(String address, int major, int minor, int rssi) {
        // Builds a 27-byte record: a length byte of 26 counting the bytes after it, the byte 0xFF,
        // the two bytes 0x4C and 0, then the 23-byte frame.
        byte[] ad = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0)
                .put(iBeaconFrame(HALL, major, minor)).array();
        return heard(address, ad, rssi);
    }

    private ScanResult serviceDevice(String address, int rssi) {
        UUID id = UUID.fromString(HALL);
        // Builds an 18-byte record: a length byte of 17 counting the rest, the byte 0x07, then the
        // UUID's 16 bytes.
        ByteBuffer little = ByteBuffer.allocate(18).put((byte) 17).put((byte) 0x07);
        // The byte order is switched before the UUID is written, so each half is stored
        // little-endian, least significant half first.
        little.order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(id.getLeastSignificantBits()).putLong(id.getMostSignificantBits());
        return heard(address, little.array(), rssi);
    }

    /** Starts the service the app asked for, as Android does. */
    private ServiceController<BeaconsDispatcherService> startRequestedService() throws InterruptedException {
        // The dispatcher is requested asynchronously, so the test waits until the shadow
        // application records a started service.
        Replications.await(() -> shadowOf(PrireRoApplication.getInstance()).peekNextStartedService() != null, "the dispatcher's start");
        Intent started = shadowOf(PrireRoApplication.getInstance()).getNextStartedService();
        // create runs the service's onCreate, with the intent the app sent attached.
        return Robolectric.buildService(BeaconsDispatcherService.class, started).create();
    }

    @Test
    public void aRadarOfTheInitialisedManagerGetsTheBeaconsAndDevicesInItsRegion() throws Exception {
        // The results are queued before the script runs, so they are waiting when the radar scans.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(iBeacon("00:11:22:33:44:01", 1, 2, -60));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(iBeacon("00:11:22:33:44:02", 3, 4, -71));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(serviceDevice("00:11:22:33:44:03", -80));
        // The script initialises the manager, makes a radar for HALL, and collects a start marker
        // and any single-device range events. The first range event carrying a list of beacons
        // ends the run: the beacon entries are sorted and appended, and everything is joined by |.
        TestObserver<Object> run = AsExecutor.getInstance().performScript("function(ctx, params, done) {"
                + " var ib = ctx.event.ibeacons, seen = [];"
                + " ib.initialize({}, function(err) {"
                + "  if (err) return done(err);"
                + "  var radar = ib.createRadar({id: 'hall', uuid: params.uuid, shouldMonitorBTLE: true});"
                + "  radar.addEventListener('start', function() { seen.push('start'); });"
                + "  radar.addEventListener('error', function(e) { done(String(e)); });"
                + "  radar.addEventListener('range', function(found) {"
                + "   if (found.deviceIdentifier) { seen.push([found.uuid, found.identifier, found.rssi, found.deviceIdentifier].join(' ')); return; }"
                + "   done(null, seen.concat(found.map(function(b) {"
                + "    return [b.uuid, b.major, b.minor, b.proximity, b.rssi, b.accuracy.toFixed(2)].join(' '); }).sort()).join('|'));"
                + "  });"
                + "  radar.start();"
                + " });"
                + "}", ImmutableMap.of("uuid", HALL), "radar").test();
        // The service request comes from the running script, so the test waits for it only after
        // performScript.
        ServiceController<BeaconsDispatcherService> service = startRequestedService();

        run.awaitDone(10, TimeUnit.SECONDS);
        // Expected: the start marker, then the service device as uuid, name, rssi and address,
        // then the two beacons in sorted order as uuid, major, minor, proximity, rssi and accuracy
        // to two decimals.
        run.assertValue("start|" + HALL + " Kiosk 03 -80 00:11:22:33:44:03|"
                + HALL + " 1 2 na -60 1.12|" + HALL + " 3 4 na -71 3.98");
        service.destroy();
    }

    @Test
    public void aRadarStopsBeforeTheDispatcherHasStarted() throws Exception {
        // Stopping a radar that was never started, with no dispatcher running, must still let the
        // script reach done.
        TestObserver<Object> run = AsExecutor.getInstance().performScript("function(ctx, params, done) {"
                + " var radar = ctx.event.ibeacons.createRadar({id: 'hall', uuid: params.uuid, shouldMonitorBTLE: true});"
                + " radar.stop(); done(null, 'stopped'); }", ImmutableMap.of("uuid", HALL), "stop").test();

        run.awaitDone(10, TimeUnit.SECONDS);
        run.assertValue("stopped");
    }

    @Test
    public void aVirtualBeaconAdvertisesItsFrameUntilStopped() throws Exception {
        // The script stops the beacon from inside its own start listener, and reads isAdvertising
        // in both listeners, expecting true on start and false on stop.
        TestObserver<Object> run = AsExecutor.getInstance().performScript("function(ctx, params, done) {"
                + " var ib = ctx.event.ibeacons, seen = [];"
                + " var beacon = ib.createVirtualBeacon({identifier: 'me', uuid: params.uuid, useBTLE: false, major: 7, minor: 9});"
                + " beacon.addEventListener('start', function() {"
                + "  seen.push('start ' + beacon.isAdvertising + ' ' + beacon.isBTLE); ib.stopVirtualBeacon(beacon); });"
                + " beacon.addEventListener('stop', function() { done(null, seen.concat('stop ' + beacon.isAdvertising).join('|')); });"
                + " beacon.start();"
                + "}", ImmutableMap.of("uuid", HALL), "beacon").test();

        run.awaitDone(10, TimeUnit.SECONDS);
        run.assertValue("start true false|stop false");
        // The advertised data's bytes under id 0x4C must equal the frame built from HALL, 7 and 9.
        AdvertiseData advertised = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertArrayEquals(iBeaconFrame(HALL, 7, 9), advertised.getManufacturerSpecificData().get(0x4C));
    }

    @Test
    public void withoutTheLocationPermissionTheManagerAsksForItThenStartsAndShutsDown() throws Exception {
        // Denying overrides the grant made in startTheApp.
        shadowOf(PrireRoApplication.getInstance()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        TestObserver<Object> init = AsExecutor.getInstance().performScript("function(ctx, params, done) {"
                + " ctx.event.ibeacons.initialize({explanation_dialog: {title: 'Beacons', message: 'Find the halls'}},"
                + "  function(err) { done(err || null, 'ready'); }); }", null, "init").test();
        // The dialog appears through the main looper, so each check idles the looper first.
        Replications.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, "the explanation");
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Find the halls", shadowOf(explanation).getMessage());
        // Accepting the explanation leads on to the permission request, which the looper idle lets
        // happen.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // The grant is passed back to the activity as Android would, after which the dispatcher is
        // requested.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ServiceController<BeaconsDispatcherService> service = startRequestedService();
        init.awaitDone(10, TimeUnit.SECONDS);
        init.assertValue("ready");

        TestObserver<Object> shutdown = AsExecutor.getInstance().performScript("function(ctx, params, done) {"
                + " ctx.event.ibeacons.shutdown(function(err) { done(err || null, 'released'); }); }", null, "shutdown").test();
        // shutdown must stop the dispatcher; the service is destroyed only after that stop request
        // has been seen.
        Replications.await(() -> shadowOf(PrireRoApplication.getInstance()).getNextStoppedService() != null, "the dispatcher's stop");
        service.destroy();
        shutdown.awaitDone(10, TimeUnit.SECONDS);
        shutdown.assertValue("released");
    }
}
