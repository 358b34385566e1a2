// Example of the bundled UI library (job 19), run by the README: widgets grow on focus, and the
// context menu reports the chosen option and BACK to its handler.
package host

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ListView
import com.amazon.tv.jarvisuilibrary.LinearLayoutWithFocusEffect
import com.amazon.tv.jarvisuilibrary.buttons.AppTile
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuActivity
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Builds an activity whose row holds a focus-effect layout and an app tile, focuses the first and
 * highlights the second, and advances the main looper by one simulated second before printing the
 * scale each reached and the card's elevation. It then shows a two-option context menu twice. Each
 * show only records a started intent, which the test builds into the menu activity itself. The
 * test lists that activity's options, then either clicks the second option or sends BACK, so the
 * handler prints the selection or the cancel. The menu activity is paused, stopped and destroyed
 * after each round, so the next show starts a fresh one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class JarvisExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With clipping off, the card can draw beyond its own bounds as it grows, rather than
        // being cut at the row's edge.
        val row = LinearLayout(activity).apply { clipChildren = false }
        // Focusable in touch mode, so requestFocus takes effect whatever the window's touch mode
        // is.
        val card = LinearLayoutWithFocusEffect(activity).apply { isFocusableInTouchMode = true }
        val tile = AppTile(activity)
        row.addView(card, 200, 120)
        row.addView(tile)
        activity.setContentView(row)
        shadowOf(Looper.getMainLooper()).idle()
        card.requestFocus()
        tile.setHighlight()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The card's scale is read from the transformation of its current animation at the current
        // animation time. Index 0 of the nine matrix values is the X scale.
        val grown = Transformation().also { card.animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), it) }
        println("card focused: scale ${FloatArray(9).also { grown.matrix.getValues(it) }[0]}, elevation ${card.elevation}")
        println("app tile highlighted: scale ${tile.scaleX}")

        val handler = object : IContextMenuHandler {
            override fun onMenuOptionSelected(id: Int) = println("menu option selected: $id")
            override fun onMenuCanceled() = println("menu canceled")
        }
        for (choice in listOf("Info", "BACK")) {
            ContextMenu.Builder(activity).addOption("Play", 1).addOption("Info", 2).setMenuHandler(handler).create().show()
            // Under Robolectric, show only records the started intent, so it is taken here and the
            // menu activity is built from it by hand.
            val intent = shadowOf(activity).nextStartedActivity
            println("started ${intent.component?.className}")
            val menu = Robolectric.buildActivity(ContextMenuActivity::class.java, intent).setup()
            val list = menu.get().findViewById<ListView>(com.amazon.tv.jarvisuilibrary.R.id.menu_item_list)
            println("options: " + (0 until list.adapter.count).joinToString { list.adapter.getItem(it).toString() })
            // The DOWN event is dispatched first, inside also, before the UP that also returns.
            // The activity therefore sees a whole BACK press.
            if (choice == "BACK") menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).also {
                menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            }) else list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
            shadowOf(Looper.getMainLooper()).idle()
            menu.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
