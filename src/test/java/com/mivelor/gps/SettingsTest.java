/*
 * Robolectric tests of the settings screen and the two permission dialogs. The joystick checkbox
 * is saved to storage and, while the mock service runs, stops or starts StikcerService; the
 * location row opens the system location settings. openSettingsAndReturn clicks a dialog's
 * positive button, checks the settings intent started for a result, then delivers a cancelled
 * result and expects the dialog closed. NotTheMockLocationApp makes setTestProviderEnabled throw,
 * which brings up the mock-location dialog.
 */
package com.mivelor.gps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.mivelor.gps.util.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import service.MockGpsService;
import service.StikcerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * A device where this app is not the chosen mock-location app.
     */
    @Implements(LocationManager.class)
    public static class NotTheMockLocationApp extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            throw new SecurityException("not the mock location app");
        }
    }

    @Test
    public void joystickCheckboxIsSavedAndStopsOrStartsTheOverlayWhileMocking() {
        // Overlays are allowed so the joystick overlay service may start.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startApp();
        // The mock service runs so the checkbox acts on StikcerService. The sticker controller is
        // kept to destroy the service after the stop request.
        Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1);
        ServiceController<StikcerService> sticker = Robolectric.buildService(StikcerService.class).create().startCommand(0, 1);
        openDrawerItem(activity, R.id.nav_setting);
        View root = screen(activity, MainActivity.FRAGMENT_TAG_SETTING).getView();
        CheckBox joystick = (CheckBox) root.findViewById(R.id.setting_joystick_visiable);
        // The flag starts true, so the first click turns it off and the second turns it back on.
        assertTrue(joystick.isChecked());

        joystick.performClick();
        assertFalse(StorageUtil.getJoystickFlag());
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(StikcerService.class.getName(), stopped.getComponent().getClassName());
        // The shadow only records the stop request, so the controller's destroy runs the service's
        // teardown.
        sticker.destroy();

        joystick.performClick();
        assertTrue(StorageUtil.getJoystickFlag());
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(StikcerService.class.getName(), started.getComponent().getClassName());

        root.findViewById(R.id.setting_location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Clicks the dialog's settings button and comes back from the settings screen it opened.
     */
    private static Intent openSettingsAndReturn(MainActivity activity, String action) {
        // This takes the last dialog shown, so the caller must arrange the device so that the
        // wanted dialog is the last one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, settings.intent.getAction());
        // Even a cancelled result must close the dialog.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        return settings.intent;
    }

    @Test
    public void overlayPermissionDialogOpensItsSettingsAndClosesOnReturn() {
        Intent settings = openSettingsAndReturn(startApp(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The overlay settings are opened for this package as a "package:" URI.
        assertEquals("package:com.mivelor.gps", settings.getDataString());
    }

    @Test
    @Config(shadows = NotTheMockLocationApp.class)
    public void mockLocationDialogOpensDeveloperSettingsAndClosesOnReturn() {
        // Overlays are allowed so the overlay dialog does not appear, and the latest dialog is the
        // mock-location one.
        ShadowSettings.setCanDrawOverlays(true);
        openSettingsAndReturn(startApp(), Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }
}
