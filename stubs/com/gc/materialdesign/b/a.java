// Stand-in for com.gc.materialdesign.b.a, the message dialog of the (ProGuard-renamed) MaterialDesignLibrary
// fork, written for this project from its callers: a framework Dialog with a title, a message and a flat
// accept button that closes it.
package com.gc.materialdesign.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class a extends Dialog {

    private final String title;
    private final String message;
    private String acceptText = "OK";
    private TextView messageView;
    private ButtonFlat buttonAccept;

    public a(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        setCanceledOnTouchOutside(true);
    }

    /** Shows a dialog whose accept button has the given text color. */
    public static void a(Context context, String title, String message, int color) {
        a dialog = new a(context, title, message);
        dialog.show();
        dialog.b().getTextView().setTextColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 3);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(0xDE000000);
        titleView.setPadding(0, 0, 0, pad / 2);
        box.addView(titleView);

        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(0x8A000000);
        box.addView(messageView);

        buttonAccept = new ButtonFlat(context);
        buttonAccept.setText(acceptText);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        box.addView(buttonAccept, lp);

        setContentView(box);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(2 * density);
        getWindow().setBackgroundDrawable(card);
    }

    /** The message view (null before the dialog is first shown). */
    public TextView a() {
        return messageView;
    }

    /** The accept button (null before the dialog is first shown). */
    public ButtonFlat b() {
        return buttonAccept;
    }

    /** Sets the accept button's text. */
    public void a(String text) {
        acceptText = text;
        if (buttonAccept != null) buttonAccept.setText(text);
    }
}
