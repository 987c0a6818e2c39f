/*
 * Three rules run in name order in one session of their own, opened by the class start. Each test
 * begins on the carousel where the previous one left it. Page moves go through Portal.rotate and
 * level changes through Portal.enter or a back key, and GameCatalog's fields are read after each
 * move.
 */
package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emu.Emu;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the browsing rests on: page wrap, menu levels and back, the price dialog's choice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

    @BeforeClass
    public static void start() {
        Portal.toCarousel(false);
    }

    @Test
    public void a_pagesWrapBothWaysAndTheTopLevelFollowsThePage() {
        // From page 0 on the 6-page top level, UP wraps to page 5, and DOWN from 5 wraps back to
        // 0.
        Portal.rotate(Emu.UP);
        assertEquals(5, Portal.num("currentPage"));
        // On the top level, pageCount follows currentPage.
        assertEquals(5, Portal.num("pageCount"));
        Portal.rotate(Emu.DOWN);
        assertEquals(0, Portal.num("currentPage"));
        assertEquals(0, Portal.num("pageCount"));
    }

    @Test
    public void b_aSubMenuOpensOnItsFirstPageOneLevelDownAndBackReturns() {
        Portal.rotate(Emu.UP); // page 5 of 6, past the end of the 3-page sub-menu
        // Entering the sub-menu resets currentPage to 0, while pageCount stays at 5, the top-level
        // page it was opened from.
        Portal.enter(1);
        assertEquals(0, Portal.num("currentPage"));
        assertEquals(5, Portal.num("pageCount"));
        String[] slots = (String[]) Emu.get("GameCatalog", "slotNames");
        assertEquals("ap_goto_Main", slots[0]);
        assertEquals("ap_goto_free", slots[1]);
        // Moving to page 1 first shows that going back lands on page 0, not on the page that was
        // left.
        Portal.rotate(Emu.DOWN);
        // the left soft key goes back as LEFT does, to the main menu's first page
        Emu.press(Emu.SOFT1);
        // The wait needs both the level change and a not-ready carousel, so the slide-out is seen
        // before waitReady.
        assertTrue(Emu.waitFor(() -> Portal.num("selectedLevel") == 0 && !Portal.ready(), 3000));
        Portal.waitReady(8000);
        assertEquals(6, Portal.pages());
        assertEquals(0, Portal.num("currentPage"));
        assertEquals(0, Portal.num("pageCount"));
        // on the top level there is nothing to go back to
        Emu.press(Emu.LEFT);
        // After 500 ms the carousel must still be ready at level 0, which shows that LEFT did
        // nothing.
        Emu.sleep(500);
        assertTrue(Portal.ready());
        assertEquals(0, Portal.num("selectedLevel"));
    }

    @Test
    public void c_thePriceDialogTogglesWithLeftAndRightAndOnlyYesBuys() {
        Portal.toSubMenu();
        Portal.toPage(1);
        Portal.browser.clear();
        Object dialog = Portal.priceDialog();
        assertEquals(0, Emu.get(dialog, "blinkPhase"));
        // Each LEFT flips blinkPhase between 0 and 1, so two presses return it to 0.
        Emu.press(Emu.LEFT);
        assertEquals(1, Emu.get(dialog, "blinkPhase"));
        Emu.press(Emu.LEFT);
        assertEquals(0, Emu.get(dialog, "blinkPhase"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Portal.back();
        // A result of 2 records the NO choice, and the carousel keeps page 1 of level 1.
        assertEquals(2, Emu.get(dialog, "result"));
        assertEquals(1, Portal.num("currentPage"));
        assertEquals(1, Portal.num("selectedLevel"));
        // The sleep gives a late address time to arrive before its absence is asserted.
        Emu.sleep(500);
        assertFalse("no paid address without YES", Portal.browser.contains("http://games.example/download?item=12"));
    }
}
