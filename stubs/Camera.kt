// Stand-in for the camera device: it gives a plain frame.
import java.awt.image.BufferedImage

object Camera {
    fun capture() = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
}
