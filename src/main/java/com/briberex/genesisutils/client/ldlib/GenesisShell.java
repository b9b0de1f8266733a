package com.briberex.genesisutils.client.ldlib;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaOverflow;

/**
 * Shared admin-desktop shell. Sizes are the desktop's preferred extent, capped to
 * the live GUI scale; both horizontal and vertical axes keep a small screen margin.
 */
public final class GenesisShell {
    /**
     * This is the preferred desktop extent. fitToScreen can only shrink it and never grows it.
     */
    public static final float SHELL_WIDTH = 760.0f;
    public static final float SHELL_HEIGHT = 400.0f;
    public static final float RAIL_WIDTH = 108.0f;
    /** Minimum tool-rail width. */
    public static final float RAIL_MIN_WIDTH = 76.0f;
    public static final float HEADER_HEIGHT = 24.0f;
    /** Bounds for the pixels scrolled per mouse-wheel tick. */
    public static final float WHEEL_STEP_MIN = 24.0f;
    public static final float WHEEL_STEP_MAX = 48.0f;
    /**
     * Each side's margin is this fraction of the screen extent, clamped to
     * MIN_SCREEN_MARGIN..MAX_SCREEN_MARGIN.
     */
    public static final float SCREEN_MARGIN_FRACTION = 0.03f;
    public static final int MIN_SCREEN_MARGIN = 8;
    public static final int MAX_SCREEN_MARGIN = 24;

    /** Scrollers opted into position memory, mapped to their section key. */
    private static final Map<ScrollerView, String> SCROLL_KEYS = new WeakHashMap<>();
    /**
     * The weak keys let a replaced screen's scrollers drop out of SCROLL_KEYS once they are
     * unreachable. SCROLL_MEMORY is cleared on every open, so it only holds offsets from the
     * screen shown just before. If two scrollers share a key, the last one in tree order wins.
     */
    private static final Map<String, Float> SCROLL_MEMORY = new HashMap<>();

    private GenesisShell() {}

    /**
     * Opens a shell with the shared rail (the active tool is highlighted). The
     * screen-close button is on the header.
     */
    public static void open(String title, AdminTool activeTool, Consumer<UIElement> bodyBuilder) {
        open(title, activeTool, SHELL_WIDTH, SHELL_HEIGHT, bodyBuilder);
    }

    /**
     * Opens a shell at the preferred extent, fitted to the screen; the UI refits
     * the extent whenever the screen size changes.
     */
    public static void open(String title, AdminTool activeTool, float preferredWidth,
            float preferredHeight, Consumer<UIElement> bodyBuilder) {
        // This must also run before build. scroller(String) reads SCROLL_MEMORY while the body is
        // being built, so capturing afterwards would restore the previous round's offsets.
        rememberScrollPositions(); // capture before the screen is replaced
        Size initial = fitToScreen(preferredWidth, preferredHeight);
        UIElement root = build(title, activeTool, initial.width, initial.height, bodyBuilder);
        // The root starts at the initially fitted size. The callback refits the preferred extent
        // against every new screen size, so the shell stays inside the current window's margins.
        UI ui = UI.of(root, screen ->
                fitToScreen(preferredWidth, preferredHeight, screen));
        ModularUI mui = ModularUI.of(ui);
        Minecraft.getInstance().setScreen(new ModularUIScreen(mui, Component.literal(title)));
    }

    /** Opens a shell with no tool rail. */
    public static void openSimple(String title, Consumer<UIElement> bodyBuilder) {
        open(title, null, bodyBuilder);
    }

    public static void openSimple(String title, float preferredWidth, float preferredHeight,
            Consumer<UIElement> bodyBuilder) {
        open(title, null, preferredWidth, preferredHeight, bodyBuilder);
    }

    /**
     * Opens a shell whose whole body is a single scrolling form column whose
     * scroll position is remembered across rebuilds.
     */
    public static void openForm(String title, float preferredWidth, float preferredHeight,
            Consumer<UIElement> formBuilder) {
        // Zeroing the padding overrides constrainBody's 8. This works only because build runs
        // bodyBuilder after constrainBody.
        open(title, null, preferredWidth, preferredHeight, body -> {
            body.layout(layout -> layout.paddingAll(0));
            // Forms with the same title share one remembered scroll position.
            ScrollerView form = scroller("form:" + title);
            form.setId("genesis_form");
            form.viewPort(viewPort -> {
                viewPort.layout(layout -> layout.paddingAll(8));
                viewPort.style(style -> style.background(new ColorRectTexture(0xF0161C24))
                        .overlay(IGuiTexture.EMPTY));
            });
            form.viewContainer(container -> container
                    .layout(layout -> layout.flexDirection(YogaFlexDirection.COLUMN).gapAll(6)));
            formBuilder.accept(form.viewContainer);
            body.addChild(form);
        });
    }

    public static UIElement build(String title, AdminTool activeTool, Consumer<UIElement> bodyBuilder) {
        // Sized once from the current window. Unlike open, nothing here refits it when the window
        // is resized.
        Size size = fitToScreen(SHELL_WIDTH, SHELL_HEIGHT);
        return build(title, activeTool, size.width, size.height, bodyBuilder);
    }

    /**
     * Fits the preferred extent to the GUI-scaled window, or returns it unchanged
     * when there is no window.
     */
    public static Size fitToScreen(float preferredWidth, float preferredHeight) {
        Minecraft mc = Minecraft.getInstance();
        // With no window no margin can be computed, so the preferred extent is only rounded.
        if (mc.getWindow() == null) {
            return Size.of(Math.round(preferredWidth), Math.round(preferredHeight));
        }
        return fitToScreen(preferredWidth, preferredHeight,
                Size.of(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()));
    }

    public static Size fitToScreen(float preferredWidth, float preferredHeight, Size screen) {
        // Example: a 640x360 screen gives margins of round(19.2)=19 and round(10.8)=11. The limits
        // are then 602 and 338, so 760x400 becomes 602x338. The max(1, ...) keeps both sides
        // positive on tiny screens.
        int maxW = Math.max(1, screen.width - 2 * screenMargin(screen.width));
        int maxH = Math.max(1, screen.height - 2 * screenMargin(screen.height));
        return Size.of(Math.max(1, Math.min(Math.round(preferredWidth), maxW)),
                Math.max(1, Math.min(Math.round(preferredHeight), maxH)));
    }

    /**
     * Example: a width of 200 gives round(6)=6, which is raised to 8. A width of 1000 gives 30,
     * which is capped to 24.
     */
    private static int screenMargin(int screenExtent) {
        return Math.max(MIN_SCREEN_MARGIN, Math.min(MAX_SCREEN_MARGIN,
                Math.round(screenExtent * SCREEN_MARGIN_FRACTION)));
    }

    /**
     * Marks a layout as capable of filling its parent without pushing content out:
     * it grows and shrinks from a zero basis and may shrink below its content size.
     */
    public static LayoutStyle fill(LayoutStyle layout) {
        return layout.flexGrow(1).flexShrink(1).flexBasis(0)
                .minWidth(0).minHeight(0);
    }

    /** Makes an already-stretching body a bounded, vertically laid-out region. */
    public static void constrainBody(UIElement body) {
        // Assumes the body is a flex child that should stretch, which fill supplies. Hidden
        // overflow clips oversized content at the body so it does not spill over the rail or the
        // header.
        body.layout(layout -> fill(layout)
                .flexDirection(YogaFlexDirection.COLUMN)
                .paddingAll(8)
                .gapAll(6)
                .overflow(YogaOverflow.HIDDEN));
    }

    public static UIElement build(String title, AdminTool activeTool, float width, float height,
            Consumer<UIElement> bodyBuilder) {
        // The size is fixed by the caller. Hidden overflow keeps children inside the panel even
        // when their content is larger.
        UIElement root = new UIElement()
                .layout(layout -> layout.width(width).height(height)
                        .flexDirection(YogaFlexDirection.COLUMN)
                        .overflow(YogaOverflow.HIDDEN))
                .style(style -> style.background(GenesisTheme.panel())
                        .overlay(GenesisTheme.panelBorder()));
        root.setId("genesis_root");

        // flexShrink(0) keeps the 2px bar and the header at full height on a short shell. Only the
        // content row gives way.
        UIElement accent = new UIElement()
                .layout(layout -> layout.height(2).flexShrink(0))
                .style(style -> style.background(GenesisTheme.accentBar()));

        Label titleLabel = new Label();
        titleLabel.setText(title);
        titleLabel.textStyle(ts -> ts.textColor(GenesisTheme.ACCENT).fontSize(9));
        // Filling with a zero minimum width lets a long title clip instead of pushing the
        // fixed-width Close button out of the header.
        GenesisWidgets.clip(titleLabel).layout(GenesisShell::fill);

        UIElement header = new UIElement()
                .layout(layout -> layout.height(HEADER_HEIGHT).flexShrink(0)
                        .flexDirection(YogaFlexDirection.ROW).alignItems(YogaAlign.CENTER)
                        .gapAll(8).paddingLeft(10).paddingRight(4))
                .style(style -> style.background(GenesisTheme.header()))
                .addChildren(titleLabel,
                        styledButton("Close", 48).setOnClick(e -> Minecraft.getInstance().setScreen(null))
                                .setId("genesis_close"));

        UIElement contentRow = new UIElement()
                .layout(layout -> fill(layout).flexDirection(YogaFlexDirection.ROW)
                        .alignItems(YogaAlign.STRETCH).overflow(YogaOverflow.HIDDEN));

        // A null tool comes from openSimple and openForm. There is no rail, and the body takes the
        // whole row.
        if (activeTool != null) {
            contentRow.addChild(buildRail(activeTool));
        }

        UIElement body = new UIElement()
                .style(style -> style.background(new ColorRectTexture(0xF0161C24)));
        constrainBody(body);
        body.setId("genesis_body");
        // bodyBuilder runs after constrainBody, so any layout it sets on the body overrides these
        // defaults.
        bodyBuilder.accept(body);
        contentRow.addChild(body);

        root.addChildren(accent, header, contentRow);
        return root;
    }

    private static UIElement buildRail(AdminTool active) {
        // The width is 16% of the content row, clamped to 76..108. A 602-wide shell gives about
        // 96, 760 gives 121.6 which is capped to 108, and 400 gives 64 which is raised to 76.
        // flexShrink(0) leaves the body as the part that shrinks.
        UIElement rail = new UIElement()
                .layout(layout -> layout.widthPercent(16).minWidth(RAIL_MIN_WIDTH)
                        .maxWidth(RAIL_WIDTH).flexShrink(0)
                        .flexDirection(YogaFlexDirection.COLUMN).paddingAll(6).gapAll(3)
                        .overflow(YogaOverflow.HIDDEN))
                .style(style -> style.background(GenesisTheme.rail()));
        rail.setId("genesis_rail");
        for (AdminTool tool : AdminTool.values()) {
            boolean selected = tool == active;
            Button btn = new Button().setText(tool.label())
                    .buttonStyle(bs -> bs.baseTexture(selected ? GenesisTheme.railActive() : GenesisTheme.buttonBase())
                            .hoverTexture(GenesisTheme.buttonHover())
                            .pressedTexture(GenesisTheme.buttonPressed()))
                    .textStyle(ts -> ts.textColor(selected ? GenesisTheme.ACCENT : GenesisTheme.TEXT)
                            .fontSize(8).textAlignHorizontal(Horizontal.LEFT))
                    .setOnClick(e -> {
                        // Clicking the active tool sends no request.
                        if (tool != active) tool.open();
                    });
            // Left-aligned labels read like a navigation list; flex-shrink lets the
            // tiles shrink (down to the min height) when the rail is short.
            btn.layout(layout -> layout.height(22).minHeight(12).flexShrink(1));
            rail.addChild(btn);
        }
        return rail;
    }

    public static Button styledButton(String text, float width) {
        Button button = new Button().setText(text)
                .buttonStyle(bs -> bs.baseTexture(GenesisTheme.buttonBase())
                        .hoverTexture(GenesisTheme.buttonHover())
                        .pressedTexture(GenesisTheme.buttonPressed()))
                .textStyle(ts -> ts.textColor(GenesisTheme.TEXT).fontSize(8));
        // flexShrink(0) keeps the set width and the 18px height inside rows that run short.
        button.layout(layout -> layout.width(width).height(18).flexShrink(0));
        return button;
    }

    /**
     * Compact picker button sized to auto width whose label clips (rolling on
     * hover) instead of widening its column.
     */
    public static Button pickerButton(String text) {
        // The width of 0 is replaced by auto width just below. minWidth(0) lets the button shrink
        // below its label's width.
        Button button = styledButton(text, 0);
        button.layout(layout -> layout.widthAuto().minWidth(0));
        button.text.textStyle(ts -> ts.adaptiveWidth(false).textWrap(TextWrap.HOVER_ROLL));
        button.text.layout(GenesisShell::fill);
        button.text.setOverflowVisible(false);
        return button;
    }

    public static Button rowButton(String text, float width) {
        // Only the textures change. Size and text style stay as styledButton set them.
        return styledButton(text, width)
                .buttonStyle(bs -> bs.baseTexture(GenesisTheme.rowButtonBase())
                        .hoverTexture(GenesisTheme.rowButtonHover())
                        .pressedTexture(GenesisTheme.rowButtonPressed()));
    }

    /**
     * Vertical scroller that flex-fills its parent so wide lists never overflow
     * the shell.
     */
    public static ScrollerView scroller() {
        ScrollerView scroller = new ScrollerView();
        scroller.layout(GenesisShell::fill);
        // Horizontal scrolling is off, so wide content cannot widen the view. Each wheel tick
        // scrolls 24 to 48 pixels.
        scroller.scrollerStyle(style -> style.mode(ScrollerMode.VERTICAL)
                .adaptiveHeight(false).adaptiveWidth(false)
                .verticalScrollDisplay(ScrollDisplay.AUTO)
                .horizontalScrollDisplay(ScrollDisplay.NEVER)
                .minScrollPixel(WHEEL_STEP_MIN).maxScrollPixel(WHEEL_STEP_MAX));
        scroller.viewPort(viewPort -> {
            viewPort.layout(layout -> layout.paddingAll(3));
            viewPort.style(style -> style.background(GenesisTheme.listWell())
                    .overlay(GenesisTheme.panelBorder()));
        });
        scroller.viewContainer(container -> container
                .layout(layout -> layout.flexDirection(YogaFlexDirection.COLUMN).gapAll(2)));
        return scroller;
    }

    /**
     * Scroller whose position is remembered across menu rebuilds under {@code memoryKey},
     * so a rebuilt list does not snap back to the top.
     */
    public static ScrollerView scroller(String memoryKey) {
        ScrollerView scroller = scroller();
        // Registration makes this scroller's offset get captured on the next open. The restored
        // value comes from the screen shown just before, and nothing is restored on the first
        // open.
        SCROLL_KEYS.put(scroller, memoryKey);
        Float remembered = SCROLL_MEMORY.get(memoryKey);
        if (remembered != null) scroller.verticalScroller.setValue(remembered);
        return scroller;
    }

    /**
     * Snapshot every tracked list's offset from the still-open screen, just before
     * {@link #open} swaps in a freshly built root. No-op on first open.
     */
    private static void rememberScrollPositions() {
        SCROLL_MEMORY.clear();
        // Only a ModularUIScreen can hold tracked scrollers. With any other screen, or none, the
        // memory stays empty.
        if (Minecraft.getInstance().screen instanceof ModularUIScreen screen) {
            collectScrollPositions(screen.modularUI.ui.rootElement);
        }
    }

    private static void collectScrollPositions(UIElement element) {
        // Untracked scrollers are still descended into, so tracked lists nested inside them are
        // captured.
        if (element instanceof ScrollerView scroller) {
            String key = SCROLL_KEYS.get(scroller);
            if (key != null) {
                SCROLL_MEMORY.put(key, scroller.verticalScroller.getValue());
            }
            // Nested scrollers live in this viewContainer; recurse only there so the
            // scroller's own scroll-bar UI is never walked.
            element = scroller.viewContainer;
        }
        for (UIElement child : element.getChildren()) {
            collectScrollPositions(child);
        }
    }

    /**
     * Adds a row to the scroller's view while keeping its fixed row height: the
     * row is not allowed to shrink once the list outgrows the view.
     */
    public static void addScrollChild(ScrollerView scroller, UIElement child) {
        child.layout(layout -> layout.flexShrink(0));
        scroller.addScrollViewChild(child);
    }
}
