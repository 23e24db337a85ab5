/*
 * Adds an account switcher to screens of type class_500: a header button shows the current
 * session's name and head, and clicking it opens a popup that lists the AccountManager's accounts
 * or, while a device-code prompt is active, that prompt's code and buttons. install builds one
 * Overlay per screen and hooks the screen's tick, render, mouse and key events, so an open popup
 * cancels input before the screen gets it. Overlay rebuilds a list of Actions (id, popup-local
 * bounds, callback) from manager state whenever it needs one. Clicks, keyboard focus and drawing
 * all resolve against that list, so focus is kept as an id string rather than an index.
 * runPreviewChecks drives the hooks in development builds to check this isolation.
 */
package gg.sybemex.accounts.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.accounts.AccountManager;
import gg.sybemex.accounts.auth.DevicePrompt;
import gg.sybemex.accounts.ui.AccountSwitcherLayout.Rect;
import gg.sybemex.ui.PlayerHeads;
import gg.sybemex.ui.components.ClayTheme;
import gg.sybemex.ui.components.ClayTooltip;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_5481;
import net.minecraft.class_6382;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AccountSwitcherUi {
	private static final Logger LOGGER = LoggerFactory.getLogger("SybeMexAccounts");
	/**
	 * Weak keys let a screen that is no longer referenced elsewhere drop its overlay; the remove
	 * handler also deletes the entry explicitly.
	 */
	private static final Map<class_437, Overlay> SCREENS = new WeakHashMap<>();

	private AccountSwitcherUi() {}

	/**
	 * Calling this again for the same screen, such as with new window dimensions, builds a fresh
	 * layout but carries open and focusId over, so an open popup stays open with the same focused
	 * action.
	 */
	public static void install(class_310 client, class_437 screen, int windowWidth, int windowHeight, AccountManager accounts) {
		if(!(screen instanceof class_500)) return;
		Overlay previous = SCREENS.get(screen);
		Overlay overlay = new Overlay(client, screen, accounts, windowWidth, windowHeight);
		if(previous != null) {
			overlay.open = previous.open;
			overlay.focusId = previous.focusId;
		}
		SCREENS.put(screen, overlay);
		// Registering the header as a screen button lets the screen move focus onto it, which
		// focusHeader and the Enter/Space branch of allowKey rely on.
		Screens.getButtons(screen).add(overlay.header);
		ScreenEvents.afterTick(screen).register(current -> overlay.tick());
		ScreenEvents.afterRender(screen).register((current, context, mouseX, mouseY, delta) -> overlay.render(context, mouseX, mouseY));
		ScreenMouseEvents.allowMouseClick(screen).register((current, click) -> overlay.allowClick(click));
		ScreenMouseEvents.allowMouseRelease(screen).register((current, click) -> overlay.allowRelease());
		// Drags are cancelled only while the popup is open; when it is closed they pass through
		// untouched.
		ScreenMouseEvents.allowMouseDrag(screen).register((current, click, dragX, dragY) -> !overlay.open);
		ScreenMouseEvents.allowMouseScroll(screen).register((current, mouseX, mouseY, horizontal, vertical) -> overlay.allowScroll(vertical));
		ScreenKeyboardEvents.allowKeyPress(screen).register((current, input) -> overlay.allowKey(input));
		ScreenEvents.remove(screen).register(current -> {
			overlay.close();
			SCREENS.remove(current);
		});
		// An initial tick sets the header label and requests heads before the first render.
		overlay.tick();
	}

	/**
	 * Bounds are in popup-local, unscaled units, the same space as layout.localX/localY and the
	 * translated, scaled render matrix. row is the account index for list rows and -1 for fixed
	 * buttons; rows with row ≥ 0 are clipped to the list area and drawn by renderAccounts instead
	 * of the generic button loop.
	 */
	private record Action(String id, Rect bounds, Runnable run, boolean enabled, String label, int row) {}

	private static final class Header extends class_339 {
		private final Overlay overlay;

		Header(int x, int y, int width, Overlay overlay) {
			super(x, y, width, 24, class_2561.method_43470("Minecraft-Accounts"));
			this.overlay = overlay;
		}

		/**
		 * Left empty because Overlay.render draws the header itself after the screen, so the popup
		 * layers above everything.
		 */
		@Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {}

		/**
		 * Toggles the same way as the header branch in allowClick.
		 */
		@Override public void method_25348(class_11909 click, boolean doubled) {
			if(overlay.open) overlay.close(); else overlay.show();
		}

		@Override protected void method_47399(class_6382 builder) { this.method_37021(builder); }
	}

	private static final class Overlay {
		private final class_310 client;
		/**
		 * Held weakly because the overlay is the WeakHashMap value for this screen, and a strong
		 * reference from value to key would keep the entry alive forever.
		 */
		private final WeakReference<class_437> screen;
		private final AccountManager manager;
		private final AccountSwitcherLayout layout;
		private final Header header;
		private boolean open;
		/**
		 * Set whenever a press is taken by the overlay, so that the matching release is cancelled
		 * too even if the popup has closed in between.
		 */
		private boolean swallowRelease;
		/**
		 * Id of the keyboard-focused action, or empty when nothing is focused; it may name an
		 * action that has since disappeared or become disabled.
		 */
		private String focusId = "";
		/**
		 * Local message such as "Code kopiert."; it overrides the manager's message and is cleared
		 * by tick once prompt mode ends.
		 */
		private String feedback = "";
		/**
		 * Pixel offset of the account list, kept within 0..maxScroll() by every writer.
		 */
		private int scroll;

		Overlay(class_310 client, class_437 screen, AccountManager manager, int windowWidth, int windowHeight) {
			this.client = client;
			this.screen = new WeakReference<>(screen);
			this.manager = manager;
			this.layout = AccountSwitcherLayout.calculate(windowWidth, windowHeight, client.field_1772.method_27525(screen.method_25440()));
			Rect box = layout.header();
			// The header widget takes its position from the layout's header rect, truncated to
			// ints, and is fixed for this overlay's lifetime.
			this.header = new Header((int)box.x(), (int)box.y(), (int)box.width(), this);
		}

		void tick() {
			// Feedback belongs to the code prompt; once it ends, the manager's message shows again.
			if(!promptMode()) feedback = "";
			// Every tick asks for the heads of the current session and of each listed account;
			// when the head service is null nothing is requested and head() falls back to a glyph.
			PlayerHeads heads = SybeMex.instance().heads();
			if(heads != null) {
				heads.request(client.method_1548().method_44717(), client.method_1548().method_1676());
				for(AccountManager.View account : manager.views()) heads.request(account.uuid(), account.name());
			}
			this.header.method_25355(class_2561.method_43470("Minecraft-Accounts: " + client.method_1548().method_1676()));
		}

		private void head(class_332 context, UUID uuid, int x, int y, int size) {
			PlayerHeads heads = SybeMex.instance().heads();
			if(heads != null) heads.draw(context, uuid, "", x, y, size);
			else ClayTheme.icon(context, ClayTheme.Glyph.USER, x, y, size, ClayTheme.MUTED);
		}

		private void focusHeader() {
			class_437 current = screen.get();
			if(current != null) current.method_25395(header);
		}

		/**
		 * Since "close" is always the first action, focus starts on it unless a save is running,
		 * in which case it goes to the first other enabled action or stays empty.
		 */
		private void show() {
			open = true;
			feedback = "";
			scroll = 0;
			focusHeader();
			List<Action> actions = actions();
			focusId = actions.stream().filter(Action::enabled).map(Action::id).findFirst().orElse("");
		}

		private void close() {
			// Refuses to close while saving, so the popup cannot vanish mid-save; manager.cancel
			// is called only if the popup was open, so the screen's remove handler never cancels
			// anything when already closed.
			if(manager.state().phase() == AccountManager.Phase.SAVING) return;
			if(open) manager.cancel();
			open = false;
			focusHeader();
		}

		private boolean promptMode() { return manager.state().prompt() != null; }
		/**
		 * The status area takes 34 px only when the manager's message or the local feedback has
		 * text.
		 */
		private int statusHeight() { return manager.state().message().isBlank() && feedback.isBlank() ? 0 : 34; }
		private int panelHeight() {
			if(promptMode()) return Math.min(layout.maxPopupHeight(), 208);
			// Height is a 30 px title band, the list at 38 px per account (at least one row even
			// when empty, at most 160), a 58 px footer and the status area, capped by the layout.
			// Three accounts and no status give 30+114+58 = 202; five give 30+160+58 = 248.
			return Math.min(layout.maxPopupHeight(), 30 + Math.min(160, Math.max(38, manager.views().size() * 38)) + 58 + statusHeight());
		}
		/**
		 * Whatever the panel cap leaves after the fixed parts, but never below 20; for three
		 * accounts this is 202−30−58 = 114.
		 */
		private int listHeight() { return Math.max(20, panelHeight() - 30 - 58 - statusHeight()); }
		/**
		 * With five accounts the content is 190 px against a 160 px list, so scrolling stops at
		 * 30.
		 */
		private int maxScroll() { return Math.max(0, manager.views().size() * 38 - listHeight()); }

		/**
		 * Bounds depend on the current scroll and list height, so callers must rebuild this list
		 * instead of caching it. In prompt mode only four actions exist and no account rows are
		 * produced.
		 */
		private List<Action> actions() {
			List<Action> result = new ArrayList<>();
			int width = layout.popupWidth();
			boolean saving = manager.state().phase() == AccountManager.Phase.SAVING;
			result.add(new Action("close", new Rect(width - 28, 7, 20, 20), this::close, !saving, "Schließen", -1));
			DevicePrompt prompt = manager.state().prompt();
			if(prompt != null) {
				// Browser and copy buttons turn disabled once the verification URI is not allowed
				// or the code has expired.
				boolean valid = DevicePrompt.isAllowedVerificationUri(prompt.verificationUri()) && prompt.expiresAt().isAfter(Instant.now());
				result.add(new Action("browser", new Rect(12, 106, width - 24, 26), () -> {
					// The URI is checked again at run time, because the enabled flag came from an
					// earlier snapshot.
					if(DevicePrompt.isAllowedVerificationUri(prompt.verificationUri())) {
						try {
							class_156.method_668().method_673(prompt.verificationUri());
							feedback = "Microsoft ist im Browser geöffnet.";
						} catch(RuntimeException unavailable) {
							feedback = "Öffne " + prompt.verificationUri().getHost() + prompt.verificationUri().getPath() + " im Browser.";
						}
					}
				}, valid, "Microsoft im Browser öffnen", -1));
				result.add(new Action("copy", new Rect(12, 138, width - 24, 23), () -> {
					client.field_1774.method_1455(prompt.userCode());
					feedback = "Code kopiert.";
				}, valid, "Code kopieren", -1));
				result.add(new Action("cancel", new Rect(12, 170, width - 24, 24), manager::cancel, !saving, "Abbrechen", -1));
				return result;
			}
			List<AccountManager.View> accounts = manager.views();
			for(int index = 0; index < accounts.size(); index++) {
				AccountManager.View account = accounts.get(index);
				int y = 30 + index * 38 - scroll;
				// An active launcher account cannot be chosen again, while an active saved account
				// stays selectable so its session can be renewed.
				boolean selectable = manager.canSwitch() && (!account.launcher() || !account.active());
				// Saved rows end at width−38 so the 24 px forget button at width−34 does not
				// overlap; launcher rows have no forget button and span the full width−16.
				result.add(new Action("select:" + account.key(), new Rect(8, y, width - (account.launcher() ? 16 : 46), 36), () -> manager.select(account.key()), selectable,
					account.active() && !account.launcher() ? "Sitzung erneuern" : "Account auswählen", index));
				if(!account.launcher()) result.add(new Action("forget:" + account.key(), new Rect(width - 34, y + 6, 24, 24), () -> manager.forget(account.key()), manager.canSwitch(), "Aus Liste entfernen", index));
			}
			// The add button sits 8 px below the list's bottom edge, so it moves when the list
			// shrinks or grows.
			result.add(new Action("add", new Rect(10, 30 + listHeight() + 8, width - 20, 26), manager::add, manager.canSwitch(), "Account hinzufügen", -1));
			return result;
		}

		/**
		 * Returning false cancels the event for the screen. Header clicks toggle the popup in
		 * either state. While open, every press is taken: a press outside the popup closes it,
		 * non-left buttons do nothing, and the first action whose bounds match wins, in the order
		 * close, rows, add.
		 */
		boolean allowClick(class_11909 click) {
			if(layout.header().contains(click.comp_4798(), click.comp_4799())) {
				if(open) close(); else show();
				swallowRelease = true;
				return false;
			}
			if(!open) return true;
			swallowRelease = true;
			if(!layout.popup(panelHeight()).contains(click.comp_4798(), click.comp_4799())) { close(); return false; }
			double x = layout.localX(click.comp_4798());
			double y = layout.localY(click.comp_4799());
			if(click.comp_4800().comp_4801() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
			for(Action action : actions()) {
				// list rows only react inside the visible (clipped) list area
				if((action.row >= 0 && (y < 30 || y >= 30 + listHeight())) || !action.bounds.contains(x, y)) continue;
				// Even a disabled action takes focus on click; only its callback is skipped.
				focusId = action.id;
				if(action.enabled) action.run.run();
				return false;
			}
			return false;
		}

		boolean allowRelease() {
			// Releases pass through only when the popup is closed and no press was taken; the flag
			// is consumed so the next release is judged afresh.
			if(!open && !swallowRelease) return true;
			swallowRelease = false;
			return false;
		}

		boolean allowScroll(double vertical) {
			if(!open) return true;
			// Each wheel notch moves 32 px, with the sign flipped so scrolling up goes toward the
			// top: vertical −1 adds 32, clamped to maxScroll. In prompt mode the event is still
			// cancelled.
			if(!promptMode()) scroll = Math.clamp(scroll - (int)Math.round(vertical * 32), 0, maxScroll());
			return false;
		}

		boolean allowKey(class_11908 input) {
			if(!open) {
				// With the popup closed, only Enter or Space on the focused header reaches the
				// overlay; every other key goes to the screen.
				if(header.method_25370() && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_SPACE)) { show(); return false; }
				return true;
			}
			// Escape is always cancelled, even when close() refuses because a save is running.
			if(input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) { close(); return false; }
			List<Action> choices = actions().stream().filter(Action::enabled).toList();
			int selected = -1;
			// selected stays −1 when the focused id is missing or disabled, since choices holds
			// only enabled actions.
			for(int index = 0; index < choices.size(); index++) if(choices.get(index).id.equals(focusId)) selected = index;
			if(input.comp_4795() == GLFW.GLFW_KEY_TAB || input.comp_4795() == GLFW.GLFW_KEY_DOWN || input.comp_4795() == GLFW.GLFW_KEY_UP) {
				int direction = input.comp_4795() == GLFW.GLFW_KEY_UP || (input.comp_4795() == GLFW.GLFW_KEY_TAB && (input.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0) ? -1 : 1;
				if(!choices.isEmpty()) {
					// Wraps with floorMod: with nothing focused, Down goes to index 0 and Up to
					// floorMod(−2, n), e.g. index 2 of 4.
					Action next = choices.get(Math.floorMod(selected + direction, choices.size()));
					focusId = next.id;
					if(next.row >= 0) {
						// Scrolls just enough to show the whole focused row. With six accounts and
						// a 160 px list, focusing row 5 gives top 190, so scroll becomes 228−160 =
						// 68, which equals maxScroll.
						int top = next.row * 38;
						if(top < scroll) scroll = top;
						if(top + 38 > scroll + listHeight()) scroll = top + 38 - listHeight();
						scroll = Math.clamp(scroll, 0, maxScroll());
					}
				}
			} else if(input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_SPACE) {
				// choices is already filtered to enabled actions, so a disabled focused action is
				// never run; other keys are cancelled without effect while open.
				if(selected >= 0) choices.get(selected).run.run();
			}
			return false;
		}

		void render(class_332 context, int mouseX, int mouseY) {
			if(open) context.method_73199();
			Rect box = layout.header();
			ClayTheme.panel(context, (int)box.x(), (int)box.y(), (int)box.width(), 24, 5, open ? ClayTheme.HOVER : ClayTheme.SURFACE);
			if(header.method_25370() || box.contains(mouseX, mouseY)) ClayTheme.outline(context, (int)box.x(), (int)box.y(), (int)box.width(), 24, ClayTheme.BORDER);
			// Narrow headers get a 16 px head; the name appears only above 70 px width and the
			// caret from 42 px.
			int headSize = box.width() < 42 ? 16 : 18;
			head(context, client.method_1548().method_44717(), (int)box.x() + 5, (int)box.y() + (24 - headSize) / 2, headSize);
			if(box.width() > 70) trim(context, client.method_1548().method_1676(), (int)box.x() + 30, (int)box.y() + 8, (int)box.width() - 48, ClayTheme.TEXT);
			if(box.width() >= 42) {
				int caretX = (int)(box.x() + box.width() - 14);
				int caretY = (int)box.y() + 10;
				for(int step = 0; step < 4; step++) {
					// Draws two mirrored 4-pixel diagonals meeting at caretX+3; the apex is at the
					// bottom when closed and at the top when open.
					int y = caretY + (open ? 3 - step : step);
					context.method_25294(caretX + step, y, caretX + step + 1, y + 1, ClayTheme.MUTED);
					context.method_25294(caretX + 6 - step, y, caretX + 7 - step, y + 1, ClayTheme.MUTED);
				}
			}
			if(!open) {
				if(box.contains(mouseX, mouseY)) ClayTooltip.draw(context, client.method_1548().method_1676() + " · Accounts wechseln", mouseX, mouseY, client.method_22683().method_4486(), client.method_22683().method_4502());
				return;
			}
			int width = layout.popupWidth();
			int height = panelHeight();
			// The mouse is converted into popup-local units so hover tests can use the action
			// bounds directly.
			double mx = layout.localX(mouseX);
			double my = layout.localY(mouseY);
			// Translating then scaling lets everything below draw in the same local units the
			// Action bounds use.
			context.method_51448().pushMatrix();
			context.method_51448().translate(layout.popupX(), layout.popupY());
			context.method_51448().scale(layout.scale(), layout.scale());
			// A translucent copy offset by (2,3) acts as the drop shadow under the panel.
			ClayTheme.panel(context, 2, 3, width, height, 8, 0x99000000);
			ClayTheme.panel(context, 0, 0, width, height, 7, ClayTheme.PANEL);
			ClayTheme.outline(context, 0, 0, width, height, ClayTheme.BORDER);
			ClayTheme.text(context, promptMode() ? "MIT MICROSOFT ANMELDEN" : "DEINE ACCOUNTS", 12, 12, ClayTheme.MUTED);
			if(promptMode()) renderPrompt(context, manager.state().prompt(), width);
			else renderAccounts(context, width);
			for(Action action : actions()) {
				// Account rows are drawn by renderAccounts inside the clipped list; only fixed
				// buttons are drawn here, with focus counting as hover.
				if(action.row >= 0) continue;
				Rect area = action.bounds;
				boolean hover = area.contains(mx, my) || action.id.equals(focusId);
				if(action.id.equals("close")) {
					if(hover && action.enabled) ClayTheme.outline(context, (int)area.x(), (int)area.y(), (int)area.width(), (int)area.height(), ClayTheme.BORDER);
					ClayTheme.icon(context, ClayTheme.Glyph.CLOSE, (int)area.x() + 4, (int)area.y() + 4, 12, action.enabled ? ClayTheme.MUTED : ClayTheme.SUBTLE);
					continue;
				}
				ClayTheme.panel(context, (int)area.x(), (int)area.y(), (int)area.width(), (int)area.height(), 5, hover && action.enabled ? ClayTheme.HOVER : ClayTheme.SURFACE);
				if(action.id.equals(focusId)) ClayTheme.outline(context, (int)area.x(), (int)area.y(), (int)area.width(), (int)area.height(), ClayTheme.BORDER);
				// The icon is chosen by action id, so the prompt's copy button falls through to
				// CHECK.
				ClayTheme.icon(context, action.id.equals("add") ? ClayTheme.Glyph.PLUS : action.id.equals("browser") ? ClayTheme.Glyph.WEB : action.id.equals("cancel") ? ClayTheme.Glyph.CLOSE : ClayTheme.Glyph.CHECK, (int)area.x() + 9, (int)area.y() + 7, 12, action.enabled ? ClayTheme.MUTED : ClayTheme.SUBTLE);
				trim(context, action.label, (int)area.x() + 29, (int)area.y() + 9, (int)area.width() - 37, action.enabled ? ClayTheme.TEXT : ClayTheme.SUBTLE);
			}
			// The matrix is popped before the tooltip so the tooltip draws in screen coordinates
			// at the raw mouse position.
			context.method_51448().popMatrix();
			if(promptMode()) return;
			for(Action action : actions()) {
				// The forget tooltip appears only inside the visible list area, the same clipping
				// that allowClick applies.
				if(action.id.startsWith("forget:") && action.bounds.contains(mx, my) && my >= 30 && my < 30 + listHeight()) {
					ClayTooltip.draw(context, action.label, mouseX, mouseY, client.method_22683().method_4486(), client.method_22683().method_4502());
					return;
				}
			}
		}

		private void renderAccounts(class_332 context, int width) {
			// Clamped again here because the account count, and with it maxScroll, can shrink
			// between frames.
			scroll = Math.clamp(scroll, 0, maxScroll());
			// Rows are drawn between method_44379 and method_44380 with the list-area bounds,
			// matching the area where clicks are accepted.
			context.method_44379(6, 30, width - 6, 30 + listHeight());
			List<AccountManager.View> accounts = manager.views();
			for(int index = 0; index < accounts.size(); index++) {
				AccountManager.View account = accounts.get(index);
				int y = 30 + index * 38 - scroll;
				// Rows fully above or below the list are skipped; partly visible rows are drawn
				// and cut at the list edges.
				if(y + 36 < 30 || y >= 30 + listHeight()) continue;
				boolean focused = focusId.equals("select:" + account.key()) || focusId.equals("forget:" + account.key());
				ClayTheme.panel(context, 8, y, width - 16, 35, 5, focused ? ClayTheme.HOVER : account.active() ? 0xFF252C38 : ClayTheme.SURFACE);
				head(context, account.uuid(), 15, y + 6, 23);
				trim(context, account.name(), 47, y + 6, width - (account.launcher() ? 63 : 90), ClayTheme.TEXT);
				String sub = account.active() ? (account.launcher() ? "Aktive Sitzung" : "Aktiv · Sitzung erneuern") : account.launcher() ? "Launcher-Sitzung" : account.persistent() ? "Gespeichert" : "Diese Minecraft-Sitzung";
				trim(context, sub, 47, y + 21, width - (account.launcher() ? 65 : 90), account.active() ? ClayTheme.SUCCESS : ClayTheme.SUBTLE);
				if(!account.launcher()) {
					if(focusId.equals("forget:" + account.key())) ClayTheme.outline(context, width - 34, y + 6, 24, 24, ClayTheme.DANGER);
					ClayTheme.icon(context, ClayTheme.Glyph.CLOSE, width - 28, y + 12, 12, ClayTheme.MUTED);
				} else if(account.active()) ClayTheme.icon(context, ClayTheme.Glyph.CHECK, width - 26, y + 11, 12, ClayTheme.SUCCESS);
			}
			context.method_44380();
			// The hint goes 39 px below the list: the add button starts 8 px below it and is 26 px
			// tall, leaving a 5 px gap.
			int hintY = 30 + listHeight() + 39;
			String hint = manager.persistent() ? "Mit Microsoft anmelden · lokal geschützt." : "Nur für diese Minecraft-Sitzung gespeichert.";
			trim(context, hint, 12, hintY, width - 24, ClayTheme.SUBTLE);
			// Local feedback wins over the manager's message; the text wraps to at most three 10
			// px lines and turns red in the ERROR phase.
			String status = feedback.isBlank() ? manager.state().message() : feedback;
			if(!status.isBlank()) wrapped(context, status, 12, hintY + 14, width - 24, manager.state().phase() == AccountManager.Phase.ERROR ? ClayTheme.DANGER : ClayTheme.MUTED, 3);
		}

		private void renderPrompt(class_332 context, DevicePrompt prompt, int width) {
			ClayTheme.text(context, "Öffne Microsoft im Browser und gib", 13, 38, ClayTheme.MUTED);
			ClayTheme.text(context, "diesen Code ein:", 13, 50, ClayTheme.MUTED);
			ClayTheme.panel(context, 12, 66, width - 24, 30, 4, ClayTheme.BG);
			String code = prompt.userCode();
			float scale = 1.45F;
			// The code is centred at 1.45× its font width but never starts left of x = 14.
			int x = Math.max(14, (int)((width - client.field_1772.method_1727(code) * scale) / 2));
			ClayTheme.scaledText(context, code, x, 75, scale, ClayTheme.ACCENT);
			// Clamped at zero so an expired code reads "Code abgelaufen."; 125 seconds left prints
			// "Noch 2:05".
			long remaining = Math.max(0, Duration.between(Instant.now(), prompt.expiresAt()).toSeconds());
			String expires = remaining == 0 ? "Code abgelaufen." : "Noch " + remaining / 60 + ":" + String.format(Locale.ROOT, "%02d", remaining % 60) + " Minuten gültig.";
			trim(context, feedback.isBlank() ? expires : feedback, 13, 198, width - 26, ClayTheme.SUBTLE);
		}

		private void trim(class_332 context, String value, int x, int y, int width, int color) {
			// Text wider than the space is cut to the width minus the ellipsis width (at least 1)
			// and ends with "…".
			String fitted = client.field_1772.method_1727(value) <= width ? value : client.field_1772.method_27523(value, Math.max(1, width - client.field_1772.method_1727("…"))) + "…";
			ClayTheme.text(context, fitted, x, y, color);
		}

		private void wrapped(class_332 context, String value, int x, int y, int width, int color, int lines) {
			List<class_5481> text = client.field_1772.method_1728(class_2561.method_43470(value), width);
			// Lines beyond the limit are dropped without any marker.
			for(int index = 0; index < Math.min(lines, text.size()); index++) context.method_51430(client.field_1772, text.get(index), x, y + index * 10, color, false);
		}
	}

	// Development-only self test that the overlay keeps its input away from the server list.
	public static void runPreviewChecks(class_310 client, class_437 screen, String mode) {
		// Does nothing outside a development environment.
		if(!FabricLoader.getInstance().isDevelopmentEnvironment()) return;
		Overlay overlay = SCREENS.get(screen);
		if(overlay == null || client.field_1755 != screen) throw new IllegalStateException("Account overlay was not installed");
		Rect header = overlay.layout.header();
		// Sends a synthetic left click at the header's centre through the event invoker, so every
		// registered listener runs just as for real input.
		class_11909 click = new class_11909(header.x() + header.width() / 2, header.y() + 12, new class_11910(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0));
		// A false result from the allow callbacks means the overlay took the event.
		boolean consumed = !ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click);
		if(!consumed || !overlay.open) throw new IllegalStateException("Account header input was not isolated");
		ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, new class_11908(GLFW.GLFW_KEY_TAB, 0, 0));
		if(overlay.focusId.isBlank()) throw new IllegalStateException("Account keyboard focus missing");
		if(ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, 1, 1, 0, 1)) throw new IllegalStateException("Account scroll reached the server list");
		if(ScreenMouseEvents.allowMouseDrag(screen).invoker().allowMouseDrag(screen, click, 1, 1)) throw new IllegalStateException("Account drag reached the server list");
		ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, new class_11908(GLFW.GLFW_KEY_ESCAPE, 0, 0));
		if(overlay.open) throw new IllegalStateException("Account Escape did not close the overlay");
		overlay.show();
		// After reopening, a click near the bottom-left corner lies outside the popup and must be
		// cancelled and close it.
		if(ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, new class_11909(1, screen.field_22790 - 2, new class_11910(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0))) || overlay.open) throw new IllegalStateException("Outside account click reached the server list");
		// The mode leaves the popup open for preview, and "accountslogin" calls add only when
		// microsoftConfigured() returns false.
		if(mode.equals("accountsopen") || mode.equals("accountslogin")) overlay.show();
		if(mode.equals("accountslogin") && !overlay.manager.microsoftConfigured()) overlay.manager.add();
		LOGGER.info("Clay account overlay DEV input checks passed: click, keyboard, scroll, drag, Escape and outside-click isolation.");
	}
}
