// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

/**
 * A round (or rounded-square) button with an image and a text inside.
 */
public class TextInsideCircleButton {

    public static class Builder extends BoomButtonBuilder {

        private boolean round = true;
        private int buttonCornerRadius;
        private int shadowCornerRadius;
        private Rect textPadding;
        private int normalImageRes;
        private int textGravity = android.view.Gravity.CENTER;
        private int normalColorRes;
        private int highlightedColorRes;
        private int pieceColorRes;

        public Builder isRound(boolean round) {
            this.round = round;
            return this;
        }

        public Builder buttonCornerRadius(int radius) {
            this.buttonCornerRadius = radius;
            return this;
        }

        /** Kept for the caller's settings; this stand-in draws no shadow. */
        public Builder shadowCornerRadius(int radius) {
            this.shadowCornerRadius = radius;
            return this;
        }

        public Builder textPadding(Rect padding) {
            this.textPadding = padding;
            return this;
        }

        public Builder normalImageRes(int imageRes) {
            this.normalImageRes = imageRes;
            return this;
        }

        public Builder normalText(String text) {
            this.normalText = text;
            return this;
        }

        public Builder textGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalColorRes(int colorRes) {
            this.normalColorRes = colorRes;
            return this;
        }

        public Builder highlightedColorRes(int colorRes) {
            this.highlightedColorRes = colorRes;
            return this;
        }

        /** Colour of this button's piece (dot) on the collapsed menu button. */
        public Builder pieceColorRes(int colorRes) {
            this.pieceColorRes = colorRes;
            return this;
        }

        public int getPieceColorRes() {
            return pieceColorRes;
        }

        @Override
        public Button createButton(Context context) {
            Button button = new Button(context);
            button.setText(normalText);
            // The text is always white in this stub, whereas the library's TextInsideCircleButton
            // builder also takes a normalTextColor to change it.
            button.setTextColor(Color.WHITE);
            button.setAllCaps(false);
            button.setGravity(textGravity);
            if (normalImageRes != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, normalImageRes, 0, 0);
            }
            if (textPadding != null) {
                button.setPadding(textPadding.left, textPadding.top, textPadding.right, textPadding.bottom);
            }
            StateListDrawable background = new StateListDrawable();
            if (highlightedColorRes != 0) {
                background.addState(new int[]{android.R.attr.state_pressed}, shape(context, highlightedColorRes));
            }
            background.addState(new int[]{}, shape(context, normalColorRes));
            button.setBackground(background);
            return button;
        }

        private GradientDrawable shape(Context context, int colorRes) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            if (!round) {
                drawable.setCornerRadius(buttonCornerRadius);
            }
            drawable.setColor(colorRes == 0 ? Color.DKGRAY : ContextCompat.getColor(context, colorRes));
            return drawable;
        }
    }
}
