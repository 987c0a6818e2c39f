package portal;

import static org.junit.Assert.assertEquals;

import emu.Emu;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The other three games launched from the catalogue in one portal session: the game's own start, its main menu
 * taking keys, its own way out, and the portal's carousel back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreGamesTest {

    @BeforeClass
    public static void start() {
        Portal.toCarousel(false);
    }

    @Test
    public void d_selnoTix() throws Exception {
        String e = "SelnoTix.engine.ScreenManager";
        Portal.toPage(3);
        Games.launch();
        Games.ok("Example Mobile");
        Games.ok("init-->"); // the first start has no billing record yet and no sns: the billing's own message
        Games.until("title", () -> Emu.get("SelnoTix.LoadingScreen", "profile") != null && Games.on(e, "SelnoTix.LoadingScreen"), 40000);
        Emu.sleep(500);
        Emu.press(Emu.FIRE);
        Games.until("first menu", () -> Games.on(e, "SelnoTix.MainMenu"), 10000);
        Emu.sleep(400);
        if (Games.num(Games.cur(e), "menuType") == 5) {
            Emu.press(Emu.FIRE); // the sound prompt
        }
        Games.until("main menu", () -> Games.on(e, "SelnoTix.MainMenu") && Games.num(Games.cur(e), "menuType") == 0, 10000);
        Emu.sleep(400);
        Games.down(() -> {
            Object m = Games.cur(e);
            return ((byte[]) Emu.get(m, "menuItems"))[(Games.num(m, "scrollOffset") + Games.num(m, "selected")) % Games.num(m, "itemCount")] == 4;
        });
        Emu.press(Emu.FIRE); // exit
        Games.until("goodbye page", () -> Games.on(e, "SelnoTix.MessageScreen"), 5000);
        Emu.sleep(500);
        Emu.press('1');
        Portal.back();
    }

    @Test
    public void e_altaRen() throws Exception {
        String e = "AltaRen.engine.GameEngine";
        Portal.toPage(4);
        Games.launch();
        Games.ok("");
        Games.ok("init-->"); // as for SelnoTix: the billing's own message on the first start
        Games.until("loading", () -> Games.on(e, "AltaRen.ui.LoadingScreen"), 30000);
        Emu.sleep(300);
        Emu.press(Emu.FIRE);
        Games.until("sound prompt", () -> Games.on(e, "AltaRen.ShopScreen") && Games.num(Games.cur(e), "screenType") == 3, 15000);
        Emu.sleep(200);
        Emu.press(Emu.FIRE);
        Games.until("main menu", () -> Games.on(e, "AltaRen.ShopScreen") && Games.num(Games.cur(e), "screenType") == 0
                && (Boolean) Emu.get("AltaRen.ShopScreen", "introDone"), 8000);
        Games.down(() -> Games.num(Games.cur(e), "selectedIndex") == 7);
        Emu.press(Emu.FIRE); // exit: the credits close by themselves
        Portal.back();
    }

    @Test
    public void f_cytevanFromTheSubMenu() throws Exception {
        Portal.toSubMenu();
        Games.launch();
        Games.ok("");
        Object game = Emu.get("Cytevan.engine.GameEngine", "core");
        Games.until("title", () -> Games.num(game, "state2") == 5, 15000);
        Emu.sleep(400);
        Emu.press(Emu.UP); // from Play up to How to play, and back to the title
        Emu.press(Emu.FIRE);
        Games.until("how to play", () -> Games.num(game, "state2") == 4, 3000);
        Emu.sleep(400);
        Emu.press(Emu.FIRE);
        Games.until("title again", () -> Games.num(game, "state2") == 5, 3000);
        Emu.sleep(400);
        Emu.press(Emu.SOFT2); // exit
        Portal.back();
        assertEquals(1, Portal.num("selectedLevel"));
    }
}
