/*
 * Checks the two image loaders. GlideImageLoader's builder chain loads a URI into an ImageView,
 * calls the listener's loaded or failed method, and shows either the decoded bitmap or the given
 * error drawable. ResourceImageLoader takes a cache path from getPath and a resource registered
 * for that path. Its load writes the resource to the path before calling back with the path.
 * settle idles the main looper and sleeps 25 ms, up to 200 times, until its condition holds, since
 * both loaders answer asynchronously.
 */
package com.amazon.tv.caltrain.images

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.amazon.ftv.profilepicker.R
import com.amazon.tv.caltrain.images.glide.GlideImageLoader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun settle(until: () -> Boolean) {
        repeat(200) { if (until()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
    }

    @Test
    fun glideLoadCallsTheListenerAndShowsTheImageOrTheErrorDrawable() {
        val image = File(context.cacheDir, "avatar.png")
        // A real 32x32 PNG is written so Glide has something to decode; missing.png is never
        // created, which drives the failure path.
        image.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val error = ColorDrawable(Color.RED)
        val shown = listOf(image, File(context.cacheDir, "missing.png")).map { file ->
            val view = ImageView(context)
            var result: String? = null
            GlideImageLoader().with(context).load(file.toURI().toString()).override(64).error(error).listener(object : ImageRequest.OnImageLoadedListener {
                override fun onImageLoaded() { result = "loaded" }
                override fun onImageLoadFailed() { result = "failed" }
            }).into(view)
            settle { result != null }
            result to view.drawable
        }
        assertEquals("loaded", shown[0].first)
        assertTrue(shown[0].second is BitmapDrawable)
        // The failed load leaves the very error drawable that was passed in.
        assertEquals("failed" to error, shown[1])
    }

    @Test
    fun resourceImageIsWrittenToTheCacheBeforeTheCallback() {
        val loader = ResourceImageLoader(context)
        // A resource that is no bitmap or vector is not written, and still calls back.
        for ((name, id, written) in listOf(Triple("offline_avatar", R.drawable.ic_done, true), Triple("shadow", R.drawable.card_shadow, false))) {
            val path = loader.getPath(name, ".png")
            // The resource is registered for the path before load asks for it.
            loader.register(path, id)
            var loaded: String? = null
            loader.load(path) { loaded = it }
            settle { loaded != null }
            assertEquals(path, loaded)
            // The state is READY even for the resource that is not written.
            assertEquals(ResourceImageLoader.State.READY, loader.getImageState(path))
            // File.length is 0 for a file that does not exist, so this tells written files from
            // unwritten ones.
            assertEquals(written, File(path).length() > 0)
        }
    }
}
