package com.nortario.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.cymenia.resources.DonationResources;

/**
 * The donation screen of layout donations__fragment, with its Google Play, PayPal, Flattr and
 * Bitcoin panes. In-app billing is not available, so the Google Play button only says so.
 */
public class DonationsActivity extends Activity {

    // Placeholders until the real receiving accounts are known.
    static final String PAYPAL_USER = "donate@solver-app.example";
    static final String PAYPAL_CURRENCY = "EUR";
    static final String FLATTR_URL = "http://www.solver-app.example";
    static final String BITCOIN_ADDRESS = "bitcoin-address-of-solver-app";
    static final String[] GOOGLE_CATALOG_VALUES = {"1 \u20AC", "2 \u20AC", "5 \u20AC", "10 \u20AC"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DonationResources.Layouts.donations__fragment);
        inflateStub(DonationResources.Ids.donations__google_stub);
        inflateStub(DonationResources.Ids.donations__paypal_stub);
        inflateStub(DonationResources.Ids.donations__flattr_stub);
        inflateStub(DonationResources.Ids.donations__bitcoin_stub);

        Spinner spinner = (Spinner) findViewById(DonationResources.Ids.donations__google_android_market_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                GOOGLE_CATALOG_VALUES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        setClick(DonationResources.Ids.donations__google_android_market_donate_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(DonationResources.Strings.donations__google_android_market_not_supported_title,
                        DonationResources.Strings.donations__google_android_market_not_supported);
            }
        });
        setClick(DonationResources.Ids.donations__paypal_donate_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(new Uri.Builder().scheme("https").authority("www.paypal.com").path("cgi-bin/webscr")
                        .appendQueryParameter("cmd", "_donations")
                        .appendQueryParameter("business", PAYPAL_USER)
                        .appendQueryParameter("lc", "US")
                        .appendQueryParameter("item_name", getString(DonationResources.Strings.donations__description))
                        .appendQueryParameter("no_note", "1")
                        .appendQueryParameter("no_shipping", "1")
                        .appendQueryParameter("currency_code", PAYPAL_CURRENCY).build());
            }
        });
        // Flattr opens its page in the browser instead of the embedded button.
        findViewById(DonationResources.Ids.donations__flattr_webview).setVisibility(View.GONE);
        findViewById(DonationResources.Ids.donations__loading_frame).setVisibility(View.GONE);
        ((TextView) findViewById(DonationResources.Ids.donations__flattr_url)).setText(FLATTR_URL);
        setClick(DonationResources.Ids.donations__flattr_url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(Uri.parse(FLATTR_URL));
            }
        });
        setClick(DonationResources.Ids.donations__bitcoin_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(BITCOIN_ADDRESS, BITCOIN_ADDRESS));
                Toast.makeText(DonationsActivity.this, DonationResources.Strings.donations__bitcoin_toast_copy,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inflateStub(int id) {
        ((ViewStub) findViewById(id)).inflate();
    }

    private void setClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    private void openLink(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showAlert(DonationResources.Strings.donations__alert_dialog_title,
                    DonationResources.Strings.donations__alert_dialog_no_browser);
        }
    }

    private void showAlert(int title, int message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNeutralButton(DonationResources.Strings.donations__button_close, null).show();
    }
}
