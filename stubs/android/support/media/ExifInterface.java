// Stand-in for the old support-library ExifInterface that Picasso 2.71828 uses: the platform one under the old name.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
