package com.nortario.apps.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.base.Translations;

/**
 * Lists the keyboard tours. Picking one opens the input screen, which plays the tour named by the
 * "help" extra.
 */
public class Help extends Activity {

    /** Tour keys, as InputFragment.showNextTutorialStep knows them. */
    static final String[] TOPICS = {"quotient", "root", "log", "trig", "ln", "eq", "ineq", "integral", "limit"};
    /** Translation keys of the titles, in the order of TOPICS. */
    static final String[] TITLES = {"Fractions", "Roots", "Logarithms", "pg_Trigonometry",
            "Natural logarithm", "Equations", "Inequalities", "pg_Integral", "pg_Limit"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Translations.translate("m_Help"));
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = Translations.translate(TITLES[i]);
        }
        ListView list = new ListView(this);
        TextView heading = new TextView(this);
        heading.setText(Translations.translate("m_Help"));
        heading.setTextAppearance(this, android.R.style.TextAppearance_Large);
        int padding = MainActivity.dpToPx(16, this);
        heading.setPadding(padding, padding, padding, padding);
        list.addHeaderView(heading, null, false);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CLEAR_TOP replaces the MainActivity below instead of stacking a second one.
                Intent intent = new Intent(Help.this, MainActivity.class);
                // Position 0 is the heading.
                intent.putExtra("help", TOPICS[position - 1]);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        setContentView(list);
    }
}
