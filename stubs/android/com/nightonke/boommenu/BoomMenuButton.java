// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu button. Collapsed, it draws one piece per builder (dots, or bars for HAM places); a click
 * on it, or boom(), shows one clickable Button per builder in an overlay over the activity's
 * content. Clicking a button closes the overlay and calls that builder's listener with its index;
 * clicking outside the buttons just closes it (reboom()).
 */
public class BoomMenuButton extends View {

    private final List<BoomButtonBuilder> builders = new ArrayList<>();

    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.SC_1;

    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_1;

    /** When on, the overlay built for one boom is kept for the next until the builders change. */
    private boolean cacheOptimization;

    private FrameLayout overlay;

    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setMinimumWidth(Util.dp2px(48));
        setMinimumHeight(Util.dp2px(48));
    }

    public void addBuilder(BoomButtonBuilder builder) {
        builders.add(builder);
        discardOverlay();
        invalidate();
    }

    public void clearBuilders() {
        builders.clear();
        discardOverlay();
        invalidate();
    }

    public List<BoomButtonBuilder> getBuilders() {
        return builders;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
        discardOverlay();
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    public void setCacheOptimization(boolean cacheOptimization) {
        this.cacheOptimization = cacheOptimization;
    }

    public boolean isBoomed() {
        return overlay != null && overlay.getParent() != null;
    }

    /** Shows the boom-buttons over the activity's content. Does nothing while already shown. */
    public void boom() {
        if (isBoomed() || builders.isEmpty()) {
            return;
        }
        ViewGroup content = findContentView();
        if (content == null) {
            return;
        }
        if (overlay == null || !cacheOptimization) {
            // The overlay is added at once, with no animation, whereas the library's menu button
            // animates its buttons out from itself when it booms.
            overlay = buildOverlay();
        }
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Hides the boom-buttons. */
    public void reboom() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (!cacheOptimization) {
            overlay = null;
        }
    }

    /** The builders changed: a shown overlay is closed and a cached one dropped. */
    private void discardOverlay() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isBoomed()) {
            reboom();
        } else {
            boom();
        }
        return true;
    }

    private FrameLayout buildOverlay() {
        Context context = getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        root.setClickable(true);
        root.setOnClickListener(v -> reboom());

        // Only isHam() of the place enum is read: circles go into a grid of at most three columns,
        // whatever the numbers in SC_n_1, while the library places each button where the enum's
        // pattern puts it.
        boolean ham = buttonPlaceEnum.isHam();
        GridLayout grid = new GridLayout(context);
        int columns = ham ? 1 : Math.min(3, builders.size());
        grid.setColumnCount(columns);
        int margin = Util.dp2px(8);
        int size = Util.dp2px(ham ? 56 : 96);
        // The columns fit the screen's width; a button grows in height to hold its whole label below its icon.
        int fit = getResources().getDisplayMetrics().widthPixels / columns - 2 * margin;
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            final BoomButtonBuilder builder = builders.get(i);
            Button button = builder.createButton(context);
            button.setOnClickListener(v -> onButtonClicked(index, builder));
            button.setMinHeight(size);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = Math.min(ham ? Util.dp2px(280) : size, fit);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setGravity(Gravity.FILL_VERTICAL);
            params.setMargins(margin, margin, margin, margin);
            grid.addView(button, params);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private void onButtonClicked(int index, BoomButtonBuilder builder) {
        reboom();
        OnBMClickListener listener = builder.getListener();
        if (listener != null) {
            listener.onBoomButtonClick(index);
        }
    }

    private ViewGroup findContentView() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                return (ViewGroup) content;
            }
        }
        View root = getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = builders.size();
        if (count == 0) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // Pieces are drawn as one row of dots or one stack of bars, one per builder, and the
        // numbers in the PiecePlaceEnum name are ignored, while the library arranges the pieces in
        // the pattern that enum names.
        if (piecePlaceEnum.isHam()) {
            float barHeight = Math.max(2f, height / (count * 3f));
            float gap = (height - count * barHeight) / (count + 1);
            piecePaint.setColor(Color.WHITE);
            for (int i = 0; i < count; i++) {
                float top = gap + i * (barHeight + gap);
                canvas.drawRect(width * 0.2f, top, width * 0.8f, top + barHeight, piecePaint);
            }
        } else {
            float radius = Math.max(2f, Math.min(width / (count * 3f), height / 6f));
            float step = width / (count + 1);
            for (int i = 0; i < count; i++) {
                piecePaint.setColor(pieceColor(builders.get(i)));
                canvas.drawCircle(step * (i + 1), height / 2f, radius, piecePaint);
            }
        }
    }

    private int pieceColor(BoomButtonBuilder builder) {
        if (builder instanceof TextInsideCircleButton.Builder) {
            int res = ((TextInsideCircleButton.Builder) builder).getPieceColorRes();
            if (res != 0) {
                return ContextCompat.getColor(getContext(), res);
            }
        }
        return Color.WHITE;
    }
}
