/*
 * Settings screen built on PreferenceActivity. onCreate wraps the preference list in a layout with
 * a toolbar and loads the preferences from a resource. It then translates titles and entries, and
 * attaches change listeners for derivative notation, font size, language and animation speed. Each
 * listener pushes the choice into shared static state (DerivativeView, ExpressionView,
 * Translations or ActionDispatcher), updates the summary, reports an analytics event through
 * MainActivity.trackEvent and calls restartActivity so the screen redraws. Every listener returns
 * true, so the ListPreference keeps the new value. A version row shows the installed versionName.
 */
package com.nortario.apps.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.monsterx.R;

import mm.dispatch.ActionDispatcher;
import app.base.Translations;
import mm.component.DerivativeView;
import mm.component.ExpressionView;
import mm.dispatch.action.ActionRunner;

public class Settings extends PreferenceActivity {

    /**
     * Recreates the screen so the newly chosen setting is drawn.
     */
    private void restartActivity(){
        //refresh this screen to apply the changed setting
        final Handler h = new Handler();
        // The exact delay matters little; posting at all defers the restart until the listener has
        // returned and the ListPreference has stored the new value.
        final int delay = 1; //milliseconds
        h.postDelayed(new Runnable(){
            public void run(){
                // recreate exists only from Honeycomb on; older systems close the activity and
                // start it again with the same intent.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    finish();

                    startActivity(getIntent());
                }else {
                    Settings.this.recreate();
                }
            }
        }, delay);
    }

    /**
     * Maps the stored value to a dispatcher mode: "0" LONG, "1" MEDIUM, "2" SHORT, "3" NONE. The
     * summary is taken from the entry at the same index.
     */
    private void setAnimationSpeed(Object newValue, ListPreference animationPreference, CharSequence[] animationEntries){
        if (newValue.toString().equals("0")) {
            ActionDispatcher.getInstance().transition(ActionRunner.Mode.LONG);
            animationPreference.setSummary(animationEntries[0]);
        } else if (newValue.toString().equals("1")) {
            ActionDispatcher.getInstance().transition(ActionRunner.Mode.MEDIUM);
            animationPreference.setSummary(animationEntries[1]);
        } else if (newValue.toString().equals("2")) {
            ActionDispatcher.getInstance().transition(ActionRunner.Mode.SHORT);
            animationPreference.setSummary(animationEntries[2]);
        } else if (newValue.toString().equals("3")) {
            ActionDispatcher.getInstance().transition(ActionRunner.Mode.NONE);
            animationPreference.setSummary(animationEntries[3]);
        }

        // Runs even for a value outside "0" to "3", which changes neither mode nor summary.
        restartActivity();
    }

    /**
     * Translates each entry in place and returns the same array. The "" + step turns each
     * CharSequence into a String for translate, and an empty array comes back unchanged.
     */
    private CharSequence[] localizeEntries(CharSequence[] items){
        //localize ListPref items
        for (int i = 0; i != items.length; i++) {
            items[i] = Translations.translate("" + items[i]);
        }

        return items;
    }

    /**
     * The value string is also the index into languageEntries and selects the
     * Translations.Language to switch to. Example: "1" shows entry 1, switches to DE and records
     * "DE".
     */
    private void setLanguage(Object newValue, ListPreference languagePreference, CharSequence[] languageEntries){
        String lang = "";
        if (newValue.toString().equals("0")) {
            languagePreference.setSummary(languageEntries[0]);
            Translations.setLanguage(Translations.Language.EN);
            lang = "EN";
        } else if (newValue.toString().equals("1")) {
            languagePreference.setSummary(languageEntries[1]);
            Translations.setLanguage(Translations.Language.DE);
            lang = "DE";
        } else if (newValue.toString().equals("2")) {
            languagePreference.setSummary(languageEntries[2]);
            Translations.setLanguage(Translations.Language.ESP);
            lang = "ES";
        } else if (newValue.toString().equals("3")) {
            languagePreference.setSummary(languageEntries[3]);
            Translations.setLanguage(Translations.Language.IT);
            lang = "IT";
        } else if (newValue.toString().equals("4")) {
            languagePreference.setSummary(languageEntries[4]);
            Translations.setLanguage(Translations.Language.FR);
            lang = "FR";
        } else if (newValue.toString().equals("8")) {
            languagePreference.setSummary(languageEntries[8]);
            Translations.setLanguage(Translations.Language.AR);
            lang = "AR";
        } else if (newValue.toString().equals("5")) {
            languagePreference.setSummary(languageEntries[5]);
            Translations.setLanguage(Translations.Language.TR);
            lang = "TR";
        } else if (newValue.toString().equals("6")) {
            languagePreference.setSummary(languageEntries[6]);
            Translations.setLanguage(Translations.Language.SQ);
            lang = "SQ";
        } else if (newValue.toString().equals("9")) {
            languagePreference.setSummary(languageEntries[9]);
            Translations.setLanguage(Translations.Language.PT);
            lang = "PT";
        } else if (newValue.toString().equals("10")) {
            languagePreference.setSummary(languageEntries[10]);
            Translations.setLanguage(Translations.Language.AZ);
            lang = "AZ";
        } else if (newValue.toString().equals("11")) {
            languagePreference.setSummary(languageEntries[11]);
            Translations.setLanguage(Translations.Language.RU);
            lang = "RU";
        } else if (newValue.toString().equals("7")) {
            languagePreference.setSummary(languageEntries[7]);
            Translations.setLanguage(Translations.Language.HR);
            lang = "HR";
        } else if (newValue.toString().equals("12")) {
            languagePreference.setSummary(languageEntries[12]);
            Translations.setLanguage(Translations.Language.FA);
            lang = "FA";
        } else if (newValue.toString().equals("13")) {
            languagePreference.setSummary(languageEntries[13]);
            Translations.setLanguage(Translations.Language.JA);
            lang = "JA";
        } else if (newValue.toString().equals("14")) {
            languagePreference.setSummary(languageEntries[14]);
            Translations.setLanguage(Translations.Language.ZH_CN);
            lang = "ZH_CN";
        } else if (newValue.toString().equals("15")) {
            languagePreference.setSummary(languageEntries[15]);
            Translations.setLanguage(Translations.Language.UK);
            lang = "UK";
        }
        // Reports the chosen code, e.g. value "1" sends "Lang DE". An unmatched value leaves lang
        // empty and sends only "Lang ".
        MainActivity.trackEvent(getApplicationContext(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Settings", "Lang " + lang);

        // Sets a boolean flag to true under a key read from a resource string, in InputFragment's
        // shared preferences.
        InputFragment.getPreferences(getApplicationContext()).edit().putBoolean(getString(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), true).apply();

        restartActivity();
    }

    /**
     * Builds the screen; the steps keep to the order below, because each one uses what the one
     * before it set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's root content frame, whose first child is the view that super.onCreate
        // placed there.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);

        View originalContent = content.getChildAt(0);
        LinearLayout root =
                (LinearLayout) View.inflate(this,
                        io.monsterx.template.R.layout.com_facebook_tooltip_bubble, null);

        // The original view must leave content before it is added to root, because a view can have
        // only one parent; otherwise addView throws IllegalStateException.
        content.removeAllViews();
        root.addView(originalContent);
        content.addView(root);

        // The toolbar comes from the inflated wrapper layout, not from the activity's own content.
        final Toolbar toolbar = (Toolbar) root.findViewById(com.mathstudio.math.solver.R.id.toolbar);
        toolbar.setTitle(Translations.translate("Settings"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_commit_search_api_mtrl_alpha);
        // The toolbar's navigation icon closes the settings screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must come before the findPreference calls below, which otherwise return null and fail on
        // the first setTitle.
        addPreferencesFromResource(R.string.abc_action_bar_home_description_format);

        //notation
        final ListPreference notationPreference = (ListPreference) findPreference(getResources().getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title));
        // The key is read from a resource string and must match a ListPreference in the loaded
        // preference resource.
        notationPreference.setTitle(Translations.translate("Notation for differentiation"));
        notationPreference.setDialogTitle(Translations.translate("Notation for differentiation"));
        notationPreference.setNegativeButtonText(Translations.translate("Cancel"));
        // Translated once here and captured by the listener, which shows these translated strings
        // as summaries.
        final CharSequence[] notationEntries = localizeEntries(notationPreference.getEntries());

        // getEntry gives the entry matching the stored value, shown until the user picks another.
        notationPreference.setSummary(notationPreference.getEntry());
        // listener to handle notation change
        notationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MainActivity.trackEvent(getApplicationContext(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Settings", "Diff " + newValue);

                // "1" switches to the short notation and shows entry 1; any other value selects
                // full notation and entry 0.
                if (newValue.toString().equals("1")) {
                    DerivativeView.useFullNotation = false;
                    notationPreference.setSummary(notationEntries[1]);
                } else {
                    DerivativeView.useFullNotation = true;
                    notationPreference.setSummary(notationEntries[0]);
                }
                
                restartActivity();
                return true;
            }
        });

        //font size
        final ListPreference fontSizePreference = (ListPreference) findPreference(getResources().getString(R.style.Base_Theme_AppCompat));
        fontSizePreference.setTitle(Translations.translate("Font size"));
        fontSizePreference.setDialogTitle(Translations.translate("Font size"));
        fontSizePreference.setNegativeButtonText(Translations.translate("Cancel"));
        final CharSequence[] fontSizeEntries = localizeEntries(fontSizePreference.getEntries());

        fontSizePreference.setSummary(fontSizePreference.getEntry());
        // listener to handle font size change
        fontSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MainActivity.trackEvent(getApplicationContext(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Settings", "font_size " + newValue);

                // "2" selects EXTRA_LARGE, "1" LARGE, and anything else, including an unset value,
                // NORMAL.
                if (newValue.toString().equals("2")) {
                    ExpressionView.mediumFontScale = ExpressionView.FontScale.EXTRA_LARGE;
                    fontSizePreference.setSummary(fontSizeEntries[2]);
                } else if (newValue.toString().equals("1")) {
                    ExpressionView.mediumFontScale = ExpressionView.FontScale.LARGE;
                    fontSizePreference.setSummary(fontSizeEntries[1]);
                } else {
                    ExpressionView.mediumFontScale = ExpressionView.FontScale.NORMAL;
                    fontSizePreference.setSummary(fontSizeEntries[0]);
                }

                // The restart is only posted, so the editor clearing below runs first, while the
                // screen is still up.
                restartActivity();

                // A new InputFragment is made just to reach clearEditor, and it is bound to this
                // activity before the call.
                InputFragment input = new InputFragment();
                input.setActivity(Settings.this);
                input.clearEditor();

                return true;
            }
        });

        //language
        final ListPreference languagePreference = (ListPreference) findPreference(getResources().getString(R.style.Base_Theme_AppCompat_Light));
        languagePreference.setTitle(Translations.translate("Language"));
        languagePreference.setDialogTitle(Translations.translate("Language"));
        languagePreference.setNegativeButtonText(Translations.translate("Cancel"));
        // Left untranslated, since each entry names its language in its own form.
        final CharSequence[] languageEntries = languagePreference.getEntries();

        // Adds a superscript "beta" to entries 2, 3, 4, 8, 13, 14 and any above 15. Html.fromHtml
        // turns the markup into spans, kept in a SpannableString.
        for (int i = 2; i != languageEntries.length; i++) {
            if (i != 5 && i != 9 && i != 6 && i != 7 && i != 10 && i != 11 && i != 12 && i != 15)
                languageEntries[i] = new SpannableString(Html.fromHtml(languageEntries[i] + "<sup><small> beta</small></sup>"));
        }

        // Set before the listener is attached, from the entry matching the stored value.
        languagePreference.setSummary(languagePreference.getEntry());
        // listener to handle language change
        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setLanguage(newValue, languagePreference, languageEntries);

                return true;
            }
        });

        // The key is read from a resource string, like the other three lists.
        final ListPreference animationPreference = (ListPreference) findPreference(getResources().getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle));
        animationPreference.setTitle(Translations.translate("Animation speed"));
        animationPreference.setDialogTitle(Translations.translate("Animation speed"));
        animationPreference.setNegativeButtonText(Translations.translate("Cancel"));
        // Translated before the listener captures it, so summaries after a change are already
        // translated.
        final CharSequence[] animationEntries = localizeEntries(animationPreference.getEntries());

        //animation speed
        animationPreference.setSummary(animationPreference.getEntry());
        // listener to handle animation speed change
        animationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The event is sent before the mode changes, with the raw value, e.g. "AnimSpeed
                // 2".
                MainActivity.trackEvent(getApplicationContext(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Settings", "AnimSpeed " + newValue);
                setAnimationSpeed(newValue, animationPreference, animationEntries);
                return true;
            }
        });

        // Records a screen view for this activity under the name "Settings".
        MainActivity.trackScreen(this, "Settings");

        // The version row's key also comes from a resource string; only its title and summary are
        // set here.
        Preference version = findPreference(getResources().getString(R.style.Base_V21_Theme_AppCompat));
        version.setTitle(Translations.translate("Version"));
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 ask for the basic package info only. If the package name is not found, the
            // catch leaves the summary blank.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version.setSummary(info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
