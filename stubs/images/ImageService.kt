// Stand-in for the image service that serves avatar images: an HTTP server on this machine that
// answers an image URL carrying image instructions ("name._UX300_UY300_FMpng_.png") with the
// stored image it names ("name.png").
package images

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object ImageService {
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val image = stored(File(exchange.requestURI.path))
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.responseHeaders.add("Content-Type", "image/" + image.extension)
                    exchange.sendResponseHeaders(200, image.length())
                    exchange.responseBody.use { image.inputStream().use { input -> input.copyTo(it) } }
                }
                exchange.close()
            }
            start()
        }
    }

    /** The URL under which the service serves this image file. */
    fun url(image: File): String =
        "http://${server.address.hostString}:${server.address.port}${image.absoluteFile.toURI().rawPath}"

    /** The stored image a requested path names, its instructions and format override left out. */
    private fun stored(requested: File): File? {
        val base = Regex("(.*)\\._.*_\\.[^.]+").matchEntire(requested.name)?.groupValues?.get(1)
            ?: return requested.takeIf { it.isFile }
        return requested.parentFile?.listFiles()?.firstOrNull { it.isFile && it.nameWithoutExtension == base }
    }
}
