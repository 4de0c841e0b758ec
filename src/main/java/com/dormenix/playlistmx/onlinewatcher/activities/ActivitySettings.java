/*
 * Settings screen that shows the stored view-type, player and theme preferences from SharedPref
 * and lets the user change them. onCreate builds the layout, then initComponent inflates a light
 * or dark settings block, fills the current-value labels and wires every row, and each change is
 * written to SharedPref at once. Theme and list-layout changes restart MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP after a short delay, while player mode and the dialog-player switch only
 * update this screen. The three chooser dialogs share one layout and read the picked row back from
 * static fields in Constant.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.adapters.AdapterViewType;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;
import com.dormenix.playlistmx.onlinewatcher.utils.Constant;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ActivitySettings extends AppCompatActivity {

    TextView txt_current_video_list, txt_current_category_list, txt_current_player_mode;
    MaterialSwitch switchTheme;
    MaterialSwitch switchDialogPlayer;
    RelativeLayout parentView;

    /**
     * Created in onCreate before initComponent, which reads it at once; every handler below uses
     * this same instance.
     */
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_settings);
        Tools.setNavigation(this);
        sharedPref = new SharedPref(this);
        // initComponent must run after sharedPref is set and after setContentView, since it reads
        // preferences and looks up views in the content layout.
        initComponent();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Tools.setupToolbar(this, toolbar, getString(R.string.title_nav_settings), true);
    }

    private void initComponent() {
        parentView = findViewById(R.id.parent_view);
        // The stub is swapped for one of two full layouts by the stored theme flag; every view
        // lookup that follows comes after inflate(), so views that belong to the chosen layout can
        // be found.
        ViewStub stub = findViewById(R.id.settings_view);
        if (sharedPref.getIsDarkTheme()) {
            stub.setLayoutResource(R.layout.include_settings_dark);
        } else {
            stub.setLayoutResource(R.layout.include_settings_light);
        }
        stub.inflate();

        txt_current_video_list = findViewById(R.id.txt_current_video_list);
        // Stored values 0, 1 and 2 map to the three labels; any other value leaves the text as the
        // layout set it.
        if (sharedPref.getChannelViewType() == 0) {
            txt_current_video_list.setText(this.getResources().getString(R.string.single_choice_default));
        } else if (sharedPref.getChannelViewType() == 1) {
            txt_current_video_list.setText(this.getResources().getString(R.string.single_choice_grid2));
        } else if (sharedPref.getChannelViewType() == 2) {
            txt_current_video_list.setText(this.getResources().getString(R.string.single_choice_grid3));
        }

        txt_current_category_list = findViewById(R.id.txt_current_category_list);
        if (sharedPref.getCategoryViewType() == 0) {
            txt_current_category_list.setText(this.getResources().getString(R.string.single_choice_list));
        } else if (sharedPref.getCategoryViewType() == 1) {
            txt_current_category_list.setText(this.getResources().getString(R.string.single_choice_grid_2));
        } else if (sharedPref.getCategoryViewType() == 2) {
            txt_current_category_list.setText(this.getResources().getString(R.string.single_choice_grid_3));
        }

        // Only 0 (portrait) and 1 (landscape) get a label, matching the two rows offered by
        // changePlayerMode.
        txt_current_player_mode = findViewById(R.id.txt_current_player_mode);
        if (sharedPref.getPlayerOrientation() == 0) {
            txt_current_player_mode.setText(this.getResources().getString(R.string.player_portrait));
        } else if (sharedPref.getPlayerOrientation() == 1) {
            txt_current_player_mode.setText(this.getResources().getString(R.string.player_landscape));
        }

        // Each of these only attaches listeners; nothing is saved until the user taps.
        onThemeChanged();
        onDialogPlayerChanged();
        changeChannelViewType();
        changeCategoryListViewType();
        changePlayerMode();

        findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ActivityPrivacyPolicy.class)));
        findViewById(R.id.btn_share).setOnClickListener(v -> Tools.shareApp(this));
        findViewById(R.id.btn_rate).setOnClickListener(v -> Tools.rateApp(this));
        // Opens the stored URL through whichever app handles ACTION_VIEW for it.
        findViewById(R.id.btn_more).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getMoreAppsUrl()))));
        findViewById(R.id.btn_about).setOnClickListener(v -> aboutDialog());
    }

    private void onThemeChanged() {
        switchTheme = findViewById(R.id.switch_theme);
        // The stored state is applied before the listener is attached, so opening the screen never
        // reaches the save-and-restart path.
        switchTheme.setChecked(sharedPref.getIsDarkTheme());
        switchTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedPref.setIsDarkTheme(isChecked);
            // After saving, MainActivity is started 200 ms later with FLAG_ACTIVITY_CLEAR_TOP,
            // which finishes the activities above an existing MainActivity in the task, this
            // screen included.
            Tools.postDelayed(() -> {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }, 200);
        });
        // Tapping the row inverts the switch: the new value is saved first, then setChecked
        // changes the switch, which also notifies the listener above because the checked state
        // changes.
        findViewById(R.id.btn_switch_theme).setOnClickListener(v -> {
            if (switchTheme.isChecked()) {
                sharedPref.setIsDarkTheme(false);
                switchTheme.setChecked(false);
            } else {
                sharedPref.setIsDarkTheme(true);
                switchTheme.setChecked(true);
            }
            Tools.postDelayed(() -> {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }, 200);
        });
    }

    private void onDialogPlayerChanged() {
        switchDialogPlayer = findViewById(R.id.switch_dialog_player);
        // Same order as the theme switch: the saved value is shown before the listener is
        // attached; this option is only saved and nothing is restarted.
        switchDialogPlayer.setChecked(sharedPref.getIsDialogPlayerOption());
        switchDialogPlayer.setOnCheckedChangeListener((buttonView, isChecked)
                -> sharedPref.setDialogPlayerOption(isChecked));
        findViewById(R.id.btn_switch_dialog_player).setOnClickListener(v -> {
            if (switchDialogPlayer.isChecked()) {
                sharedPref.setDialogPlayerOption(false);
                switchDialogPlayer.setChecked(false);
            } else {
                sharedPref.setDialogPlayerOption(true);
                switchDialogPlayer.setChecked(true);
            }
        });
    }

    // Change Channel List View Type
    private void changeChannelViewType() {
        // Opens a chooser with three rows at positions 0 to 2, matching the stored channel view
        // type values.
        findViewById(R.id.btn_channel_view_type).setOnClickListener(v -> {
            final AlertDialog dialog = new MaterialAlertDialogBuilder(ActivitySettings.this)
                    .setView(R.layout.dialog_view_type)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, (dialogInterface, which) -> {
                        // Constant.selectedChannelPosition is a static field, not dialog state;
                        // comparing it with the stored type means an unchanged pick just closes
                        // the dialog. When it differs, the new type is saved and MainActivity is
                        // restarted after 10 ms with a "channel_position" extra.
                        if (sharedPref.getChannelViewType() != Constant.selectedChannelPosition) {
                            sharedPref.updateChannelViewType(Constant.selectedChannelPosition);
                            Tools.postDelayed(() -> {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("channel_position", "channel_position");
                                startActivity(intent);
                            }, 10);
                        }
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialogInterface, which) -> dialogInterface.dismiss()).show();

            // The dialog's views are looked up only after show(), since an AlertDialog's content
            // views exist only once it has been shown.
            TextView dialog_title = dialog.findViewById(R.id.dialog_title);
            dialog_title.setText(getString(R.string.title_settings_channel_view_type));

            String[] listVideoTypes = {
                    getString(R.string.channel_view_type_list),
                    getString(R.string.channel_view_type_grid2),
                    getString(R.string.channel_view_type_grid3)
            };

            final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_type);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            AdapterViewType adapterViewType = new AdapterViewType(this, new ArrayList<>());
            adapterViewType.setListData(Arrays.asList(listVideoTypes));
            recyclerView.setAdapter(adapterViewType);

            // Posting with zero delay runs the click after the list has been laid out, so the row
            // for the stored type has a view holder; clicking it preselects the current value. If
            // no holder exists at that position, as for a stored value outside 0 to 2,
            // requireNonNull throws.
            recyclerView.postDelayed(() -> Objects.requireNonNull(recyclerView.findViewHolderForAdapterPosition(sharedPref.getChannelViewType())).itemView.performClick(),
                    0);
            // The list is made visible 250 ms later, after the preselecting click has run.
            Tools.postDelayed(() -> {
                recyclerView.setVisibility(View.VISIBLE);
            }, 250);
        });
    }

    // Change Category List View Type
    private void changeCategoryListViewType() {
        findViewById(R.id.btn_category_view_type).setOnClickListener(v -> {
            final AlertDialog dialog = new MaterialAlertDialogBuilder(ActivitySettings.this)
                    .setView(R.layout.dialog_view_type)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, (dialogInterface, which) -> {
                        // Same check as the channel chooser, but against
                        // Constant.selectedCategoryPosition, and MainActivity is restarted without
                        // an extra.
                        if (sharedPref.getCategoryViewType() != Constant.selectedCategoryPosition) {
                            sharedPref.updateCategoryViewType(Constant.selectedCategoryPosition);
                            Tools.postDelayed(() -> {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }, 10);
                        }
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialogInterface, which) -> dialogInterface.dismiss()).show();

            TextView dialog_title = dialog.findViewById(R.id.dialog_title);
            dialog_title.setText(getString(R.string.title_settings_category_view_type));

            String[] listVideoTypes = {
                    getString(R.string.category_view_type_list),
                    getString(R.string.category_view_type_grid2),
                    getString(R.string.category_view_type_grid3)
            };

            final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_type);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            AdapterViewType adapterViewType = new AdapterViewType(this, new ArrayList<>());
            adapterViewType.setListData(Arrays.asList(listVideoTypes));
            recyclerView.setAdapter(adapterViewType);

            // Preselects the row at the stored category type by the same posted click as the
            // channel chooser.
            recyclerView.postDelayed(() -> Objects.requireNonNull(recyclerView.findViewHolderForAdapterPosition(sharedPref.getCategoryViewType())).itemView.performClick(),
                    0);
            Tools.postDelayed(() -> {
                recyclerView.setVisibility(View.VISIBLE);
            }, 250);
        });
    }

    // Change Player Mode
    private void changePlayerMode() {
        // Two rows only: position 0 is portrait and 1 is landscape.
        findViewById(R.id.btn_switch_player_mode).setOnClickListener(v -> {
            final AlertDialog dialog = new MaterialAlertDialogBuilder(ActivitySettings.this)
                    .setView(R.layout.dialog_view_type)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, (dialogInterface, which) -> {
                        // Unlike the other choosers this one restarts nothing: it saves the
                        // orientation, then updates the label and shows a Snackbar on this screen.
                        if (sharedPref.getPlayerOrientation() != Constant.selectedPlayerModePosition) {
                            sharedPref.updatePlayerOrientation(Constant.selectedPlayerModePosition);
                            if (Constant.selectedPlayerModePosition == 0) {
                                txt_current_player_mode.setText(ActivitySettings.this.getResources().getString(R.string.player_portrait));
                                Snackbar.make(parentView, "player mode changed to portrait", Snackbar.LENGTH_SHORT).show();
                            } else if (Constant.selectedPlayerModePosition == 1) {
                                txt_current_player_mode.setText(ActivitySettings.this.getResources().getString(R.string.player_landscape));
                                Snackbar.make(parentView, "player mode changed to landscape", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialogInterface, which) -> dialogInterface.dismiss()).show();

            TextView dialog_title = dialog.findViewById(R.id.dialog_title);
            dialog_title.setText(getString(R.string.title_setting_player));

            String[] listVideoTypes = {
                    getString(R.string.player_portrait),
                    getString(R.string.player_landscape),
            };

            final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_type);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            AdapterViewType adapterViewType = new AdapterViewType(this, new ArrayList<>());
            adapterViewType.setListData(Arrays.asList(listVideoTypes));
            recyclerView.setAdapter(adapterViewType);

            // Preselects the stored orientation; a stored value other than 0 or 1 has no row, so
            // requireNonNull throws.
            recyclerView.postDelayed(() -> Objects.requireNonNull(recyclerView.findViewHolderForAdapterPosition(sharedPref.getPlayerOrientation())).itemView.performClick(),
                    0);
            Tools.postDelayed(() -> {
                recyclerView.setVisibility(View.VISIBLE);
            }, 250);
        });
    }

    // Information Dialog Box
    public void aboutDialog() {
        // Inflated with no parent, since the view is handed to the dialog built below.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_about, null);
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this); // dialog
        TextView txt = view.findViewById(R.id.txt_app_version);
        // The version shown is the fixed text " 1.0.0" appended to the label string, not read from
        // the package.
        txt.setText(getString(R.string.sub_about_app_version) + " 1.0.0");
        materialAlertDialogBuilder.setView(view);
        // Not cancelable, so the dialog closes only through its OK button.
        materialAlertDialogBuilder.setCancelable(false);
        materialAlertDialogBuilder.setPositiveButton(R.string.option_ok, (dialogInterface, i) -> dialogInterface.dismiss());
        materialAlertDialogBuilder.show();
    }
}
