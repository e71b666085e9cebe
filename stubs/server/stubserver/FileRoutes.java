/*
 * Part of the stand-in backend (see StubServer): files under /files/. Uploaded files are served
 * back as stored; a picture that the seed names is served as a plain one-colour placeholder.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class FileRoutes {

    /** The bytes of the file at the path, or null. */
    static byte[] serve(StubServer server, Request request) throws IOException {
        byte[] stored = server.files.get(request.path);
        if (stored != null) {
            return stored;
        }
        String url = "http://" + request.host + request.path;
        if (!server.db.toJSONString().contains(url)) {
            return null;
        }
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((request.path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Stores an uploaded file and gives back the URL it is served at. */
    public static String store(StubServer server, String name, byte[] content) {
        String path = "/files/" + name;
        server.files.put(path, content);
        return "http://api.example" + path;
    }
}
