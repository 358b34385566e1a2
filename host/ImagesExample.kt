// Example of the bundled image library (job 20), run by the README: an image URL loaded through
// Glide into an ImageView with a listener, and a resource image written to the cache.
package host

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.amazon.ftv.profilepicker.R
import com.amazon.tv.caltrain.images.ImageRequest
import com.amazon.tv.caltrain.images.ResourceImageLoader
import com.amazon.tv.caltrain.images.glide.GlideImageLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Writes a 32 by 32 blue PNG into the app's cache, then asks the Glide-backed loader for that file
 * and for a file that does not exist. Each request goes into a fresh ImageView with a red error
 * drawable and a listener, and the test prints which listener method ran and which drawable class
 * the view ends with. It then registers a drawable resource under a cache path with the resource
 * loader, loads that path, and prints whether its callback ran, the loader's state for the path
 * and the file's size. Each request is awaited through settle, because the results only arrive
 * while the main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class ImagesExample {
    /**
     * Checks the condition up to 200 times, running the main looper and sleeping 25 ms between
     * tries, so it gives up after about 5 seconds without failing; the printed line then shows the
     * unmet state, null or false.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) { if (until()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "avatar.png")
        file.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        for (url in listOf(file.toURI().toString(), File(context.cacheDir, "missing.png").toURI().toString())) {
            val view = ImageView(context)
            // Stays null if neither listener method runs within settle's limit, and then prints as
            // null.
            var result: String? = null
            GlideImageLoader().with(context).load(url).override(64).error(ColorDrawable(Color.RED)).listener(object : ImageRequest.OnImageLoadedListener {
                override fun onImageLoaded() { result = "loaded" }
                override fun onImageLoadFailed() { result = "failed" }
            }).into(view)
            settle { result != null }
            println("$url: $result, shows ${view.drawable?.javaClass?.simpleName}")
        }

        val loader = ResourceImageLoader(context)
        val path = loader.getPath("offline_avatar", ".png")
        loader.register(path, R.drawable.ic_done)
        var called = false
        loader.load(path) { called = true }
        settle { called }
        println("resource image $path: called back $called, state ${loader.getImageState(path)}, file ${File(path).length()} bytes")
    }
}
