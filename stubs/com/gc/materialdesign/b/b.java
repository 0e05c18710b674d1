// Stand-in for com.gc.materialdesign.b.b, the radio-list dialog of the (ProGuard-renamed) MaterialDesignLibrary
// fork, written for this project from its callers (VariableSolver, app.base.RadioDialog): a framework Dialog
// over a dimmed backdrop, with a title, one radio button per item (radio id = item position), and cancel and
// accept flat buttons; a touch outside the box or cancel closes it.
package com.gc.materialdesign.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import java.util.List;

public class b extends Dialog {

    protected Context a_4;
    /** The box holding title, list and buttons. */
    protected View b_3;
    /** The backdrop filling the window. */
    protected View c;
    protected TextView f;
    protected ButtonFlat g;

    private String title;
    private final List<String> items;
    private final int color;
    private RadioGroup radioGroup;
    private int pendingCheck = -1;

    public b(Context context, String title, List<String> items, int color) {
        super(context);
        this.a_4 = context;
        this.title = title;
        this.items = items;
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = a_4.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);

        FrameLayout root = new FrameLayout(a_4);
        root.setBackgroundColor(0x80000000);
        c = root;

        LinearLayout box = new LinearLayout(a_4);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 3);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(2 * density);
        box.setBackgroundDrawable(card);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        boxParams.setMargins(pad, pad, pad, pad);
        root.addView(box, boxParams);
        b_3 = box;

        f = new TextView(a_4);
        f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        f.setTextColor(0xDE000000);
        f.setPadding(0, 0, 0, pad / 2);
        a(title);
        box.addView(f);

        radioGroup = new RadioGroup(a_4);
        for (int i = 0; i < items.size(); i++) {
            RadioButton radio = new RadioButton(a_4);
            radio.setId(i);
            radio.setText(items.get(i));
            radioGroup.addView(radio);
        }
        if (pendingCheck >= 0) radioGroup.check(pendingCheck);
        ScrollView scroll = new ScrollView(a_4);
        scroll.addView(radioGroup);
        box.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout buttons = new LinearLayout(a_4);
        buttons.setGravity(Gravity.END);
        ButtonFlat cancel = new ButtonFlat(a_4);
        cancel.setText("Cancel");
        cancel.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(cancel);
        g = new ButtonFlat(a_4);
        g.setText("Accept");
        g.setTextColor(color);
        g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(g);
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < b_3.getLeft() || event.getX() > b_3.getRight()
                        || event.getY() < b_3.getTop() || event.getY() > b_3.getBottom()) {
                    cancel();
                }
                return false;
            }
        });

        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
        if (f != null) f.setText(title);
    }

    /** Checks the item at this position. */
    public void a(int position) {
        pendingCheck = position;
        if (radioGroup != null) radioGroup.check(position);
    }

    /** The accept button (null before the dialog is first shown). */
    public View a() {
        return g;
    }

    /** The group of radio buttons; a button's id is its item's position. */
    public RadioGroup b() {
        return radioGroup;
    }
}
