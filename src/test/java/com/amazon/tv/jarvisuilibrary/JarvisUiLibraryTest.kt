/*
 * Checks widgets of the TV UI library on an activity built under the Host.SCREEN qualifiers, with
 * TvResources shadowing resources. It covers focus and highlight animations, a bordered image's
 * border alpha against its selection level, BlurView drawing, a BadgedView progress drawable and
 * the context menu. settle advances the main looper's clock by one second so posted work and
 * animations finish. focusLook reads the end scale of a view's focus animation along with its
 * elevation, and drawn renders a view into a bitmap with a margin around it. The tests that read
 * pixels use native graphics so drawing actually produces them.
 */
package com.amazon.tv.jarvisuilibrary

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import com.amazon.tv.jarvisuilibrary.buttons.AppTile
import com.amazon.tv.jarvisuilibrary.buttons.BlurView
import com.amazon.tv.jarvisuilibrary.cards.BadgedView
import com.amazon.tv.jarvisuilibrary.cards.BorderedImageView
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuActivity
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler
import host.Host
import host.TvResources
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class JarvisUiLibraryTest {
    /**
     * setup takes the activity through create, start, resume and visible, so views can be attached
     * and focused.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The scale the view's running focus animation ends at, and its elevation. */
    private fun View.focusLook(): Pair<Float, Float> {
        // Sampling the animation at the current animation time, after settle, gives its end state.
        val transformation = Transformation().also { animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), it) }
        // Index 0 of the nine matrix values is the x scale.
        return FloatArray(9).also { transformation.matrix.getValues(it) }[0] to elevation
    }

    @Test
    fun widgetsGrowOnFocusAndShrinkBack() {
        val row = LinearLayout(activity)
        // Focusable in touch mode, so requestFocus also takes effect in touch mode.
        val card = LinearLayoutWithFocusEffect(activity).apply { isFocusableInTouchMode = true }
        val other = View(activity).apply { isFocusableInTouchMode = true }
        val tile = AppTile(activity)
        row.addView(card, 200, 120)
        row.addView(other, 200, 120)
        row.addView(tile)
        activity.setContentView(row)
        card.requestFocus()
        // The tile is highlighted by a call rather than by focus.
        tile.setHighlight()
        settle()
        // The focused card ends at scale 1.15 and elevation 8, and the highlighted tile also
        // reaches 1.15.
        assertEquals(1.15f to 8f, card.focusLook())
        assertEquals(1.15f, tile.scaleX, 0.001f)

        other.requestFocus()
        tile.clearHighlight()
        settle()
        // Moving focus away and clearing the highlight bring both back to scale 1, and the card to
        // elevation 0.
        assertEquals(1f to 0f, card.focusLook())
        assertEquals(1f, tile.scaleX, 0.001f)
    }

    /** The view drawn at 100x60, 20px in from the corner of a 140x100 bitmap. */
    private fun View.drawn(): Bitmap {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        measure(exactly(100), exactly(60))
        layout(0, 0, 100, 60)
        // The 20px translation leaves a margin on every side, so anything drawn outside the view's
        // own bounds, such as its border, lands on the bitmap.
        return Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888).also { draw(Canvas(it).apply { translate(20f, 20f) }) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBorderFadesWithTheSelectionLevelAndRisesAgainFromRest() {
        val image = BorderedImageView(activity)
        // The pixel just left of the view's edge, under its border.
        val borderAlpha = { level: Float -> image.setSelectionLevel(level); Color.alpha(image.drawn().getPixel(19, 50)) }
        // Full selection gives a partly transparent border, none gives no border, and a level of
        // 0.5 after resting at 0 brings it back.
        assertTrue(borderAlpha(1f) in 1..254)
        assertEquals(0, borderAlpha(0f))
        assertTrue(borderAlpha(0.5f) > 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBlurViewDrawsItsOverlayThenBlursItsSourceAfterItIsDetachedAndAttachedAgain() {
        val frame = FrameLayout(activity)
        val blur = BlurView(activity)
        frame.addView(blur, 100, 60)
        // With no source, the overlay colour is drawn.
        assertEquals(Color.alpha(activity.getColor(R.color.blur_default_color)), Color.alpha(frame.drawn().getPixel(70, 50)))
        val source = View(activity).apply { setBackgroundColor(Color.RED) }
        // Added at index 0 so the source sits under the blur.
        frame.addView(source, 0, FrameLayout.LayoutParams(100, 60))
        blur.setSourceView(source)
        activity.setContentView(frame)
        // The second round runs after the blur was removed and added again, which checks that it
        // still follows its source after reattaching.
        repeat(2) {
            // Blurring a uniformly red source still gives red.
            assertEquals(Color.RED, frame.drawn().getPixel(70, 50))
            // A change of the source redraws the blur.
            source.invalidate()
            // Pre-draw listeners are run by hand; after the source was invalidated, this leaves
            // the blur marked dirty.
            frame.viewTreeObserver.dispatchOnPreDraw()
            assertTrue(blur.isDirty)
            // Removing and re-adding the blur detaches it from the window and attaches it again.
            frame.removeView(blur)
            frame.addView(blur, 100, 60)
        }
    }

    @Test
    fun aProgressDrawableSetBeforeTheBarIsShownIsApplied() {
        val badged = BadgedView(activity)
        // The drawable is set before the bar is shown; once shown, the bar carries card_shadow,
        // which is a GradientDrawable.
        badged.setProgressBarDrawable(R.drawable.card_shadow)
        badged.showProgressBar(false)
        assertTrue(badged.progressBar?.progressDrawable is GradientDrawable)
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
            // show starts ContextMenuActivity. The started intent is taken from the host activity
            // and used to build the menu activity, so the menu receives the options.
            val menu = Robolectric.buildActivity(ContextMenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            val list = menu.get().findViewById<ListView>(R.id.menu_item_list)
            assertEquals(listOf("Play", "Info"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            if (back) {
                // A back press is sent as a down event followed by an up event.
                menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                menu.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            } else {
                // Position 1 is "Info", which was added with id 2.
                list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
            }
            settle()
            // Each menu activity is torn down before the next round builds a new one.
            menu.pause().stop().destroy()
            settle()
        }
        // The click reports "selected 2" and the back press reports "canceled", in that order.
        assertEquals(listOf("selected 2", "canceled"), events)
    }
}
