package com.amazon.tv.jarvisuilibrary

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ListView
import com.amazon.tv.jarvisuilibrary.buttons.AppTile
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuActivity
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler
import host.Host
import host.TvResources
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class JarvisUiLibraryTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The scale the view's running focus animation ends at, and its elevation. */
    private fun View.focusLook(): Pair<Float, Float> {
        val transformation = Transformation().also { animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), it) }
        return FloatArray(9).also { transformation.matrix.getValues(it) }[0] to elevation
    }

    @Test
    fun widgetsGrowOnFocusAndShrinkBack() {
        val row = LinearLayout(activity)
        val card = LinearLayoutWithFocusEffect(activity).apply { isFocusableInTouchMode = true }
        val other = View(activity).apply { isFocusableInTouchMode = true }
        val tile = AppTile(activity)
        row.addView(card, 200, 120)
        row.addView(other, 200, 120)
        row.addView(tile)
        activity.setContentView(row)
        card.requestFocus()
        tile.setHighlight()
        settle()
        assertEquals(1.15f to 8f, card.focusLook())
        assertEquals(1.15f, tile.scaleX, 0.001f)

        other.requestFocus()
        tile.clearHighlight()
        settle()
        assertEquals(1f to 0f, card.focusLook())
        assertEquals(1f, tile.scaleX, 0.001f)
    }

    @Test
    fun contextMenuReportsTheChosenOptionAndBack() {
        val events = mutableListOf<String>()
        val handler = object : IContextMenuHandler {
            override fun onMenuOptionSelected(id: Int) { events += "selected $id" }
            override fun onMenuCanceled() { events += "canceled" }
        }
        for (back in listOf(false, true)) {
            ContextMenu.Builder(activity).addOption("Play", 1).addOption("Info", 2).setMenuHandler(handler).create().show()
            val menu = Robolectric.buildActivity(ContextMenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            val list = menu.get().findViewById<ListView>(R.id.menu_item_list)
            assertEquals(listOf("Play", "Info"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            if (back) {
                menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            } else {
                list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
            }
            settle()
            menu.pause().stop().destroy()
            settle()
        }
        assertEquals(listOf("selected 2", "canceled"), events)
    }
}
