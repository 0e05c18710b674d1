/*
 * Builds the donation screen by inflating four stub panes and then wiring a button or link in
 * each. The store pane passes the spinner's chosen catalog entry to in-app billing and shows a
 * thanks or a not-supported alert from the result. The PayPal and Flattr panes open a link through
 * openLink, and the Bitcoin pane copies an address to the clipboard. All ids are looked up in the
 * one content view, so the stubs must be inflated before the listeners are set.
 */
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

import com.android.vending.billing.PlayBilling;
import com.mathstudio.math.solver.R;

import org.cymenia.resources.DonationResources;

/**
 * The donation screen of layout donations__fragment, with its Google Play, PayPal, Flattr and
 * Bitcoin panes. Google Play donations go through in-app billing (PlayBilling); the accounts,
 * links and catalog are values in res/values/donations.xml.
 */
public class DonationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DonationResources.Layouts.donations__fragment);
        // Views inside a stub cannot be found until it is inflated, so these four calls must come
        // before any findViewById on the pane ids, or setClick would get null.
        inflateStub(DonationResources.Ids.donations__google_stub);
        inflateStub(DonationResources.Ids.donations__paypal_stub);
        inflateStub(DonationResources.Ids.donations__flattr_stub);
        inflateStub(DonationResources.Ids.donations__bitcoin_stub);

        // Final because the donate listener reads the selection later, at click time.
        final Spinner spinner = (Spinner) findViewById(DonationResources.Ids.donations__google_android_market_spinner);
        // The spinner shows the labels from donations__google_catalog_values, but the click picks
        // the entry at the same position in donations__google_catalog, so the two arrays must
        // match in length and order: the third label bought is catalog[2].
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.donations__google_catalog_values));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        setClick(DonationResources.Ids.donations__google_android_market_donate_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sku = getResources().getStringArray(R.array.donations__google_catalog)[spinner.getSelectedItemPosition()];
                PlayBilling.purchase(DonationsActivity.this, sku, new PlayBilling.Listener() {
                    @Override
                    public void onPurchaseFinished(String sku, boolean paid) {
                        // Any unpaid result, whatever its cause, gets the not-supported title and
                        // message.
                        if (paid) {
                            showAlert(DonationResources.Strings.donations__thanks_dialog_title,
                                    DonationResources.Strings.donations__thanks_dialog);
                        } else {
                            showAlert(DonationResources.Strings.donations__google_android_market_not_supported_title,
                                    DonationResources.Strings.donations__google_android_market_not_supported);
                        }
                    }
                });
            }
        });
        setClick(DonationResources.Ids.donations__paypal_donate_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.Builder encodes each query value, so an account or a description containing
                // spaces or '&' still yields one well-formed link.
                openLink(new Uri.Builder().scheme("https").authority("www.paypal.com").path("cgi-bin/webscr")
                        .appendQueryParameter("cmd", "_donations")
                        .appendQueryParameter("business", getString(R.string.donations__paypal_user))
                        .appendQueryParameter("lc", "US")
                        .appendQueryParameter("item_name", getString(DonationResources.Strings.donations__description))
                        .appendQueryParameter("no_note", "1")
                        .appendQueryParameter("no_shipping", "1")
                        .appendQueryParameter("currency_code", getString(R.string.donations__paypal_currency_code)).build());
            }
        });
        // Flattr opens its page in the browser instead of the embedded button.
        findViewById(DonationResources.Ids.donations__flattr_webview).setVisibility(View.GONE);
        // The loading frame belongs to the embedded view just hidden, so it is hidden with it.
        findViewById(DonationResources.Ids.donations__loading_frame).setVisibility(View.GONE);
        // Final so the click listener below opens the same URL the label shows.
        final String flattrUrl = getString(R.string.donations__flattr_url);
        ((TextView) findViewById(DonationResources.Ids.donations__flattr_url)).setText(flattrUrl);
        setClick(DonationResources.Ids.donations__flattr_url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(Uri.parse(flattrUrl));
            }
        });
        setClick(DonationResources.Ids.donations__bitcoin_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String address = getString(R.string.donations__bitcoin_address);
                // The address serves as both the clip label and the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(address, address));
                Toast.makeText(DonationsActivity.this, DonationResources.Strings.donations__bitcoin_toast_copy,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works once per id: after inflate the stub leaves the hierarchy, so a second lookup finds
     * nothing.
     */
    private void inflateStub(int id) {
        ((ViewStub) findViewById(id)).inflate();
    }

    private void setClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * With no app to handle ACTION_VIEW, startActivity throws ActivityNotFoundException; catching
     * it turns the failure into a no-browser alert instead of a crash.
     */
    private void openLink(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showAlert(DonationResources.Strings.donations__alert_dialog_title,
                    DonationResources.Strings.donations__alert_dialog_no_browser);
        }
    }

    private void showAlert(int title, int message) {
        // The neutral button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNeutralButton(DonationResources.Strings.donations__button_close, null).show();
    }
}
