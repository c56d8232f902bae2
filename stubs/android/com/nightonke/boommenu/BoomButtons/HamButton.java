// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

/**
 * A full-width bar with a text.
 */
public class HamButton {

    public static class Builder extends BoomButtonBuilder {

        private int normalTextColor = Color.WHITE;

        public Builder normalText(String text) {
            this.normalText = text;
            return this;
        }

        public Builder normalTextColor(int color) {
            this.normalTextColor = color;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Button createButton(Context context) {
            Button button = new Button(context);
            button.setText(normalText);
            button.setTextColor(normalTextColor);
            button.setAllCaps(false);
            // The bar's colour is fixed here, while the library's HamButton builder lets callers
            // set its normal and highlighted colours.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0x30, 0x3F, 0x9F));
            button.setBackground(background);
            return button;
        }
    }
}
