/*
 * Robolectric tests that drive ActivitySettings the way users reach it, through MainActivity's
 * settings menu item, and check what each row writes to SharedPref and what it starts. Preferences
 * are seeded before open(), so the screen reads them on creation. Each view type dialog is opened
 * by clicking its row, and its rows are reached through the RecyclerView's view holders. Short
 * looper idles follow each click so posted work runs. A saved change is expected to relaunch
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, while cancelling or keeping the same choice must
 * start nothing.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    /**
     * This SharedPref opens the same setting file as the activities, so values written here are
     * what the screens read.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPref sharedPref = new SharedPref(app);

    // Settings as the app reaches it: from MainActivity's menu item.
    ActivitySettings open() {
        // setup() runs the whole start-up lifecycle, so the options menu exists and can be
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The shadow records the settings intent instead of launching it; building
        // ActivitySettings from that intent keeps whatever extras and flags MainActivity set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
    }

    static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due in that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    // Opens a view type dialog by its row and lets the preselection click run.
    static AlertDialog dialog(ActivitySettings settings, int row) {
        settings.findViewById(row).performClick();
        // Idling 250 ms runs the posted preselection click, so the saved row is already checked
        // when the caller looks; getLatestDialog then returns the dialog this click showed.
        idleFor(250);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static RadioButton item(AlertDialog dialog, int position) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_type);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // callers idle after each change before looking rows up.
        return (RadioButton) recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    // Clicks a row, then lets the list lay out again.
    static void choose(AlertDialog dialog, int position) {
        item(dialog, position).performClick();
        // notifyDataSetChanged only schedules a rebind, and the idle lets the layout pass update
        // each RadioButton's checked state.
        idleFor(20);
    }

    static void press(AlertDialog dialog, int button) {
        // button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, and the idle lets work posted
        // by the click run.
        dialog.getButton(button).performClick();
        idleFor(10);
    }

    static Intent relaunch(ActivitySettings settings) {
        // Each call takes the next recorded start off the queue, so two calls check two separate
        // relaunches; if nothing was started, the intent is null and the checks below fail.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP makes the relaunch replace the MainActivity that sits below settings instead
        // of stacking a second copy.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return intent;
    }

    @Test
    public void opensFromMainWithToolbarThemeAndSavedLabels() {
        // Seeds channel 2, category 1 and player 1 with the dark theme, so each label below shows
        // how a saved index maps to its text.
        sharedPref.setIsDarkTheme(true);
        sharedPref.updateChannelViewType(2);
        sharedPref.updateCategoryViewType(1);
        sharedPref.updatePlayerOrientation(1);
        ActivitySettings settings = open();
        ActionBar actionBar = settings.getSupportActionBar();
        assertEquals(app.getString(R.string.title_nav_settings), actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup parent = settings.findViewById(R.id.parent_view);
        // The second child of parent_view is a FrameLayout under the dark theme and a ScrollView
        // under the light one, so the child type shows which layout was inflated.
        assertTrue(parent.getChildAt(1) instanceof FrameLayout);
        // Channel 2 shows the three-column label, category 1 the two-column label and player 1
        // landscape.
        assertEquals(app.getString(R.string.single_choice_grid3), text(settings.findViewById(R.id.txt_current_video_list)));
        assertEquals(app.getString(R.string.single_choice_grid_2), text(settings.findViewById(R.id.txt_current_category_list)));
        assertEquals(app.getString(R.string.player_landscape), text(settings.findViewById(R.id.txt_current_player_mode)));

        sharedPref.setIsDarkTheme(false);
        // A second open in the same test builds fresh activities, so it reads the flag that was
        // just changed.
        settings = open();
        assertTrue(((ViewGroup) settings.findViewById(R.id.parent_view)).getChildAt(1) instanceof ScrollView);
    }

    @Test
    public void themeSwitchAndRowSaveAndRelaunchMainInThatTheme() {
        ActivitySettings settings = open();
        // Clicking the row, not the switch itself, turns the default light theme dark and saves it
        // at once.
        settings.findViewById(R.id.btn_switch_theme).performClick();
        assertTrue(sharedPref.getIsDarkTheme());
        // Idles past any delay before the relaunch is looked for.
        idleFor(200);
        // Building MainActivity from the relaunch intent shows that the new flag reaches
        // Tools.getTheme.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch(settings)).setup().get();
        assertEquals(R.style.AppDarkTheme, main.getThemeResId());

        // Clicking the switch directly turns the theme back to light and must also relaunch.
        settings.findViewById(R.id.switch_theme).performClick();
        assertFalse(sharedPref.getIsDarkTheme());
        idleFor(200);
        relaunch(settings);
    }

    @Test
    public void dialogPlayerSwitchAndRowSaveTheOption() {
        ActivitySettings settings = open();
        // The row and the switch both toggle the same saved flag, first from false to true and
        // then back to false.
        settings.findViewById(R.id.btn_switch_dialog_player).performClick();
        assertTrue(sharedPref.getIsDialogPlayerOption());
        settings.findViewById(R.id.switch_dialog_player).performClick();
        assertFalse(sharedPref.getIsDialogPlayerOption());
    }

    @Test
    public void channelViewTypeChangeSavesAndRelaunchesMainWithExtra() {
        // The saved channel type 1 must already be checked when the dialog opens.
        sharedPref.updateChannelViewType(1);
        ActivitySettings settings = open();
        AlertDialog dialog = dialog(settings, R.id.btn_channel_view_type);
        assertEquals(app.getString(R.string.title_settings_channel_view_type), text(dialog.findViewById(R.id.dialog_title)));
        // Three channel layouts are offered, matching indices 0 to 2.
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.recycler_view_type)).getAdapter().getItemCount());
        assertTrue(item(dialog, 1).isChecked());
        // Choosing row 2 must move the single check away from row 1.
        choose(dialog, 2);
        assertTrue(item(dialog, 2).isChecked());
        assertFalse(item(dialog, 1).isChecked());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // OK stores the new index and relaunches main; the channel_position extra carries its own
        // key name as its value.
        assertEquals(2, sharedPref.getChannelViewType());
        assertEquals("channel_position", relaunch(settings).getStringExtra("channel_position"));
    }

    @Test
    public void viewTypeDialogsSaveNothingOnCancelOrSameChoice() {
        ActivitySettings settings = open();
        AlertDialog dialog = dialog(settings, R.id.btn_channel_view_type);
        choose(dialog, 2);
        // Cancel discards the channel choice of 2.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // OK on an unchanged category must save nothing. Because the channel click wrote 2 into
        // all three Constant fields, this also relies on the category dialog's preselection
        // setting its field back to the saved 0.
        press(dialog(settings, R.id.btn_category_view_type), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, sharedPref.getChannelViewType());
        assertEquals(0, sharedPref.getCategoryViewType());
        // Neither dialog may have started an activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void categoryViewTypeChangeSavesAndRelaunchesMain() {
        ActivitySettings settings = open();
        AlertDialog dialog = dialog(settings, R.id.btn_category_view_type);
        assertEquals(app.getString(R.string.title_settings_category_view_type), text(dialog.findViewById(R.id.dialog_title)));
        // The category dialog opens on row 0, the default.
        assertTrue(item(dialog, 0).isChecked());
        choose(dialog, 1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, sharedPref.getCategoryViewType());
        // A category change relaunches main without the channel_position extra.
        assertNull(relaunch(settings).getStringExtra("channel_position"));
    }

    @Test
    public void playerModeChangeSavesUpdatesLabelAndShowsSnackbar() {
        ActivitySettings settings = open();
        AlertDialog dialog = dialog(settings, R.id.btn_switch_player_mode);
        // Player mode offers two choices, portrait and landscape.
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.recycler_view_type)).getAdapter().getItemCount());
        choose(dialog, 1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, sharedPref.getPlayerOrientation());
        // Player mode does not relaunch: the label updates in place and a snackbar confirms the
        // change.
        assertEquals(app.getString(R.string.player_landscape), text(settings.findViewById(R.id.txt_current_player_mode)));
        // The snackbar text view is found by the Material library's own id.
        assertEquals("player mode changed to landscape", text(settings.findViewById(com.google.android.material.R.id.snackbar_text)));
    }

    @Test
    public void privacyPolicyRowShowsTheSavedPolicy() {
        // Only the policy argument matters here, and it is saved through the same method that the
        // config flow uses.
        sharedPref.saveCredentials("key", "https://example.com/more", "<p>Policy</p>", "");
        ActivitySettings settings = open();
        settings.findViewById(R.id.btn_privacy_policy).performClick();
        ActivityPrivacyPolicy policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The shadow WebView records the last loadDataWithBaseURL call, whose data must be the
        // saved HTML unchanged.
        assertEquals("<p>Policy</p>", shadowOf((android.webkit.WebView) policy.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void shareRateAndMoreAppsSendTheirIntents() {
        // The more-apps target must be the URL saved in the credentials.
        sharedPref.saveCredentials("key", "https://example.com/more", "", "");
        ActivitySettings settings = open();
        settings.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_content)));
        settings.findViewById(R.id.btn_rate).performClick();
        // The rate intent's data ends with the store query for this package.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("?id=com.dormenix.playlistmx.onlinewatcher"));
        settings.findViewById(R.id.btn_more).performClick();
        assertEquals("https://example.com/more", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionAndHomeGoesBack() {
        ActivitySettings settings = open();
        settings.findViewById(R.id.btn_about).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The about dialog joins the version label and the app's version name with one space.
        assertEquals(app.getString(R.string.sub_about_app_version) + " 1.0.0", text(dialog.findViewById(R.id.txt_app_version)));
        // The toolbar's home item must finish settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

}
